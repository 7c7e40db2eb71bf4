/*
 * Application class that installs MultiDex on the base context before the normal attach step runs,
 * so classes in secondary dex files can load.
 */
package com.renrolix.sim.codesinformation;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class MultiDexClass extends MultiDexApplication {
    @Override // android.content.ContextWrapper
    protected void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
}
