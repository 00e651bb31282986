// Stand-in for uCrop's UCrop (com.github.yalantis:ucrop, served only by JitPack), with the members
// react-native-image-crop-picker calls: it builds the Intent that starts the UCropActivity stand-in and reads its answer.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = EXTRA_PREFIX + ".ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = EXTRA_PREFIX + ".ImageHeight";
    public static final String EXTRA_OUTPUT_OFFSET_X = EXTRA_PREFIX + ".OffsetX";
    public static final String EXTRA_OUTPUT_OFFSET_Y = EXTRA_PREFIX + ".OffsetY";
    public static final String EXTRA_ASPECT_RATIO_X = EXTRA_PREFIX + ".AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = EXTRA_PREFIX + ".AspectRatioY";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * Holds only the setters this tree calls. The uCrop Options class has more, such as
     * setMaxBitmapSize and setMaxScaleMultiplier.
     */
    public static class Options {
        public static final String EXTRA_COMPRESSION_FORMAT_NAME = EXTRA_PREFIX + ".CompressionFormatName";
        public static final String EXTRA_COMPRESSION_QUALITY = EXTRA_PREFIX + ".CompressionQuality";
        final Bundle bundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) { bundle.putString(EXTRA_COMPRESSION_FORMAT_NAME, format.name()); }
        public void setCompressionQuality(int quality) { bundle.putInt(EXTRA_COMPRESSION_QUALITY, quality); }
        // The crop screen's looks and gestures: the stand-in crops without a screen, so these are kept only.
        public void setCircleDimmedLayer(boolean on) { bundle.putBoolean(EXTRA_PREFIX + ".CircleDimmedLayer", on); }
        public void setFreeStyleCropEnabled(boolean on) { bundle.putBoolean(EXTRA_PREFIX + ".FreeStyleCrop", on); }
        public void setShowCropGrid(boolean on) { bundle.putBoolean(EXTRA_PREFIX + ".ShowCropGrid", on); }
        public void setShowCropFrame(boolean on) { bundle.putBoolean(EXTRA_PREFIX + ".ShowCropFrame", on); }
        public void setHideBottomControls(boolean on) { bundle.putBoolean(EXTRA_PREFIX + ".HideBottomControls", on); }
        public void setToolbarTitle(String title) { bundle.putString(EXTRA_PREFIX + ".UcropToolbarTitleText", title); }
        public void setAllowedGestures(int scale, int rotate, int aspect) { bundle.putIntArray(EXTRA_PREFIX + ".AllowedGestures", new int[]{scale, rotate, aspect}); }
        public void setActiveControlsWidgetColor(int color) { bundle.putInt(EXTRA_PREFIX + ".UcropColorControlsWidgetActive", color); }
        public void setToolbarColor(int color) { bundle.putInt(EXTRA_PREFIX + ".ToolbarColor", color); }
        public void setStatusBarColor(int color) { bundle.putInt(EXTRA_PREFIX + ".StatusBarColor", color); }
        public void setToolbarWidgetColor(int color) { bundle.putInt(EXTRA_PREFIX + ".UcropToolbarWidgetColor", color); }
    }
}
