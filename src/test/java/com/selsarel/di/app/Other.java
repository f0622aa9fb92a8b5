/*
 * Injectable "other" that takes "service", which in turn injects "other".
 */
package com.selsarel.di.app;

import com.selsarel.di.Inject;
import com.selsarel.di.Injectable;
import com.selsarel.di.Resolved;

@Injectable("other")
public class Other extends Resolved {
    @Inject("service")
    public Service service;
}
