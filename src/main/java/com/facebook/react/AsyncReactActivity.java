package com.facebook.react;

import android.os.Bundle;

import com.dalriria.bundle.bundlectrl.bean.RnBundle;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;

/**
 * A ReactActivity whose main component runs only after the bundle getBundle() names is loaded on
 * top of the common bundle: the React context comes up first (from the host's bundle), then the
 * business bundle is loaded into it, then the app runs. The delegate must hold loadApp back until
 * isBundleLoaded() (GNReactActivityDelegate does).
 */
public abstract class AsyncReactActivity extends ReactActivity {

    public enum ScriptType {
        /** bundleName + ".android.bundle" in the APK's assets. */
        ASSET,
        /** The file at loadPath. */
        FILE
    }

    private boolean mBundleLoaded;

    private ReactInstanceEventListener mContextListener;

    /** The business bundle; null runs the main component on the common bundle alone. */
    protected RnBundle getBundle() {
        return null;
    }

    public boolean isBundleLoaded() {
        return mBundleLoaded;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ReactInstanceManager manager = getReactInstanceManager();
        ReactContext context = manager.getCurrentReactContext();
        if (context != null) {
            loadBundle(context);
            return;
        }
        mContextListener = new ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                manager.removeReactInstanceEventListener(this);
                mContextListener = null;
                loadBundle(context);
            }
        };
        manager.addReactInstanceEventListener(mContextListener);
        if (!manager.hasStartedCreatingInitialContext()) {
            manager.createReactContextInBackground();
        }
    }

    @Override
    protected void onDestroy() {
        if (mContextListener != null) {
            getReactInstanceManager().removeReactInstanceEventListener(mContextListener);
            mContextListener = null;
        }
        super.onDestroy();
    }

    private void loadBundle(ReactContext context) {
        RnBundle bundle = getBundle();
        if (bundle != null) {
            CatalystInstance instance = context.getCatalystInstance();
            if (bundle.getScriptType() == ScriptType.FILE) {
                instance.loadScriptFromFile(bundle.getLoadPath(), bundle.getLoadPath(), false);
            } else {
                instance.loadScriptFromAssets(getAssets(), "assets://" + bundle.getBundleName() + ".android.bundle", false);
            }
        }
        mBundleLoaded = true;
        loadApp(getMainComponentName());
    }
}
