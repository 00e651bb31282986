package com.garvera.vrlib;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.View;

/**
 * The camera at the centre of the sphere, looking forward with a 70 degree field of view over the
 * view's aspect ratio.
 */
public class VRDirector {
    private final View view;
    private final float[] projection = new float[16];
    private final float[] camera = new float[16];
    private final float[] mvp = new float[16];

    public VRDirector(View view) {
        this.view = view;
        Matrix.setLookAtM(camera, 0, 0f, 0f, 0f, 0f, 0f, -1f, 0f, 1f, 0f);
    }

    public void beforeShot() {
        float aspect = view.getHeight() > 0 ? (float) view.getWidth() / view.getHeight() : 1f;
        Matrix.perspectiveM(projection, 0, 70f, aspect, 0.1f, 500f);
        Matrix.multiplyMM(mvp, 0, projection, 0, camera, 0);
    }

    public void shot(GLProgram program) {
        GLES20.glUniformMatrix4fv(program.getMVPMatrixHandle(), 1, false, mvp, 0);
    }
}
