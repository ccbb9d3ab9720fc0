/*
 * Sends simulated platform events through the MainActivity shell and checks the calls that reach
 * the Engine log: touches, back, menu, focus, a native dialog button, accelerometer readings and
 * surface changes. It also counts unfinished boots through FTTBootManager, where a fourth start
 * blocks Vulkan and a fifth hands over to SafeModeActivity. Root detection reads the build tags,
 * and the GL and Vulkan surface callbacks report screen size, frames and surface ownership.
 */
package com.lannotro.dls3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.lannotro.ftt.FTTBootManager;
import com.lannotro.ftt.FTTGLRender;
import com.lannotro.ftt.FTTMainActivity;
import com.lannotro.ftt.FTTRootUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShellTest
{
	@Test
	public void touchesBackAndMenuReachTheEngine()
	{
		MainActivity a = GameHost.start().get();

		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 10; coords[0].y = 20; coords[1].x = 30; coords[1].y = 40;
		// A two-pointer move event, with the arguments in obtain's order (times, action, count,
		// properties, coordinates, then zeroed state, unit precision and zeroed flags); each
		// pointer is logged as AddTouch(x, y, action, id), 2 being ACTION_MOVE.
		assertTrue(a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
		assertTrue(GameHost.engineWasTold("AddTouch(10, 20, 2, 0)"));
		assertTrue(GameHost.engineWasTold("AddTouch(30, 40, 2, 1)"));

		// Pointer up of the second pointer: only that pointer goes to the engine.
		int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		assertTrue(a.onTouchEvent(MotionEvent.obtain(0, 0, pointerUp, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
		// 6 is the masked ACTION_POINTER_UP, and it is sent only for the pointer that lifted.
		assertTrue(GameHost.engineWasTold("AddTouch(30, 40, 6, 1)"));
		assertFalse(GameHost.engineWasTold("AddTouch(10, 20, 6, 0)"));

		a.onBackPressed();
		assertTrue(GameHost.engineWasTold("backButtonPressed()"));
		// The menu key is consumed rather than passed on to the system.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));

		a.onWindowFocusChanged(false);
		assertTrue(GameHost.engineWasTold("appResignActive()"));
		a.onWindowFocusChanged(true);
		assertTrue(GameHost.engineWasTold("appBecomeActive()"));
		// Regaining focus re-applies immersive sticky mode.
		assertTrue((a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
	}

	@Test
	public void fourthUnfinishedBootBlocksVulkanAndFifthOpensSafeMode()
	{
		// Each start is counted as a boot that has not finished; only the fourth is expected to
		// block Vulkan.
		for (int boot = 1; boot <= 4; boot++)
		{
			MainActivity a = GameHost.start().get();
			assertNull(shadowOf(a).getNextStartedActivity());
			assertEquals(boot == 4, FTTBootManager.PreventVulkan());
		}

		// Android runs no more of an activity that finishes in onCreate.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals(SafeModeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The static flag set by the fifth boot is cleared so it cannot send later starts into
		// safe mode.
		FTTMainActivity.ms_bEnterSafeMode = false;
	}

	@Test
	public void nativeDialogButtonReachesTheEngine()
	{
		GameHost.start();
		((NativeDialog) FTTMainActivity.GetNativeDialog()).ShowNativeDialog("Terms", "Read these", "Accept", "Decline", "Later");
		// The dialog is shown through work posted to the UI thread, so idling is needed before it
		// can be found.
		GameHost.idle();

		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.TOSbutton2).performClick();
		assertTrue(GameHost.engineWasTold("NativeDialogButton(2)"));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void sensorEventReachesWorldOriUpdated()
	{
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before start so that the activity registers its listener on it; the
		// first listener is that one.
		shadowOf(sm).addSensor(accelerometer);
		GameHost.start();

		SensorEventListener listener = shadowOf(sm).getListeners().get(0);
		listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 1, 2, 3 }).build());
		assertTrue(GameHost.engineWasTold("worldOriUpdated(1, 0, 0, 0, 0, 0, 0, 1, 2)"));
	}

	@Test
	public void testKeysBuildCountsAsRooted()
	{
		MainActivity a = GameHost.start().get();
		// The tags are set before Initialise, which is where they are read.
		ShadowBuild.setTags("test-keys");
		FTTRootUtil.Initialise(a);
		assertTrue(FTTRootUtil.DeviceRooted());
	}

	@Test
	public void surfacesTellTheEngineSizeFramesAndTheVulkanSurface()
	{
		MainActivity a = GameHost.start().get();
		FTTGLRender render = new FTTGLRender();
		// Width 1080 and height 2340 are expected to reach the engine as SetScreen(2340, 1080).
		render.onSurfaceChanged(null, 1080, 2340);
		assertTrue(GameHost.engineWasTold("SetScreen(2340, 1080)"));
		render.onDrawFrame(null);
		assertTrue(GameHost.engineWasTold("step()"));

		VkSurfaceView vk = new VkSurfaceView(a);
		SurfaceHolder holder = vk.getHolder();
		vk.surfaceCreated(holder);
		assertTrue(GameHost.engineWasTold("onVulkanSurfaceAcquired("));
		// A change to 1080 × 2400 is expected to log SetScreen(0, 0) as well as SetScreen(2400,
		// 1080).
		vk.surfaceChanged(holder, 0, 1080, 2400);
		assertTrue(GameHost.engineWasTold("SetScreen(0, 0)"));
		assertTrue(GameHost.engineWasTold("SetScreen(2400, 1080)"));
		vk.surfaceDestroyed(holder);
		assertTrue(GameHost.engineWasTold("onVulkanSurfaceLost()"));
	}
}
