/*
 * Picks the EGL config for a GLSurfaceView. It first counts OpenGL ES 3 configs (API 21 and up
 * only), records in FTTGraphicsOptions whether ES3 is available and which API is picked
 * automatically, and decides between ES3 and ES2. It then fetches every config that matches the
 * chosen spec and keeps the one with the lowest penalty score. The result is kept in the static
 * mChoseGLES3Config, which FTTContextFactory reads when it later creates the context for this
 * config.
 */
package com.lannotro.ftt;

import android.opengl.GLSurfaceView;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class FTTConfigChooser implements GLSurfaceView.EGLConfigChooser 
{
	private static final int EGL_OPENGL_ES2_BIT = 4;
	/**
	 * Used as the EGL_RENDERABLE_TYPE value in mConfigSpec3.
	 */
	private static final int EGL_OPENGL_ES3_BIT = 0x00000040;
	
	/**
	 * One-element output buffer that every findConfigAttrib call reuses.
	 */
	private int[] mValue = new int[1];
	/**
	 * Static so that FTTContextFactory can read the decision made by the last chooseConfig call.
	 */
	private static boolean mChoseGLES3Config = false;
	
	public static boolean ChoseGLES3Config()
	{
		return mChoseGLES3Config;
	}
	
	// Subclasses can adjust these values:
    protected int[] mConfigSpec2 = 
    { 
        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
        EGL10.EGL_RED_SIZE, 4,
        EGL10.EGL_GREEN_SIZE, 4,
        EGL10.EGL_BLUE_SIZE, 4,
        EGL10.EGL_ALPHA_SIZE, 0,
        EGL10.EGL_DEPTH_SIZE, 16,
        EGL10.EGL_STENCIL_SIZE, 0,
        EGL10.EGL_NONE 
    };
    
    /**
     * Attribute/value pairs ending in EGL_NONE; the sizes are minimums, and scoring then picks
     * among the configs that match.
     */
    protected int[] mConfigSpec3 = 
    { 
        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES3_BIT,
        EGL10.EGL_RED_SIZE, 4,
        EGL10.EGL_GREEN_SIZE, 4,
        EGL10.EGL_BLUE_SIZE, 4,
        EGL10.EGL_ALPHA_SIZE, 0,
        EGL10.EGL_DEPTH_SIZE, 16,
        EGL10.EGL_STENCIL_SIZE, 0,
        EGL10.EGL_NONE 
    };
    
    /**
     * Throws IllegalArgumentException when no usable config exists, rather than returning null.
     */
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

    	// mChoseGLES3Config decides which config spec is used further down
    	mChoseGLES3Config = false;
    	
    	EGLConfig result = null;

        int[] num_config = new int[1];
        // Passing null for the config array only counts the matches into num_config; on the ES3
        // path that count is what sizes the array further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && egl.eglChooseConfig(display, mConfigSpec3, null, 0,
                num_config) && num_config[0] > 0)
        {
        	// an OpenGLES 3.0 config exists, so make the OpenGLES 3.0 option available
        	FTTGraphicsOptions.SetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_GLES3, true);
        	
        	// The detected API is overwritten only while Vulkan is unavailable.
        	if (!FTTGraphicsOptions.GetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_VULKAN))
        	{
        		FTTGraphicsOptions.SetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_AUTO, FTTGraphicsOptions.API_SETTING_GLES3);
        	}
        	
        	// use the OpenGLES 3.0 config unless the graphics option selects OpenGLES 2.0
        	mChoseGLES3Config = (FTTGraphicsOptions.GetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_USER) != FTTGraphicsOptions.API_SETTING_GLES2);
        }
        // Otherwise, disable opengl es 3.0 options
        else
        {
        	// While Vulkan is available the API options are left as they are; otherwise ES3 is
        	// marked unavailable and the automatic choice falls back to ES2.
        	if (!FTTGraphicsOptions.GetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_VULKAN))
        	{
        		FTTGraphicsOptions.SetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_GLES3, false);
        		FTTGraphicsOptions.SetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_AUTO, FTTGraphicsOptions.API_SETTING_GLES2);
        	}
        }
        
        if (!mChoseGLES3Config)
        {
        	// On the ES2 path, num_config is refilled with the ES2 count, so the array built below
        	// matches whichever spec is used; the method fails if ES2 is disabled or nothing
        	// matches.
        	if (!FTTGraphicsOptions.GetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_GLES2) ||
                !egl.eglChooseConfig(display, mConfigSpec2, null, 0,
                    num_config) ||
                    num_config[0] == 0) 
        	{
            	throw new IllegalArgumentException("eglChooseConfig failed");
            }
        }

        // Holds the count from whichever spec was queried last, which is the spec passed to the
        // fetch below.
        int numConfigs = num_config[0];

        EGLConfig[] configs2 = new EGLConfig[numConfigs];
        if (!egl.eglChooseConfig(display, mChoseGLES3Config ? mConfigSpec3 : mConfigSpec2, configs2, numConfigs,
                num_config)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }
        result = chooseConfig(egl, display, configs2);
        if (result == null) {
            throw new IllegalArgumentException("No config chosen");
        }
        return result;
    }
    
    /**
     * Each channel scores 0 at its best size, the plain difference when it is above best but
     * within 8 (32 for depth), and ten times the difference otherwise. For example, a config with
     * r5 g6 b5 a0 d24 s8 scores 0, while r8 g8 b8 a8 d24 s8 scores 3+2+3+8 = 16.
     */
    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
            EGLConfig[] configs) {
    	
    	EGLConfig bestConfig = null;
    	// Any config scoring 10000 or less can win; if every config scores above it, null is
    	// returned and the caller throws. Because the test uses <=, the later config wins a tie.
    	int bestConfigScore = 10000;
    	
        for (EGLConfig config : configs) {
        	
        	int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
            int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
            int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
            int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
        	
        	int score = 0;
        	
        	// sizes a little above the best one cost little, anything else costs more
        	if (b > BEST_BLUE_SIZE && b <= 8)
        	{
        		score += b - BEST_BLUE_SIZE;            		
        	}
        	else if (b != BEST_BLUE_SIZE)
        	{
        		score += 10*Math.abs(b - BEST_BLUE_SIZE);
        	}
        	
        	if (g > BEST_GREEN_SIZE && g <= 8)
        	{
        		score += g - BEST_GREEN_SIZE;        		
        	}
        	else if (g != BEST_GREEN_SIZE)
        	{
        		score += 10*Math.abs(g - BEST_GREEN_SIZE);
        	}
        	
        	if (r > BEST_RED_SIZE && r <= 8)
        	{
        		score += r - BEST_RED_SIZE;            		
        	}
        	else if (r != BEST_RED_SIZE)
        	{
        		score += 10*Math.abs(r - BEST_RED_SIZE);
        	}
        	
        	if (a > BEST_ALPHA_SIZE && a <= 8)
        	{
        		score += a - BEST_ALPHA_SIZE;            		
        	}
        	else if (a != BEST_ALPHA_SIZE)
        	{
        		score += 10*Math.abs(a - BEST_ALPHA_SIZE);
        	}
        	
        	if (d > BEST_DEPTH_SIZE && d <= 32)
        	{
        		score += d - BEST_DEPTH_SIZE;        		
        	}
        	else if (d != BEST_DEPTH_SIZE)
        	{
        		// A depth of exactly 16 costs only 2*8 = 16 instead of 80, so it is preferred over
        		// a missing stencil buffer, which costs 10*8 = 80.
        		if (d == MIN_DEPTH_SIZE)
        		{
        			score += 2*Math.abs(d - BEST_DEPTH_SIZE);
        		}
        		else
        		{
        			score += 10*Math.abs(d - BEST_DEPTH_SIZE);
        		}
        	}
        	
        	if (s > BEST_STENCIL_SIZE && s <= 8)
        	{
        		score += s - BEST_STENCIL_SIZE;
        	}
        	else if (s != BEST_STENCIL_SIZE)
        	{
        		score += 10*Math.abs(s - BEST_STENCIL_SIZE);
        	}
        	
        	// we want the lowest score possible
        	if (score <= bestConfigScore)
        	{
        		bestConfigScore = score;
				bestConfig = config;
			}
        	
        }
        return bestConfig;
    }

    private static final int MIN_DEPTH_SIZE = 16;
    private static final int MIN_STENCIL_SIZE = 0;
    private static final int MIN_RED_SIZE = 4;
    private static final int MIN_GREEN_SIZE = 4;
    private static final int MIN_BLUE_SIZE = 4;
    private static final int MIN_ALPHA_SIZE = 0;    

    /**
     * The target sizes; the score measures each config's distance from these.
     */
    private static final int BEST_DEPTH_SIZE = 24;
    private static final int BEST_STENCIL_SIZE = 8;
    private static final int BEST_RED_SIZE = 5;
    private static final int BEST_GREEN_SIZE = 6;
    private static final int BEST_BLUE_SIZE = 5;
    private static final int BEST_ALPHA_SIZE = 0;    
    
	/**
	 * Returns defaultValue when the query fails; the scorer passes 0 here, so a failed query is
	 * scored as a size of 0.
	 */
	private int findConfigAttrib(EGL10 egl,
            EGLDisplay display,
            EGLConfig config,
            int attribute,
            int defaultValue) {

		if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) 
        {
			return mValue[0];
        }
		
        return defaultValue;
    }
}
