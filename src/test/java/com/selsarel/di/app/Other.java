package com.selsarel.di.app;

import com.selsarel.di.Inject;
import com.selsarel.di.Injectable;

@Injectable("other")
public class Other {
    @Inject("service")
    public Service service;
}
