/*
 * Creates the GLES context for the config that FTTConfigChooser selected. It asks for ES3 when the
 * chooser picked an ES3 config and falls back to ES2 if that fails and the ES2 option is
 * available, updating FTTGraphicsOptions as it does. It records the version of the context it
 * created in a static field that GetGLESVersion returns.
 */
package com.lannotro.ftt;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class FTTContextFactory implements GLSurfaceView.EGLContextFactory 
{
	private static final int EGL_CONTEXT_CLIENT_VERSION = 12440;
	private static final int EGL_SUCCESS = 12288;
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private static final int EGL_OPENGL_ES3_BIT = 0x00000040;
	
	/**
	 * Stays 0 until createContext has run at least once.
	 */
	static int openGLESContextVersion = 0;
	
	public static int GetGLESVersion()		{ return openGLESContextVersion; }
	
	/**
	 * Packs the major version into the high 16 bits and the minor version into the low bits, so
	 * (3, 0) gives 196608 and (2, 0) gives 131072.
	 */
	public static void SetOpenGLESVersion(int aiMajorVersion, int aiMinorVersion)
	{
		openGLESContextVersion = ((aiMajorVersion << 16) | aiMinorVersion);
	}	
	
    /**
     * Depends on FTTConfigChooser.chooseConfig having run first, since ChoseGLES3Config reports
     * that call's decision.
     */
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) 
    {
    	 int[] gles3contextAttrs = 
         { 
        	 EGL_CONTEXT_CLIENT_VERSION, 3,
        	 EGL10.EGL_NONE 
         };
    	 
    	 int[] gles2contextAttrs = 
         { 
        	 EGL_CONTEXT_CLIENT_VERSION, 2,
        	 EGL10.EGL_NONE 
         };
        
    	EGLContext context = null;
    	
        // if we chose the gles3 config, attempt to create gles3 context
        if (FTTConfigChooser.ChoseGLES3Config())
        {
        	context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, gles3contextAttrs);
        	// Set before the success check; the ES2 fallback overwrites it.
        	SetOpenGLESVersion(3, 0);
        	
        	// check if we were successful
        	if (egl.eglGetError() != EGL_SUCCESS)
        	{
        		// if the opengles 2.0 option is available, fall back to opengles 2.0
        		if (FTTGraphicsOptions.GetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_GLES2))
        		{
        			// The automatic API choice changes only while Vulkan is unavailable, but ES3
        			// is marked unavailable in either case.
        			if (!FTTGraphicsOptions.GetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_VULKAN))
        			{
        				FTTGraphicsOptions.SetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_AUTO, FTTGraphicsOptions.API_SETTING_GLES2);
        			}
        			
        			FTTGraphicsOptions.SetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_GLES3, false);        			
            		// The failed ES3 context is destroyed before the ES2 attempt.
            		egl.eglDestroyContext(display, context);
                    context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, gles2contextAttrs);
                    SetOpenGLESVersion(2, 0);
        		}
        		// otherwise there is nothing to fall back to, so throw an exception
        		else
        		{
        			throw new IllegalArgumentException("gles3 context failed");
        		}
            }
        }
        // create an opengles2 context
        else
        {
        	// ES2 path, taken whenever the chooser did not pick an ES3 config.
        	context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, gles2contextAttrs);
        	SetOpenGLESVersion(2, 0);
        }
        
        return context;
    }

    public void destroyContext(EGL10 egl, EGLDisplay display,
            EGLContext context) 
    {
        egl.eglDestroyContext(display, context);
    }
    
    
}
