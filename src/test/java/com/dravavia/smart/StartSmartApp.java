/*
 * Starts the older app's MainActivity under Robolectric and prints its main component and first
 * content view. It then prints what the React Native host holds. For each package it prints the
 * module names, and for packages outside React Native itself it also prints the view manager
 * names.
 */
package com.dravavia.smart;

import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.gardeno.testing.ShadowArguments;
import com.gardeno.testing.ShadowSoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The older program's start on the host, on its own manifest (src/smart/AndroidManifest.xml): its own
 * MainApplication, then its MainActivity ("gnOli") as the launcher starts it. Prints what the React
 * Native host holds: packages, modules, views.
 */
@RunWith(SmartRunner.class)
@Config(application = MainApplication.class, shadows = {ShadowSoLoader.class, ShadowArguments.class, ShadowCrashReport.class},
        instrumentedPackages = {"com.facebook.soloader", "com.facebook.react.bridge", "com.tencent.bugly"})
public class StartSmartApp {
    @Test
    public void start() {
        // setup takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + activity.getClass().getName() + " (component " + activity.getMainComponentName() + "), showing "
                + ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // A fresh React context over the application, used only to create modules and view
        // managers for listing.
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
        for (ReactPackage p : MainApplication.getAppInstance().getReactNativeHost().getReactInstanceManager().getPackages()) {
            System.out.println("  package " + p.getClass().getName());
            // A TurboReactPackage lists its module names from its module info without creating the
            // modules; other packages have their modules created to read their names.
            if (p instanceof TurboReactPackage) {
                for (String m : ((TurboReactPackage) p).getReactModuleInfoProvider().getReactModuleInfos().keySet()) System.out.println("    module " + m);
            } else {
                for (NativeModule m : p.createNativeModules(context)) System.out.println("    module " + m.getName());
            }
            if (p.getClass().getName().startsWith("com.facebook.react.")) continue; // React Native's own views need Fresco
            for (ViewManager v : p.createViewManagers(context)) System.out.println("    view " + v.getName());
        }
    }
}
