/*
 * Checks the graphics settings path end to end: FTTGraphicsOptions storing, saving, clamping and
 * reboot decisions; MainActivity.InitGraphicsAPI choosing a view and falling back from Vulkan;
 * FTTConfigChooser scoring EGL configs; and FTTContextFactory dropping from ES3 to ES2. FakeEgl
 * plays the EGL driver, serving fixed config sizes and recording each context version asked for.
 * The chooser and the factory share static state read back through ChoseGLES3Config,
 * GetGLESVersion and the option tables, so each test starts the activity first and then sets the
 * option entries the code under test reads.
 */
package com.lannotro.dls3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import com.lannotro.ftt.FTTConfigChooser;
import com.lannotro.ftt.FTTContextFactory;
import com.lannotro.ftt.FTTGraphicsOptions;
import com.lannotro.ftt.FTTSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@RunWith(RobolectricTestRunner.class)
public class GraphicsTest
{
	/**
	 * Short aliases for the option index and the user and auto variants, passed as the first two
	 * arguments of Get/SetGraphicsOption.
	 */
	static final int API = FTTGraphicsOptions.GRAPHICS_OPTION_API;
	static final int QUALITY = FTTGraphicsOptions.GRAPHICS_OPTION_QUALITY;
	static final int USER = FTTGraphicsOptions.VARIANT_USER;
	static final int AUTO = FTTGraphicsOptions.VARIANT_AUTO;

	@Test
	public void optionsSaveLoadAndDecideOnReboot() throws Exception
	{
		MainActivity a = GameHost.start().get();
		// The auto quality is set to high first, so that SettingsNeedReboot can compare the
		// requested quality against it.
		FTTGraphicsOptions.SetGraphicsOption(QUALITY, AUTO, FTTGraphicsOptions.QUALITY_SETTING_HIGH);

		// Auto standing for the same quality as before needs no reboot; a new API does.
		FTTGraphicsOptions.ApplySettings(2, FTTGraphicsOptions.QUALITY_SETTING_HIGH, 0);
		assertFalse(FTTGraphicsOptions.SettingsNeedReboot(0, 0, 0));
		assertTrue(FTTGraphicsOptions.SettingsNeedReboot(0, 0, FTTGraphicsOptions.API_SETTING_GLES2));
		assertFalse(FTTGraphicsOptions.SettingsNeedReboot(1, FTTGraphicsOptions.QUALITY_SETTING_HIGH, 0));

		// The user FPS value is overwritten in memory so the reload below can show that
		// ApplySettings(2, HIGH, 0) wrote 2 and HIGH to the file.
		FTTGraphicsOptions.SetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_FPS, USER, 0);
		FTTGraphicsOptions.LoadFile();
		assertEquals(2, FTTGraphicsOptions.GetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_FPS, USER));
		assertEquals(FTTGraphicsOptions.QUALITY_SETTING_HIGH, FTTGraphicsOptions.GetGraphicsOption(QUALITY, USER));

		// Values out of range in the file load as the nearest valid one.
		DataOutputStream file = new DataOutputStream(a.openFileOutput("GraphicsOptions.bin", 0));
		// Four ints are written in place of the saved file. The asserts after LoadFile expect 60
		// FPS, auto quality and Vulkan, which is the clamping the comment above describes.
		file.writeInt(0);
		file.writeInt(9);
		file.writeInt(-2);
		file.writeInt(6);
		file.close();
		FTTGraphicsOptions.LoadFile();
		assertEquals(FTTGraphicsOptions.FPS_SETTING_60FPS, FTTGraphicsOptions.GetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_FPS, USER));
		assertEquals(FTTGraphicsOptions.QUALITY_SETTING_AUTO, FTTGraphicsOptions.GetGraphicsOption(QUALITY, USER));
		assertEquals(FTTGraphicsOptions.API_SETTING_VULKAN, FTTGraphicsOptions.GetGraphicsOption(API, USER));
	}

	@Test
	public void vulkanDeviceFallsBackToGlWhenTheEngineCannotStartVulkan()
	{
		MainActivity a = GameHost.start().get();
		// Both Vulkan features are reported, so the device looks Vulkan-capable to
		// InitGraphicsAPI.
		shadowOf(a.getPackageManager()).setSystemFeature("android.hardware.vulkan.level", true);
		shadowOf(a.getPackageManager()).setSystemFeature("android.hardware.vulkan.version", true);
		FrameLayout frame = new FrameLayout(a);

		// The call returns false and still adds a GL FTTSurfaceView after asking the Engine log's
		// initializeVulkanEarly(). The auto API is expected to stay Vulkan even though GL was used
		// this run.
		assertFalse(a.InitGraphicsAPI(frame, new FrameLayout.LayoutParams(1, 1), true));
		assertTrue(GameHost.engineWasTold("initializeVulkanEarly()"));
		assertTrue(frame.getChildAt(0) instanceof FTTSurfaceView);
		assertEquals(FTTGraphicsOptions.API_SETTING_VULKAN, FTTGraphicsOptions.GetGraphicsOption(API, AUTO));

		// A user choice of GLES keeps the engine's Vulkan start from being tried.
		FTTGraphicsOptions.SetGraphicsOption(API, USER, FTTGraphicsOptions.API_SETTING_GLES3);
		// The log is cleared so the assert below sees only the second InitGraphicsAPI call.
		ShadowLog.clear();
		a.InitGraphicsAPI(new FrameLayout(a), new FrameLayout.LayoutParams(1, 1), true);
		assertFalse(GameHost.engineWasTold("initializeVulkanEarly()"));
	}

	/**
	 * A fake EGL with configs given as {red, green, blue, alpha, depth, stencil}; creating an ES3
	 * context fails when es3Fails is set.
	 */
	static class FakeEgl implements EGL10
	{
		/**
		 * One row per config, in the order {red, green, blue, alpha, depth, stencil}; row i
		 * belongs to mConfigs[i].
		 */
		final int[][] mSizes;
		/**
		 * Each config is a distinct anonymous object, so indexOf in eglGetConfigAttrib finds it by
		 * identity.
		 */
		final EGLConfig[] mConfigs;
		/**
		 * Records the second entry of every attribute list given to eglCreateContext; the tests
		 * read it as the client version requested, for example [3, 2] after a fallback.
		 */
		final List<Integer> mContextVersions = new ArrayList<Integer>();
		/**
		 * When set, eglGetError reports a failure after an ES3 context request.
		 */
		boolean mEs3Fails = false;

		FakeEgl(int[][] sizes)
		{
			mSizes = sizes;
			mConfigs = new EGLConfig[sizes.length];
			for (int i = 0; i < sizes.length; i++)
			{
				mConfigs[i] = new EGLConfig() {};
			}
		}

		/**
		 * The spec is ignored and every config is offered. With a null array this works as the
		 * count query, setting num[0] to the number of configs.
		 */
		public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] configs, int size, int[] num)
		{
			if (configs != null)
			{
				System.arraycopy(mConfigs, 0, configs, 0, mConfigs.length);
			}
			num[0] = mConfigs.length;
			return true;
		}

		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value)
		{
			int[] attribs = { EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE };
			// The config is found by identity. Attributes outside the six listed leave value[0]
			// untouched, and the call still returns true.
			int index = Arrays.asList(mConfigs).indexOf(config);
			for (int a = 0; a < attribs.length; a++)
			{
				if (attribs[a] == attribute)
				{
					value[0] = mSizes[index][a];
				}
			}
			return true;
		}

		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		/**
		 * Always returns null, so success or failure shows only through eglGetError.
		 */
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a)
		{
			mContextVersions.add(a[1]);
			return null;
		}
		/**
		 * The remaining EGL10 methods return a fixed null or false so the class satisfies the
		 * interface.
		 */
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object d) { return null; }
		/**
		 * Gives EGL_BAD_CONFIG only when mEs3Fails is set and the latest context request was
		 * version 3; otherwise gives EGL_SUCCESS.
		 */
		public int eglGetError() { return (mEs3Fails && mContextVersions.get(mContextVersions.size() - 1) == 3) ? EGL_BAD_CONFIG : EGL_SUCCESS; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglWaitNative(int e, Object b) { return false; }
	}

	@Test
	public void configChooserPicksTheBestScoringEs3Config()
	{
		GameHost.start();
		FTTGraphicsOptions.SetOptionAvailability(API, 3, false);
		// Exact 565 with 24-bit depth and stencil beats 8888 without depth, and 16-bit depth.
		FakeEgl egl = new FakeEgl(new int[][] { { 8, 8, 8, 8, 0, 0 }, { 5, 6, 5, 0, 24, 8 }, { 5, 6, 5, 0, 16, 8 } });

		// chooseConfig gets a null display, which FakeEgl never reads. assertSame checks that the
		// chooser returns the very object for row 1.
		assertSame(egl.mConfigs[1], new FTTConfigChooser().chooseConfig(egl, null));
		// ChoseGLES3Config is static and reflects the most recent chooseConfig call; the second
		// choice below relies on that.
		assertTrue(FTTConfigChooser.ChoseGLES3Config());
		assertTrue(FTTGraphicsOptions.GetOptionAvailability(API, 2));
		assertEquals(FTTGraphicsOptions.API_SETTING_GLES3, FTTGraphicsOptions.GetGraphicsOption(API, AUTO));

		// A user choice of GLES2 keeps the ES2 config spec.
		FTTGraphicsOptions.SetGraphicsOption(API, USER, FTTGraphicsOptions.API_SETTING_GLES2);
		FTTGraphicsOptions.SetOptionAvailability(API, 1, true);
		new FTTConfigChooser().chooseConfig(egl, null);
		assertFalse(FTTConfigChooser.ChoseGLES3Config());
	}

	/**
	 * Bound by the eglhost library and called by loadEglHost to register the native EGL and GL
	 * classes.
	 */
	static native void registerEglHost(Class<?> eglImpl, Class<?> glImpl);

	/**
	 * EGL10's constants are set up by the platform's native EGL classes, which the JVM loads
	 * outside Robolectric's sandbox: the host's library gives them an empty native setup.
	 */
	static void loadEglHost() throws Exception
	{
		System.loadLibrary("eglhost");
		// EGL10's own loader is the one outside the sandbox, so the platform classes must be
		// looked up through it.
		ClassLoader outside = EGL10.class.getClassLoader();
		// initialize=false keeps the classes from running their static setup before
		// registerEglHost has given them their native methods.
		registerEglHost(Class.forName("com.google.android.gles_jni.EGLImpl", false, outside),
				Class.forName("com.google.android.gles_jni.GLImpl", false, outside));
	}

	@Test
	public void contextFallsBackFromEs3ToEs2() throws Exception
	{
		// Must run before the context factory touches EGL10.
		loadEglHost();
		GameHost.start();
		FTTGraphicsOptions.SetOptionAvailability(API, 1, true);
		FTTGraphicsOptions.SetOptionAvailability(API, 3, false);
		FakeEgl egl = new FakeEgl(new int[][] { { 5, 6, 5, 0, 24, 8 } });
		// The config comes from the real chooser, so the factory sees the ES3 choice that the
		// chooser recorded.
		EGLConfig config = new FTTConfigChooser().chooseConfig(egl, null);

		egl.mEs3Fails = true;
		new FTTContextFactory().createContext(egl, null, config);
		// ES3 is tried first, then ES2 after eglGetError reports the failure.
		assertEquals(Arrays.asList(3, 2), egl.mContextVersions);
		// 2 << 16 is 131072: major version 2 in the upper 16 bits, minor version 0.
		assertEquals(2 << 16, FTTContextFactory.GetGLESVersion());
		assertFalse(FTTGraphicsOptions.GetOptionAvailability(API, 2));
		assertEquals(FTTGraphicsOptions.API_SETTING_GLES2, FTTGraphicsOptions.GetGraphicsOption(API, AUTO));

		// Without the ES2 option there is nothing to fall back to.
		FTTGraphicsOptions.SetOptionAvailability(API, 1, false);
		try
		{
			new FTTContextFactory().createContext(egl, null, config);
			// This AssertionError is not an IllegalArgumentException, so if createContext returns
			// normally the test fails instead of passing through the catch.
			throw new AssertionError("expected the ES3 failure");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}
}
