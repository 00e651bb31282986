/*
 * Draws YUV 4:2:0 frames as a texture on a 3D object, acting as the GLSurfaceView renderer.
 * onSurfaceCreated makes sure a valid shader program and a texture exist, and onSurfaceChanged
 * fits the viewport to the surface. Each onDrawFrame activates the program, runs the director's
 * beforeShot and shot on it, then fetches a frame from the provider and draws it. The last
 * non-null frame is kept, so a call with no new data repeats the previous image.
 */
package com.garvera.vrlib;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.garvera.vrlib.common.Fps;
import com.garvera.vrlib.common.VRLogger;
import com.garvera.vrlib.model.Yuv420Data;
import com.garvera.vrlib.objects.Object3D;
import com.garvera.vrlib.texture.Yuv420pTexture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class VRRender implements GLSurfaceView.Renderer{

    private static final String TAG = "VRRenderer";

    private GLProgram mGLProgram;
    private Context mContext;
    private Object3D mObject3D;
    private VRDirector mDirector;

    private Yuv420pTexture mYuv420pTexture;
    private VR.IYuv420pProvider mYuv420pProvider;
    // save last frame data
    private Yuv420Data lastYuv = null;
    private Fps mFps = new Fps();

    /**
     * The program may be null; onSurfaceCreated then builds it and also creates the texture that
     * onDrawFrame relies on.
     */
    public VRRender(Context context, Object3D object3D, VRDirector director,
                    GLProgram program) {
        mContext = context;
        mObject3D = object3D;
        mDirector = director;
        mGLProgram = program;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        VRLogger.shared.d("onSurfaceCreated()");
        if (mGLProgram == null) {
            mGLProgram = GLProgram.initProgramInternal(mContext);
        } else if (!GLES20.glIsProgram(mGLProgram.getProgram())) {
            VRLogger.shared.d("GLProgram is invalid, reCreate...");
            mGLProgram.reCreateProgram(mContext);
            mYuv420pTexture = new Yuv420pTexture();
        }
        if(mYuv420pTexture == null){
            mYuv420pTexture = new Yuv420pTexture();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        mGLProgram.use();
        VRLogger.shared.d("onDrawFrame mGLProgram error: " + GLES20.glGetError());
        mDirector.beforeShot();
        mDirector.shot(mGLProgram);
        // With no provider set, no image is drawn, but the program, the director and the fps
        // counter still run each frame.
        if(mYuv420pProvider != null) {
            Yuv420Data yuv420Data = mYuv420pProvider.getYuvFrame();
            if(yuv420Data != null){
                if(lastYuv != null){
                    lastYuv.getYuvBuffer().clear();//reset last frame buffer
                }
                lastYuv = yuv420Data;
            }else {
                yuv420Data = lastYuv;
            }
            if(yuv420Data != null) {
                mYuv420pTexture.drawTexture(yuv420Data);
                mGLProgram.uniformYUV();
                mObject3D.uploadVerticesBufferIfNeed(mGLProgram, 0);
                mObject3D.uploadTexCoordinateBufferIfNeed(mGLProgram, 0);
                mObject3D.draw();
            }
        }
        mFps.step();
    }

    public void deleteProgram() {
        if (mGLProgram != null) {
            mGLProgram.deleteProgram();
        }
    }

    public void setYuvDataProvider(VR.IYuv420pProvider provider){
        this.mYuv420pProvider = provider;
    }

}
