/*
 * Empty injectable "dexService" that the Android dex scan test looks for.
 */
package com.selsarel.di.dex;

import com.selsarel.di.Injectable;

@Injectable("dexService")
public class DexService {
}
