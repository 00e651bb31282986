package com.zentelix;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NestedScrollViewManagerTest {
  @Test
  public void propsGateAndBoundTheScroll() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ReactApplicationContext app = new ReactApplicationContext(activity.getApplication());
    DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(activity);
    NestedScrollViewManager manager = new NestedScrollViewManager(app);
    NestedScrollViewManager.ZenteLixView view = manager.createViewInstance(new ThemedReactContext(app, activity));
    FrameLayout content = new FrameLayout(activity);
    manager.addView(view, content, 0);
    view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 100, 100);
    content.layout(0, 0, 100, 10000);
    int sticky = Math.round(PixelUtil.toPixelFromDIP(50));

    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(
        "bounces", true, "showIndicator", true, "stickyHeight", 50.0, "contentHeight", 5000.0)));
    assertEquals(View.OVER_SCROLL_ALWAYS, view.getOverScrollMode());
    assertTrue(view.isVerticalScrollBarEnabled());
    view.scrollTo(0, 100000);
    assertEquals(sticky, view.getScrollY());

    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("scrollDown", false)));
    view.scrollTo(0, 0);
    assertEquals(sticky, view.getScrollY());
    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("scrollDown", null, "scrollUp", false)));
    view.scrollTo(0, 0);
    assertEquals(0, view.getScrollY());
    view.scrollTo(0, 10);
    assertEquals(0, view.getScrollY());

    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(
        "scrollUp", true, "scrollEnable", false, "bounces", null, "stickyHeight", null, "contentHeight", 300.0)));
    view.scrollTo(0, 10);
    assertEquals(0, view.getScrollY());
    assertEquals(View.OVER_SCROLL_NEVER, view.getOverScrollMode());
    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("scrollEnable", true)));
    view.scrollTo(0, 100000);
    assertEquals(Math.round(PixelUtil.toPixelFromDIP(300)) - 100, view.getScrollY());
  }
}
