/*
 * Exposes MSeekBar to React Native as a native view. Each bar is inflated from a layout and keeps
 * its parent from taking its touches. User drags are sent to JavaScript as "topChange" events and
 * each finger release as "onTouchUp". The value, maxValue and minValue props write into a per-bar
 * array in mStates and then call calculate, which turns the stored value into a 0 to 100 progress
 * and passes range and min to the bar. The colors prop swaps the progress layer for a gradient,
 * and dropped views lose their stored state.
 */
package com.callanor.seekbar;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Range and value are kept per view, so each bar this manager creates is recalculated from its
 * own min, max and value.
 */
public class SeekManager extends SimpleViewManager<MSeekBar> {

    /**
     * Scratch copies of whichever bar calculate last handled; each call overwrites them, so they
     * carry nothing from one bar to another between calls.
     */
    private int mMaxValue = 100;
    private int mMinValue = 0;
    private int mRangeValue = 100;
    private int mCurrentValue = 0;

    /**
     * Per-bar state laid out as {max, min, value}; weak keys let an entry go once its bar is
     * garbage collected.
     */
    private final Map<MSeekBar, int[]> mStates = new WeakHashMap<>();

    /**
     * Reassigned by every createViewInstance call and read by the listeners to reach the JS event
     * emitter.
     */
    private ThemedReactContext mReactContext;

    @Override
    public String getName(){
        return "MSeekBar";
    }

    @Override
    protected MSeekBar createViewInstance(ThemedReactContext reactContext){
        mReactContext = reactContext;

        LayoutInflater inflater = LayoutInflater.from(reactContext);
        // The cast requires the root of R.layout.messk_bar to be an MSeekBar; any other root
        // throws ClassCastException here.
        final MSeekBar mSeekBar = (MSeekBar) inflater.inflate(R.layout.messk_bar, null);
        mSeekBar.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps a scrolling parent from taking over a drag on the bar; returning false
                // still lets the SeekBar handle the touch itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are reported; progress set from props in calculate arrives with
                // fromUser false, so prop updates are not echoed back to JS.
                if(fromUser){
                    WritableMap event = Arguments.createMap();
                    // The raw progress is passed through the bar's getCurrnetValue before it is
                    // sent.
                    event.putInt("value",mSeekBar.getCurrnetValue(progress));
                    // Sent under the view id so React routes the event to this bar's component.
                    mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(seekBar.getId(),"topChange",event);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fires on every release, whether or not progress changed, carrying the value at
                // the moment of release.
                WritableMap event = Arguments.createMap();
                event.putInt("value",mSeekBar.getCurrnetValue(seekBar.getProgress()));
                mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(seekBar.getId(),"onTouchUp",event);

            }
        });
        return mSeekBar;
    }

    @ReactProp(name = "value")
    public void setValue(MSeekBar seekValueSeekBar, int value){
        // Index 2 holds the value, and the bar is recalculated at once, so whatever order the
        // props arrive in, each one yields a progress from the min and max stored so far.
        state(seekValueSeekBar)[2] = value;
        calculate(seekValueSeekBar);
    }

    @ReactProp(name = "unitString")
    public void setUnit(MSeekBar seekValueSeekBar, String unit){
        seekValueSeekBar.setUnit(unit);
    }

    @ReactProp(name = "titleString")
    public void setTitle(MSeekBar seekValueSeekBar,String title){
    }

    @ReactProp(name = "isShowTitle")
    public void setIsShowTitle(MSeekBar seekValueSeekBar,boolean isShow){
        seekValueSeekBar.setIsShowTitle(isShow);
    }

    @ReactProp(name = "isShowValue")
    public void setIsShowValue(MSeekBar seekValueSeekBar,boolean isShow){
        seekValueSeekBar.setIsShowValue(isShow);
    }

    @ReactProp(name = "maxValue")
    public void setMaxValue(MSeekBar mSeekBar,int maxValue){
        // Index 0 holds max; a bar that never gets maxValue keeps the default 100 from state().
        state(mSeekBar)[0] = maxValue;
        calculate(mSeekBar);
    }

    @ReactProp(name = "minValue")
    public void setMinValue(MSeekBar mSeekBar,int minValue){
        // Index 1 holds min, which defaults to 0.
        state(mSeekBar)[1] = minValue;
        calculate(mSeekBar);
    }


    @ReactProp(name = "colors")
    public void setColors(MSeekBar mSeekBar, ReadableArray colorArray){
        // Each array entry must be a map with integer R, G and B keys; Color.rgb makes every color
        // fully opaque.
        int[] colors = new int[colorArray.size()];
        for(int i=0;i<colorArray.size();i++){
            colors[i] = Color.rgb(
                    colorArray.getMap(i).getInt("R"),
                    colorArray.getMap(i).getInt("G"),
                    colorArray.getMap(i).getInt("B")
            );
        }

        // Requires the current progress drawable to be a LayerDrawable; any other drawable throws
        // ClassCastException.
        LayerDrawable progressDrawable = (LayerDrawable) mSeekBar.getProgressDrawable();
        int totalLayer = progressDrawable.getNumberOfLayers();
        Drawable[] drawables = new Drawable[totalLayer];
        for(int i=0;i<totalLayer;i++){
            int id = progressDrawable.getId(i);
            if(id == android.R.id.background){
                // The background slot reuses layer 0 of the old drawable, so the background is
                // expected to be the first layer.
                drawables[i] = progressDrawable.getDrawable(0);
            }else if(id == android.R.id.progress){
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,colors);
                gradientDrawable.setCornerRadius(10);
                // The clip shows only the left share of the gradient in proportion to its level,
                // which the SeekBar sets from progress.
                drawables[i] = new ClipDrawable(gradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                drawables[i].setBounds(progressDrawable.getDrawable(0).getBounds());
            }
        }
        LayerDrawable layers = new LayerDrawable(drawables);
        for(int i=0;i<totalLayer;i++){
            // The ids let the bar set the level of the progress layer only.
            layers.setId(i, progressDrawable.getId(i));
        }
        mSeekBar.setProgressDrawable(layers);

        // Forces a redraw with the new layers.
        mSeekBar.invalidate();
    }

    @Override
    public void onDropViewInstance(MSeekBar view){
        super.onDropViewInstance(view);
        // The dropped view's min, max and value are discarded.
        mStates.remove(view);
    }


    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // onTouchUp is the one direct event registered here, so JS receives it through an
        // onTouchUp prop of the same name.
        return MapBuilder.of(
                "onTouchUp",
                MapBuilder.of("registrationName","onTouchUp"));
    }

    /**
     * Creates the array on a bar's first access with max 100, min 0 and value 0; later setters
     * change that same array in place.
     */
    private int[] state(MSeekBar bar){
        int[] s = mStates.get(bar);
        if(s == null){
            s = new int[]{100, 0, 0};
            mStates.put(bar, s);
        }
        return s;
    }

    private void calculate(MSeekBar mSeekBar){
        int[] s = state(mSeekBar);
        mMaxValue = s[0];
        mMinValue = s[1];
        mCurrentValue = s[2];
        mRangeValue = mMaxValue - mMinValue;
        // The bar receives the span and the min, not the max.
        mSeekBar.setRange(mRangeValue,mMinValue);
        // Progress is a 0 to 100 percentage. For min 10, max 50 and value 30, range is 40 and (30
        // - 10) / 40 * 100 gives 50. A value below min counts as min (0). If max equals min, the
        // float division yields Infinity (int cast gives Integer.MAX_VALUE) or NaN (cast gives 0).
        int calculateValue = (int )(Math.max(0f, (float)(mCurrentValue - mMinValue)) / mRangeValue * 100);
        // A value above max gives progress above 100: min 0, max 50 and value 75 give 150.
        mSeekBar.setProgress(calculateValue);
    }


}
