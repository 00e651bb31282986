package com.vallatia;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.MeasureSpecAssertions;

import java.net.URI;
import java.net.URL;

/**
 * Image view for the VallaTia component; loads the "source" URI through Glide and sizes itself
 * only from the layout it is given.
 */
public class FastImageView extends AppCompatImageView {
    private String TAG = "FastImageView";
    private String source;
    private String defaultSource;

    /**
     * Two URLs that differ only after '?' or '#' share one memory and disk cache entry, so
     * changing query parameters never forces a new download.
     */
    public class CustomGlideUrl extends GlideUrl {
        String url;
        public CustomGlideUrl(String url){
            super(url);
            this.url = url;
        }

        // Cache key is the URL without its query string and fragment
        @Override
        public String getCacheKey() {
            return getBaseUrl();
        }

        /**
         * Keeps protocol, authority (host, port, user info) and path. Returns null for a null URL
         * and the whole URL for one that URI/URL cannot parse.
         */
        private String getBaseUrl() {
            if(this.url == null){
                return null;
            }

            try {
                URL url1 = URI.create(this.url).toURL();
                return url1.getProtocol() + "://" + url1.getAuthority() + url1.getPath();
            } catch (Exception e) {
                return this.url;
            }
        }
    }

    public FastImageView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fails unless both specs carry an explicit size; the drawable's size never affects
        // measurement.
        MeasureSpecAssertions.assertExplicitMeasureSpec(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Each call starts a new Glide request into this view. Glide reads the scale type at request
     * time to choose the bitmap transformation.
     */
    private void drawImg () {
        Glide.with(getContext())
                .load(new CustomGlideUrl(source))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    // Returning true skips the target's own failure handling.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // 当加载失败时调用
                        return true; // 返回true表示消耗了这个事件
                    }

                    // Returning false lets Glide put the drawable into the view.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // 当资源加载成功时调用
                        return false; // 返回false表示不消耗事件，继续处理
                    }
                })
                .into(this);
    }

    public void setSource(ReadableMap map) {
        // Only the "uri" entry is used; if it or the map is absent, source becomes null and the
        // image is cleared.
        this.source = map == null ? null : (String) map.toHashMap().get("uri");
        if (this.source == null) {
            Glide.with(getContext()).clear(this);
            return;
        }
        drawImg();
    }

    public void setType(String type) {
        if("contain".equals(type)){
            this.setScaleType(ScaleType.FIT_CENTER);
        }else if("cover".equals(type)){
            this.setScaleType(ScaleType.CENTER_CROP);
        }else{
            // Any other value, including null, centers the image unscaled.
            this.setScaleType(ScaleType.CENTER);
        }

        // Props may arrive before "source". Reloading an existing source lets Glide apply the
        // transformation for the new scale type.
        if(this.source != null){
            drawImg();
        }
    }
}
