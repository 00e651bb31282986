/*
 * Mounts RTNGNLivePlayerView through the view manager of RTNGNLivePlayerViewPackage, on a Js
 * context that captures each dispatched onStateChange event. send issues commands by name and
 * results reads events back as type:result pairs. Main-looper work runs through idle or the shadow
 * looper, and field reads private fields by reflection, unwrapping AtomicReference holders. The
 * tests cover live play by device id and by url, fisheye modes and the frames its GL thread pulls,
 * intercom with voice change, recording controls, and stop and release. The last three build the
 * older GNLivePlayView directly, on a context whose event emitter discards events.
 */
package com.welvizo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.liveintercom.LVLiveIntercom;
import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;
import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import cn.com.dravavia.utils.ThreadHelper;
import com.dravavia.WelviZo.render.GNGLSurfaceView;
import com.dravavia.WelviZo.render.GNRender;
import com.dravavia.WelviZo.view.GNLivePlayView;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.EventDispatcherProvider;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.soloader.SoLoader;
import com.gardeno.testing.ShadowArguments;
import com.gardeno.testing.ShadowJniTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The camera player as JS drives it: commands through the view manager, onStateChange events back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowArguments.class, ShadowJniTools.class}, instrumentedPackages = "com.facebook.react.bridge")
public class RTNGNLivePlayerViewManagerTest {

  /** JS's side: receives the events the view dispatches. */
  static class Js extends ReactApplicationContext implements EventDispatcherProvider {
    /**
     * Filled by the dispatcher proxy below; results reads it and clears it.
     */
    final List<ReadableMap> events = new CopyOnWriteArrayList<>();

    Js(Context context) { super(context); }

    @Override public boolean isBridgeless() { return true; }

    @Override public EventDispatcher getEventDispatcher() {
      // Every dispatcher method returns null, and only dispatchEvent records anything; an event
      // not named onStateChange fails the test inside the dispatch.
      return (EventDispatcher) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{EventDispatcher.class},
          (proxy, method, args) -> {
            if (method.getName().equals("dispatchEvent")) {
              Event<?> event = (Event<?>) args[0];
              assertEquals("onStateChange", event.getEventName());
              // getEventData is not public on Event, so it is made accessible to read the map the
              // view built.
              Method data = Event.class.getDeclaredMethod("getEventData");
              data.setAccessible(true);
              events.add((ReadableMap) data.invoke(event));
            }
            return null;
          });
    }
  }

  private Js js;
  private RTNGNLivePlayerViewManager manager;
  private RTNGNLivePlayerView view;

  @Before
  public void mount() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    js = new Js(activity.getApplication());
    // The first manager the package creates is the player's.
    manager = (RTNGNLivePlayerViewManager) new RTNGNLivePlayerViewPackage().createViewManagers(js).get(0);
    view = manager.createViewInstance(new ThemedReactContext(js, activity));
    view.setId(12);
  }

  private void send(String command, Object... args) {
    // Arguments travel as a JavaOnlyArray, the way commands from JS do.
    manager.receiveCommand(view, command, JavaOnlyArray.of(args));
  }

  /** Runs what the main thread has due, at most 50 tasks (a player restarting itself never ends). */
  private void idle() {
    // Stops early as soon as the main looper has nothing due.
    for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
      shadowOf(Looper.getMainLooper()).runOneTask();
    }
  }

  private List<String> results() {
    List<String> results = new ArrayList<>();
    // Each event is flattened to type:result, such as linkVisual:ready, so a test can compare
    // plain strings.
    for (ReadableMap event : js.events) results.add(event.getString("type") + ":" + event.getString("result"));
    // Cleared, so the next results call sees only later events.
    js.events.clear();
    return results;
  }

  @SuppressWarnings("unchecked")
  private <T> T field(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    Object value = field.get(owner);
    // Values held in an AtomicReference are unwrapped, so callers get the current value either
    // way; only fields declared on the owner's own class are found.
    return (T) (value instanceof AtomicReference ? ((AtomicReference<?>) value).get() : value);
  }

  @Test
  public void playsLiveByDeviceIdAndByUrl() throws Exception {
    send("startFYDevice", "iot-1");
    idle();
    // Playing by device id reports connect and then ready.
    assertEquals(List.of("linkVisual:connect", "linkVisual:ready"), results());
    assertTrue(view.getChildAt(0) instanceof ZoomableTextureView);

    send("startWithDevice", "iot-1", "rtmp://127.0.0.1/live", false, "", "");
    idle();
    assertEquals(List.of("linkVisual:connect", "linkVisual:ready"), results());
    // The url given to startWithDevice becomes the live player's data source.
    assertEquals("rtmp://127.0.0.1/live", ((LVLivePlayer) field(view, "mLivePlayer")).getDataSource());
  }

  @Test
  public void playsFishEyeLiveInEachMode() throws Exception {
    send("startFishEyeFYDevice", "iot-2", 1);
    idle();
    // The fisheye start reports connect twice before ready.
    assertEquals(List.of("linkVisual:connect", "linkVisual:connect", "linkVisual:ready"), results());
    GNGLSurfaceView fishEye = null;
    View vr = null;
    // The GNGLSurfaceView child is the fisheye picture; any other child is taken as vr.
    for (int i = 0; i < view.getChildCount(); i++) {
      if (view.getChildAt(i) instanceof GNGLSurfaceView) fishEye = (GNGLSurfaceView) view.getChildAt(i);
      else vr = view.getChildAt(i);
    }
    // In mode 1 vr is hidden.
    assertEquals(View.GONE, vr.getVisibility());
    // The frame GNRender pulls on the GL thread goes through the fisheye correction (initLib, corrRunDistrectYV12)
    // and is still the player's (locked) while it is drawn.
    GNRender.IYuvFrameProvider provider = field(field(fishEye, "gnRender"), "yuvFrameProvider");
    // Completed on the GL thread; the five-second get fails the test if no frame arrives in time.
    CompletableFuture<ByteBuffer> drawn = new CompletableFuture<>();
    fishEye.queueEvent(() -> drawn.complete(provider.getYuvFrame().getDirectBuffer()));
    assertNotNull(drawn.get(5, TimeUnit.SECONDS));

    // Mode 3 shows vr and hides the fisheye view; mode 2 swaps back, and the fisheye view then
    // takes the player view's own visibility.
    send("setFishEyePlayMode", 3);
    assertEquals(View.VISIBLE, vr.getVisibility());
    assertEquals(View.GONE, fishEye.getVisibility());
    send("setFishEyePlayMode", 2);
    assertEquals(View.GONE, vr.getVisibility());
    assertEquals(view.getVisibility(), fishEye.getVisibility());
  }

  @Test
  public void talksWithVoiceChangeAndStops() throws Exception {
    send("startFYDevice", "iot-3");
    // The intercom starts right after the live player, before any main-looper task has run.
    send("startFYIntercom", "iot-3", 0);
    idle();
    assertTrue(results().contains("Intercom:ready"));
    LVLiveIntercom intercom = field(view, "mLiveIntercom");
    assertFalse(intercom.isMute());
    // While talking, the intercom is unmuted and the live player is muted.
    assertTrue(((LVLivePlayer) field(view, "mLivePlayer")).isMute());

    int sent = intercom.getSentBlocks();
    send("setVoiceChangeType", 1);
    // The clock moves 100 ms so that timed sending can run before the block count is compared.
    ShadowSystemClock.advanceBy(Duration.ofMillis(100));
    idle();
    // After the voice change, blocks keep flowing; the count only has to grow.
    assertTrue(intercom.getSentBlocks() > sent);

    send("stopIntercom");
    // stopIntercom reports Intercom:stop at once, with no idling.
    assertEquals(List.of("Intercom:stop"), results());
    assertNull(field(view, "mLiveIntercom"));

    // An empty iot id reports no data source instead of starting.
    send("startFYIntercom", "", 1);
    idle();
    assertEquals(List.of("Intercom:no data source"), results());
  }

  @Test
  public void playsRecordingsAndControlsThem() throws Exception {
    send("startVodWithDevice", "http://127.0.0.1/a.mp4", false, "", "");
    // Idled once, then polled for up to five seconds until playback has produced three events.
    shadowOf(Looper.getMainLooper()).idle();
    for (int i = 0; i < 250 && js.events.size() < 3; i++) Thread.sleep(20);
    // Only the first three events are checked.
    assertEquals(List.of("linkVisual:connect", "linkVisual:ready", "linkVisual:currentTime"), results().subList(0, 3));
    LVVodPlayer vod = field(view, "mVodPlayer");

    send("pause");
    // Five seconds pass while paused, and the position stays at 0.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals(0, view.getCurrentPosition());
    send("restore");
    send("seekToDuration", 30);
    // seekToDuration takes seconds: a seek to 30 gives position 30.
    assertEquals(30, view.getCurrentPosition());
    send("setPlaySpeed", 5);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // One second of looper time at speed 5 moves the position from 30 to 32.
    assertEquals(32, view.getCurrentPosition());
    send("nextFrame");
    // nextFrame steps 40 ms past the 32-second mark, giving 32040 ms.
    assertEquals(32040, vod.getCurrentPositionMs());
    send("mute", true);
    assertTrue(vod.isMute());
    ZoomableTextureView picture = (ZoomableTextureView) view.getChildAt(0);
    picture.setScaleX(3f);
    // restoreZoom resets the picture's scale to 1.
    send("restoreZoom");
    assertEquals(1f, picture.getScaleX(), 0f);
    List<String> results = results();
    // Pause and Restore must both appear among the events; their order is not checked.
    assertTrue(results.contains("linkVisual:Pause") && results.contains("linkVisual:Restore"));

    send("startVodWithHLSPath", "http://127.0.0.1/b.m3u8", 20);
    shadowOf(Looper.getMainLooper()).idle();
    // The HLS path starts at the 20 seconds it was given.
    assertEquals(20, view.getCurrentPosition());

    send("startFYVodWithIotid", "iot-4", 1000, 1600, 1100, 2);
    shadowOf(Looper.getMainLooper()).idle();
    vod = field(view, "mVodPlayer");
    assertEquals(2, vod.getRecordType());
    // With start 1000, end 1600 and seek 1100, position 100 and duration 600 are counted from the
    // start.
    assertEquals(100, view.getCurrentPosition());
    assertEquals(600, view.getDuration());
    js.events.clear();
    // A seek to the end, 600, produces a stop within 200 ms of looper time.
    send("seekToDuration", 600);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertTrue(results().contains("linkVisual:stop"));

    // An empty iot id with zero times reports no data source.
    send("startFYVodWithIotid", "", 0, 0, 0, 0);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(results().contains("linkVisual:no data source"));
  }

  @Test
  public void stopAndReleaseLetGoOfEverything() throws Exception {
    send("startFYDevice", "iot-5");
    send("startFYIntercom", "iot-5", 0);
    // stop comes before any idle and must still undo both starts.
    send("stop");
    // Nothing of the stopped view stays registered for the app going to the background.
    Class<?> lifecycle = Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl");
    Field instance = lifecycle.getDeclaredField("INSTANCE");
    instance.setAccessible(true);
    // Reads the lifecycle singleton's listener list by reflection; the view's mStateChange must
    // not be in it.
    assertFalse(((List<?>) field(instance.get(null), "mStatusListeners")).contains(field(view, "mStateChange")));
    assertNull(field(view, "mLivePlayer"));
    assertNull(field(view, "mLiveIntercom"));
    // stop also removes every child view.
    assertEquals(0, view.getChildCount());

    send("startVodWithDevice", "http://127.0.0.1/c.mp4", false, "", "");
    send("releaseVideo");
    // releaseVideo drops the recording player and its views.
    assertNull(field(view, "mVodPlayer"));
    assertEquals(0, view.getChildCount());
  }

  /** The older player view, on a context whose JS side takes its events. */
  private GNLivePlayView olderView() {
    // SoLoader is put in test mode before the view creates any of its maps.
    SoLoader.setInTestMode(); // its events are native maps
    // Every emitter call returns null, so the older view's events are discarded.
    Object emitter = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RCTEventEmitter.class}, (p, m, a) -> null);
    return new GNLivePlayView(new ReactApplicationContext(js) {
      // Any JS module requested is served the same emitter proxy; type.cast fails for a type the
      // proxy does not implement.
      @Override public <T extends JavaScriptModule> T getJSModule(Class<T> type) { return type.cast(emitter); }
    });
  }

  /** The frame the fisheye view would draw next, pulled on its GL thread. */
  private Object nextFrame(GNGLSurfaceView fishEye) throws Exception {
    GNRender.IYuvFrameProvider provider = field(field(fishEye, "gnRender"), "yuvFrameProvider");
    CompletableFuture<Object> frame = new CompletableFuture<>();
    // A null result is meaningful: the view has no frame to draw.
    fishEye.queueEvent(() -> frame.complete(provider.getYuvFrame()));
    return frame.get(5, TimeUnit.SECONDS);
  }

  @Test
  public void olderViewShowsLiveAndFishEyeFrames() throws Exception {
    GNLivePlayView gn = olderView();
    gn.setValue("");
    gn.startFishEyeFYDevice("iot-6", 1);
    gn.startPlay("iot-6", "rtmp://127.0.0.1/live", false, "", "");
    // After startPlay, the live picture is child 0.
    assertSame(field(gn, "playerView"), gn.getChildAt(0));
    shadowOf(Looper.getMainLooper()).idle();
    // Live play on the texture view hands no frame to the fisheye's external render.
    GNGLSurfaceView fishEye = field(gn, "gnglSurfaceView");
    assertNull(nextFrame(fishEye));
    gn.startFishEyeFYDevice("iot-6", 1);
    // Starting fisheye again while live play is showing leaves two children, and afterwards a
    // frame can be drawn.
    assertEquals(2, gn.getChildCount());
    shadowOf(Looper.getMainLooper()).idle();
    GNRender.IYuvFrameProvider provider = field(field(fishEye, "gnRender"), "yuvFrameProvider");
    CompletableFuture<ByteBuffer> drawn = new CompletableFuture<>();
    fishEye.queueEvent(() -> drawn.complete(provider.getYuvFrame().getDirectBuffer()));
    assertNotNull(drawn.get(5, TimeUnit.SECONDS));
    gn.startFYDevice("iot-6");
    shadowOf(Looper.getMainLooper()).idle();
    // Switching to plain live play by device id leaves the fisheye with no frame again.
    assertNull(nextFrame(fishEye));
    gn.release();
  }

  @Test
  public void olderViewRemovesEveryOverlay() throws Exception {
    GNLivePlayView gn = olderView();
    gn.setValue("rtmp://127.0.0.1/live");
    for (int i = 0; i < 3; i++) gn.addView(new View(js));
    gn.removeViewChild(gn, 0);
    // removeViewChild from index 0 leaves only the player view, even with three overlays added
    // after it.
    assertEquals(1, gn.getChildCount());
    assertSame(field(gn, "playerView"), gn.getChildAt(0));
    gn.release();
  }

  @Test
  public void olderViewSeeksHlsOnceAndStopsItsTicker() throws Exception {
    GNLivePlayView gn = olderView();
    gn.startHlsWithDevice("http://127.0.0.1/b.m3u8", 20);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(20, gn.getCurrentPosition());
    // The ticker running before the seek; it must be inactive once the seek lands.
    int ticker = field(gn, "timeId");
    gn.vodSeekToDuration(40);
    // Rebuffering brings the player back to READY.
    ((LVVodPlayer) field(gn, "mVodPlayer")).start();
    shadowOf(Looper.getMainLooper()).idle();
    // The seek to 40 applies once the player is ready again, by which time the old ticker has
    // stopped.
    assertEquals(40, gn.getCurrentPosition());
    assertFalse(ThreadHelper.isActive(ticker));
    // The ticker running after the seek is the one release must stop.
    ticker = field(gn, "timeId");
    gn.release();
    assertFalse(ThreadHelper.isActive(ticker));
  }
}
