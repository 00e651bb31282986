/*
 * Exposes the slider to React Native as the native view GNRoundSliderView. Each view is inflated
 * from a layout and given a listener that turns both slider callbacks into one onChangeValue event
 * carrying event_type and brightValue. event_type is event_moving during a drag and event_end on
 * release. The exported constant maps that event name to the JS prop onChangeValue, and the
 * currentValue and status props are forwarded to setProgress and setOnoff.
 */
package com.callanor.roundSlider;

import android.view.LayoutInflater;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

public class RoundSliderManager extends SimpleViewManager<CricularSlideWithScaleView> {

    private ReactContext mReactContext;

    @Override
    protected CricularSlideWithScaleView createViewInstance(ThemedReactContext reactContext) {
        // Reassigned for each created view; the listeners read this field when an event fires, not
        // when they were created.
        mReactContext=reactContext;
        // The cast requires the layout's root element to be this slider class.
        CricularSlideWithScaleView cService=(CricularSlideWithScaleView) LayoutInflater.from(reactContext).inflate(R.layout.circle_seekbar,null);
        cService.setValueChangeListener(new CricularSlideWithScaleView.OnValueChangeListener() {
            @Override
            public void onValueChage(CricularSlideWithScaleView cricularSlideWithScaleView, int i) {

                WritableMap event= Arguments.createMap();
                event.putString("event_type","event_moving");
                event.putInt("brightValue",i);
                // Events are addressed by the view's id, so each one reaches the JS component that
                // owns that view.
                mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(cricularSlideWithScaleView.getId(),"onChangeValue",event);
            }

            @Override
            public void onChageEnd(CricularSlideWithScaleView cricularSlideWithScaleView, int i) {

                WritableMap event= Arguments.createMap();
                event.putString("event_type","event_end");
                event.putInt("brightValue",i);
                mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(cricularSlideWithScaleView.getId(),"onChangeValue",event);

            }
        });
        return cService;
    }

    /**
     * Out-of-range values are ignored by setProgress, though the view still redraws.
     */
    @ReactProp(name = "currentValue")
    public void setValue(CricularSlideWithScaleView view, int value){
        view.setProgress(value);
    }

    @ReactProp(name = "status")
    public void setOnoff(CricularSlideWithScaleView view,int status){
        view.setOnoff(status);
    }


    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of("onChangeValue",MapBuilder.of("registrationName","onChangeValue"));
    }

    @Override
    public String getName() {
        return "GNRoundSliderView";
    }
}
