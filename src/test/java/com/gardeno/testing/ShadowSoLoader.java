package com.gardeno.testing;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Puts SoLoader in its own test mode when the app initializes it: the native libraries (JS engine,
 * Fabric, new-architecture defaults) are the Android host's part and cannot load on a JVM. Use with
 * instrumentedPackages = "com.facebook.soloader".
 */
@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {
  @Implementation
  public static void init(Context context, boolean nativeExopackage) {
    SoLoader.setInTestMode();
  }
}
