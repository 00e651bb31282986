/*
 * Serves a 4×4 PNG from a local HttpServer on a free port and drives FastImageViewManager as JS
 * would. For each resizeMode a new source is set through updateProperties, and the test waits for
 * the view's drawable before checking the ScaleType that the mode maps to. It then sets a relative
 * uri and a null source, and checks that the null source leaves no drawable. The server is stopped
 * in finally, so a failed assertion does not leave it bound.
 */
package com.vallatia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class FastImageViewManagerTest {
  @Test
  public void loadsTheSourceWithEachResizeModeAndClearsOnNull() throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    // Port 0 picks a free port, which server.getAddress reads back for each url.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, png.size());
      exchange.getResponseBody().write(png.toByteArray());
      exchange.close();
    });
    server.start();
    try {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      ReactApplicationContext app = new ReactApplicationContext(activity.getApplication());
      FastImageViewManager manager = new FastImageViewManager(app);
      FastImageView view = manager.createViewInstance(new ThemedReactContext(app, activity));
      // Gives the view a 100×100 size before any load.
      view.measure(android.view.View.MeasureSpec.makeMeasureSpec(100, android.view.View.MeasureSpec.EXACTLY),
          android.view.View.MeasureSpec.makeMeasureSpec(100, android.view.View.MeasureSpec.EXACTLY));
      view.layout(0, 0, 100, 100);
      // Parallel arrays: contain maps to FIT_CENTER, cover to CENTER_CROP and center to CENTER.
      String[] modes = {"contain", "cover", "center"};
      ScaleType[] types = {ScaleType.FIT_CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER};
      for (int i = 0; i < modes.length; i++) {
        // Cleared first, so the wait loop below ends only on this mode's image.
        view.setImageDrawable(null);
        // The t query makes each mode's url differ from the last, so every mode starts a load of
        // its own.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png?t=" + i;
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(
            "resizeMode", modes[i], "source", JavaOnlyMap.of("uri", url))));
        // Up to 200 rounds of 20 ms, about four seconds, idling the main looper each round so a
        // finished load can be applied.
        for (int n = 0; n < 200 && view.getDrawable() == null; n++) {
          Thread.sleep(20);
          ShadowLooper.idleMainLooper();
        }
        assertEquals(types[i], view.getScaleType());
        // The mode name serves as the failure message.
        assertNotNull(modes[i], view.getDrawable());
      }
      // a relative URL is loaded (and fails) without a crash
      manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("source", JavaOnlyMap.of("uri", "abc"))));
      ShadowLooper.idleMainLooper();
      // A null source is set after the failed relative load and must leave the view without a
      // drawable.
      manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("source", null)));
      ShadowLooper.idleMainLooper();
      assertNull(view.getDrawable());
    } finally {
      server.stop(0);
    }
  }
}
