/*
 * Hands the Surface to the engine when it is created and tells the engine when it is destroyed. In
 * between, surfaceChanged tells the subclass whether the surface is new since the last change and
 * whether its size differs from the last one reported.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The Vulkan surface: hands its Surface to the engine while it exists and reports a gained
 * surface and size changes to the subclass.
 */
public abstract class FTTVkSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    private boolean mbGainedSurface = false;
    private int miWidth = 0;
    private int miHeight = 0;

    public FTTVkSurfaceView( Context context )
    {
        super( context );
        getHolder().addCallback( this );
    }

    public FTTVkSurfaceView( Context context, AttributeSet attributeSet )
    {
        super( context, attributeSet );
        getHolder().addCallback( this );
    }

    protected abstract void onSurfaceChanged( boolean bGainedSurface, boolean bSizeChanged, int width, int height );

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void surfaceCreated( SurfaceHolder holder )
    {
        FTTJNI.onVulkanSurfaceAcquired( holder.getSurface() );
        mbGainedSurface = true;
    }

    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
    {
        // The stored size starts at 0 by 0, so the first change counts as resized: created at
        // 1920x1080 gives (true, true), a later same-size change gives (false, false), and a
        // recreated surface of the same size gives (true, false).
        boolean bSizeChanged = ( width != miWidth ) || ( height != miHeight );
        miWidth = width;
        miHeight = height;

        onSurfaceChanged( mbGainedSurface, bSizeChanged, width, height );
        mbGainedSurface = false;
    }

    public void surfaceDestroyed( SurfaceHolder holder )
    {
        FTTJNI.onVulkanSurfaceLost();
    }
}
