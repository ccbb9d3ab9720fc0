package com.lannotro.ftt;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL surface the engine renders into (OpenGL ES 2 or 3, chosen by FTTConfigChooser).
 */
public class FTTSurfaceView extends GLSurfaceView
{
    public FTTSurfaceView( Context context )
    {
        super( context );
    }
}
