/*
 * Empty injectable "jarService" that the jar scan test expects to find.
 */
package com.selsarel.di.jar;

import com.selsarel.di.Injectable;

@Injectable("jarService")
public class JarService {
}
