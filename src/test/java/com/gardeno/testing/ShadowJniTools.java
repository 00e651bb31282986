package com.gardeno.testing;

import com.dravavia.WelviZo.JniTools;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the fisheye correction's native libraries (use-corr, anyka-corr), which are the Android
 * host's part and cannot load on a JVM: JniTools loads neither, corrInitDistrect succeeds and
 * corrRunDistrectYV12 leaves the frame as it is.
 */
@Implements(value = JniTools.class, isInAndroidSdk = false)
public class ShadowJniTools {
  @Implementation
  protected static void __staticInitializer__() {
  }

  @Implementation
  protected int corrInitDistrect(short azero, short azeroc, short wframe, short hframe, short owframe, short ohframe,
      short orjx, short orjy, short orjwframe, short orjhframe, double objfov, int radius) {
    return 0;
  }

  @Implementation
  protected void corrRunDistrectYV12(int x, int y, int w, int h, ByteBuffer dataBuffer) {
  }
}
