package com.selsarel.di;

/**
 * Extend this to have the {@link Inject} fields of the subclass filled in
 * when the object is constructed.
 */
public abstract class Resolved {
    /**
     * Runs before subclass field initializers, which would overwrite injected values.
     */
    public Resolved() {
        Container.created(this);
        Injector.injectInto(this);
    }
}
