/*
 * Builds a textured sphere of triangles once, in direct native-order buffers that GL reads from
 * client memory. Callers call the two upload methods to attach the position and texture-coordinate
 * streams to a program's attributes, then call draw, which issues one indexed triangle draw.
 */
package com.garvera.vrlib.objects;

import android.opengl.GLES20;

import com.garvera.vrlib.GLProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A sphere seen from the inside, with the picture mapped over it (u around, v from top to bottom).
 * The buffers are built once; the upload methods point the program's attributes at them for the
 * given eye index (one shared set here).
 */
public class Object3D {
    private final FloatBuffer vertices;
    private final FloatBuffer texCoordinates;
    private final ShortBuffer indices;
    private final int indexCount;

    public Object3D() {
        // Defaults are radius 18, 64 sectors around and 32 rings from pole to pole.
        this(18f, 64, 32);
    }

    public Object3D(float radius, int sectors, int rings) {
        // Vertices form a grid of (rings+1) by (sectors+1). The seam column and both pole rows are
        // repeated so that texture coordinates can run the full range 0 to 1. With the defaults
        // that is 33*65 = 2145 vertices.
        float[] v = new float[(rings + 1) * (sectors + 1) * 3];
        float[] t = new float[(rings + 1) * (sectors + 1) * 2];
        for (int r = 0, i = 0; r <= rings; r++) {
            double theta = Math.PI * r / rings;
            for (int s = 0; s <= sectors; s++, i++) {
                double phi = 2 * Math.PI * s / sectors;
                // theta runs from 0 to pi, from the top (y = radius) to the bottom, and phi runs
                // from 0 to 2pi around the sphere. At s=0 the point lies on -z, the direction the
                // VRDirector camera faces.
                v[i * 3] = (float) (radius * Math.sin(theta) * Math.sin(phi));
                v[i * 3 + 1] = (float) (radius * Math.cos(theta));
                v[i * 3 + 2] = (float) (-radius * Math.sin(theta) * Math.cos(phi));
                t[i * 2] = (float) s / sectors;
                t[i * 2 + 1] = (float) r / rings;
            }
        }
        // Each grid cell gets two triangles of 3 indices each. a is the cell's top-left vertex and
        // b is the one below it. Indices are read as unsigned 16-bit, so the grid must stay within
        // 65536 vertices; the default 2145 does.
        short[] x = new short[rings * sectors * 6];
        int k = 0;
        for (int r = 0; r < rings; r++) {
            for (int s = 0; s < sectors; s++) {
                short a = (short) (r * (sectors + 1) + s), b = (short) (a + sectors + 1);
                x[k++] = a; x[k++] = b; x[k++] = (short) (a + 1);
                x[k++] = (short) (a + 1); x[k++] = b; x[k++] = (short) (b + 1);
            }
        }
        vertices = floats(v);
        texCoordinates = floats(t);
        indices = ByteBuffer.allocateDirect(x.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer().put(x);
        // Rewound because put leaves the position at the end, and GL reads client buffers from the
        // current position.
        indices.position(0);
        indexCount = x.length;
    }

    private static FloatBuffer floats(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(data);
        buffer.position(0);
        return buffer;
    }

    public void uploadVerticesBufferIfNeed(GLProgram program, int index) {
        // Stride 0 means tightly packed data: 3 floats per position here, and 2 per texture
        // coordinate in the method below.
        GLES20.glVertexAttribPointer(program.getPositionHandle(), 3, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(program.getPositionHandle());
    }

    public void uploadTexCoordinateBufferIfNeed(GLProgram program, int index) {
        GLES20.glVertexAttribPointer(program.getTexCoordinateHandle(), 2, GLES20.GL_FLOAT, false, 0, texCoordinates);
        GLES20.glEnableVertexAttribArray(program.getTexCoordinateHandle());
    }

    public void draw() {
        // Draws every index in one call; with the defaults that is 32*64*6 = 12288 indices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indices);
    }
}
