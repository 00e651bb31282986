/*
 * A React Native view manager for "ZenteLix". The generated delegate calls the setters here for
 * each prop. Those setters turn dimensions from DIP into rounded pixels and store them on the
 * view, together with the scroll switches. ZenteLixView applies them inside scrollTo: it drops a
 * scroll in a disabled direction and clamps the target offset by content height and sticky height.
 */
package com.zentelix;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.viewmanagers.ZenteLixManagerDelegate;
import com.facebook.react.viewmanagers.ZenteLixManagerInterface;

/**
 * "ZenteLix": a nested scroll view whose header scrolls away for at most stickyHeight and then
 * sticks, while the content (contentHeight) bounds the scroll range; scrolling each way can be
 * switched off.
 */
@ReactModule(name = NestedScrollViewManager.NAME)
public class NestedScrollViewManager extends ViewGroupManager<NestedScrollViewManager.ZenteLixView>
    implements ZenteLixManagerInterface<NestedScrollViewManager.ZenteLixView> {
  static final String NAME = "ZenteLix";
  private final ViewManagerDelegate<ZenteLixView> mDelegate;

  public NestedScrollViewManager(ReactApplicationContext context) {
    // The generated delegate maps each incoming prop name to the matching setter, so every prop in
    // the interface needs an implementation here.
    mDelegate = new ZenteLixManagerDelegate<>(this);
  }

  @Nullable
  @Override
  protected ViewManagerDelegate<ZenteLixView> getDelegate() {
    return mDelegate;
  }

  @NonNull
  @Override
  public String getName() {
    return NAME;
  }

  @NonNull
  @Override
  protected ZenteLixView createViewInstance(@NonNull ThemedReactContext reactContext) {
    return new ZenteLixView(reactContext);
  }

  @Override
  public void setBounces(ZenteLixView view, boolean value) {
    // The view itself starts with overscroll off, so bounces must be true for edge effects to
    // appear.
    view.setOverScrollMode(value ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
  }

  @Override
  public void setContentHeight(ZenteLixView view, float value) {
    // NaN becomes -1, which scrollTo reads as no limit. Other values are DIP, so 100 on a screen
    // with density 3 is stored as 300 px.
    view.contentHeight = Float.isNaN(value) ? -1 : Math.round(PixelUtil.toPixelFromDIP(value));
  }

  @Override
  public void setScrollUp(ZenteLixView view, boolean value) {
    view.scrollUp = value;
  }

  @Override
  public void setScrollDown(ZenteLixView view, boolean value) {
    view.scrollDown = value;
  }

  @Override
  public void setScrollEnable(ZenteLixView view, boolean value) {
    view.scrollEnable = value;
  }

  @Override
  public void setShowIndicator(ZenteLixView view, boolean value) {
    view.setVerticalScrollBarEnabled(value);
  }

  @Override
  public void setStickyHeight(ZenteLixView view, float value) {
    view.stickyHeight = Float.isNaN(value) ? -1 : Math.round(PixelUtil.toPixelFromDIP(value));
  }

  /** scrollUp lets the content move up (scrollY grows), scrollDown lets it move back down. */
  public static class ZenteLixView extends NestedScrollView {
    /**
     * For both heights, -1 means no bound; any non-negative value is in pixels.
     */
    int contentHeight = -1;
    int stickyHeight = -1;
    boolean scrollUp = true;
    boolean scrollDown = true;
    boolean scrollEnable = true;

    public ZenteLixView(Context context) {
      super(context);
      setOverScrollMode(OVER_SCROLL_NEVER);
      setVerticalScrollBarEnabled(false);
    }

    @Override
    public void scrollTo(int x, int y) {
      int current = getScrollY();
      // A request in a disabled direction is dropped whole, not clamped. With scrollUp false, a
      // call from 0 to 50 leaves scrollY at 0, while a call back toward 0 still passes.
      if (!scrollEnable || (y > current && !scrollUp) || (y < current && !scrollDown)) {
        return;
      }
      int max = Integer.MAX_VALUE;
      if (contentHeight >= 0) {
        // Content shorter than the view gives 0 and no scrolling. For example, contentHeight 1000
        // in a 600 px high view gives a max of 400.
        max = Math.max(0, contentHeight - getHeight());
      }
      if (stickyHeight >= 0) {
        // The sticky height tightens the range further: with max 400 and stickyHeight 150, a
        // request for y 300 lands on 150.
        max = Math.min(max, stickyHeight);
      }
      // Negative targets are clamped to 0 as well.
      super.scrollTo(x, Math.max(0, Math.min(y, max)));
    }
  }
}
