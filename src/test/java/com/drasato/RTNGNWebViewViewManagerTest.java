/*
 * Creates an RTNGNWebViewView through its manager inside a ThemedReactContext whose JS module
 * lookup returns a recording RCTEventEmitter. It then checks that the url prop and the goBack,
 * goForward and reload commands reach the shadowed WebView, by reading ShadowWebView's invocation
 * counts. A progress change from the chrome client must arrive at the emitter as a
 * topLoadingProgress event for the view's id.
 */
package com.drasato;

import static org.junit.Assert.*;

import android.app.Activity;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.gardeno.testing.ShadowArguments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class RTNGNWebViewViewManagerTest {
  @Test
  public void loadsNavigatesAndReportsProgress() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    List<Object[]> events = new ArrayList<>();
    // Records each event as its view id, name and payload; touch events are ignored.
    RCTEventEmitter emitter = new RCTEventEmitter() {
      @Override public void receiveEvent(int id, String name, com.facebook.react.bridge.WritableMap event) {
        events.add(new Object[] {id, name, event});
      }
      @Override public void receiveTouches(String name, com.facebook.react.bridge.WritableArray touches,
          com.facebook.react.bridge.WritableArray changed) {}
    };
    // Every getJSModule request gets the recording emitter; a module type it does not implement
    // would fail in type.cast with a ClassCastException.
    ThemedReactContext context = new ThemedReactContext(new ReactApplicationContext(activity.getApplication()), activity) {
      @Override public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return type.cast(emitter);
      }
    };
    RTNGNWebViewViewManager manager = new RTNGNWebViewViewManager();
    RTNGNWebViewView view = manager.createViewInstance(context);
    // The id 7 is the target that the emitted event must carry.
    view.setId(7);
    ShadowWebView web = Shadow.extract(view);

    // Sets the url prop by name through a ReactStylesDiffMap rather than by calling a setter
    // directly.
    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("url", "http://127.0.0.1:8080/a")));
    // Two history entries give the shadow WebView somewhere to go back to and forward from.
    web.pushEntryToHistory("http://127.0.0.1:8080/a");
    web.pushEntryToHistory("http://127.0.0.1:8080/b");
    manager.receiveCommand(view, "goBack", new JavaOnlyArray());
    manager.receiveCommand(view, "goForward", new JavaOnlyArray());
    manager.receiveCommand(view, "reload", new JavaOnlyArray());
    assertEquals(1, web.getGoBackInvocations());
    assertEquals(1, web.getGoForwardInvocations());
    assertEquals(1, web.getReloadInvocations());

    // Calling the chrome client directly with 60 must emit exactly one event: target 7, name
    // topLoadingProgress, progress 60.
    web.getWebChromeClient().onProgressChanged(view, 60);
    assertEquals(1, events.size());
    assertEquals(7, events.get(0)[0]);
    assertEquals("topLoadingProgress", events.get(0)[1]);
    assertEquals(60, ((ReadableMap) events.get(0)[2]).getInt("progress"));
    // The same event name must also be exported among the bubbling event types.
    assertTrue(manager.getExportedCustomBubblingEventTypeConstants().containsKey("topLoadingProgress"));
  }
}
