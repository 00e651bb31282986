package com.garvera.vrlib;

import android.opengl.GLSurfaceView;

import com.garvera.vrlib.model.Yuv420Data;
import com.garvera.vrlib.objects.Object3D;

/**
 * Shows YUV420p frames on the inside of a sphere in a GLSurfaceView. The view draws on request
 * (render()), pulling each frame from the provider.
 */
public class VR {

    public interface IYuv420pProvider {
        /** The frame to show now, or null to show the last one again. */
        Yuv420Data getYuvFrame();
    }

    private final GLSurfaceView glSurfaceView;
    private final VRRender render;
    private boolean prepare;

    public VR(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
        render = new VRRender(glSurfaceView.getContext(), new Object3D(), new VRDirector(glSurfaceView), null);
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(render);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        prepare = true;
    }

    public void setYuv420pProvider(IYuv420pProvider provider) {
        render.setYuvDataProvider(provider);
    }

    /** True while the view draws: from creation and resume() until pause(). */
    public boolean isPrepare() {
        return prepare;
    }

    public void render() {
        glSurfaceView.requestRender();
    }

    /** Stops drawing; with releaseSurface the view also gives up its GL surface until resume(). */
    public void pause(boolean releaseSurface) {
        prepare = false;
        if (releaseSurface) {
            glSurfaceView.onPause();
        }
    }

    public void resume() {
        glSurfaceView.onResume();
        prepare = true;
    }
}
