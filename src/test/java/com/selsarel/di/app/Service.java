/*
 * Injectable "service" taking the registered "greeting" and the injectable "other".
 */
package com.selsarel.di.app;

import com.selsarel.di.Inject;
import com.selsarel.di.Injectable;

@Injectable("service")
public class Service {
    @Inject("greeting")
    public String greeting;

    @Inject("other")
    public Other other;
}
