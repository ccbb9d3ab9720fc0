package com.lannotro.ftt;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view's renderer: the engine draws each frame; this tells it the surface size.
 */
public class FTTGLRender implements GLSurfaceView.Renderer
{
    public void onSurfaceCreated( GL10 gl, EGLConfig config )
    {
    }

    public void onSurfaceChanged( GL10 gl, int width, int height )
    {
        // Landscape: the longer side is the width.
        FTTJNI.SetScreen( Math.max( width, height ), Math.min( width, height ) );
    }

    public void onDrawFrame( GL10 gl )
    {
        FTTJNI.step();
    }
}
