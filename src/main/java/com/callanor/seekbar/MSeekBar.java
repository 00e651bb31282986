/*
 * The platform SeekBar keeps its progress scale, while range and min map that progress to the
 * value shown. Each setter stores its input and calls invalidate, so the next onDraw reflects it.
 * When showValue is on, onDraw writes the mapped value and unit above the thumb at the view's top
 * edge.
 */
package com.callanor.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar whose progress 0..100 stands for a value in min..min+range, optionally drawn with its
 * unit above the thumb.
 */
public class MSeekBar extends SeekBar {
    /**
     * With the defaults range 100 and min 0, the mapped value equals the progress.
     */
    private int range = 100;
    private int min = 0;
    private String unit = "";
    private boolean showTitle;
    private boolean showValue;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MSeekBar(Context context) {
        this(context, null);
    }

    public MSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public MSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 12 scaled pixels, so the label follows the user's font size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Example: range 50, min 10, progress 33 gives 50 * 33 / 100 = 16.5, rounded to 17, so the
     * value is 27.
     */
    public int getCurrnetValue(int progress) {
        return min + Math.round(range * progress / 100f);
    }

    public void setRange(int range, int min) {
        this.range = range;
        this.min = min;
        invalidate();
    }

    public void setUnit(String unit) {
        // A null unit becomes empty, so the label never reads "null".
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    public void setIsShowTitle(boolean show) {
        showTitle = show;
        invalidate();
    }

    public void setIsShowValue(boolean show) {
        showValue = show;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showValue && getThumb() != null) {
            // The thumb's bounds are relative to the padded track, so adding the left padding
            // centres the text over the thumb; a baseline at minus the ascent puts the text's top
            // at the view's top.
            canvas.drawText(getCurrnetValue(getProgress()) + unit, getThumb().getBounds().centerX() + getPaddingLeft(),
                    -textPaint.ascent(), textPaint);
        }
    }
}
