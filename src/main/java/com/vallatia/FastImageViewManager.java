/*
 * Connects FastImageView to React Native as the "VallaTia" view. React creates each view through
 * createViewInstance, and the "source" and "resizeMode" props reach the view's setSource and
 * setType. A VallaTiaManagerDelegate built around this manager is returned from getDelegate.
 */
package com.vallatia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.viewmanagers.VallaTiaManagerDelegate;
import com.facebook.react.viewmanagers.VallaTiaManagerInterface;

@ReactModule(name = FastImageViewManager.NAME)
public class FastImageViewManager extends SimpleViewManager<FastImageView>
    implements VallaTiaManagerInterface<FastImageView> {
        static final String NAME = "VallaTia";
        private final ViewManagerDelegate<FastImageView> mDelegate;

        public FastImageViewManager(ReactApplicationContext context) {
             // The context is not used. The delegate is built once per manager and shared by every
             // view it creates.
             mDelegate = new VallaTiaManagerDelegate<>(this);
        }

        @Nullable
        @Override
        protected ViewManagerDelegate<FastImageView> getDelegate() {
            return mDelegate;
        }

        @NonNull
        @Override
        protected FastImageView createViewInstance(@NonNull ThemedReactContext reactContext) {
            return new FastImageView(reactContext);
        }

        @Override
        @ReactProp(name = "source")
        public void setSource(FastImageView view, ReadableMap map) {
            // A null map, or one without a "uri" entry, clears the view's current image instead of
            // loading one.
            view.setSource(map);
        }

        @Override
        @ReactProp(name = "resizeMode")
        public void setResizeMode(FastImageView view, String type) {
            // "contain" and "cover" are mapped to scale types. Any other value, including null,
            // gives centered unscaled drawing, and an already set source is loaded again.
            view.setType(type);
        }

        @NonNull
        @Override
        public String getName() {
            return NAME;
        }
}
