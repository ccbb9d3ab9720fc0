package com.lannotro.dls3;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.lannotro.ftt.FTTJNI;
import com.lannotro.ftt.FTTVkSurfaceView;

public class VkSurfaceView extends FTTVkSurfaceView
{
	private static final String TAG = "VKSurfaceView";

	public VkSurfaceView(Context context)
	{
		super(context);
	}

	public VkSurfaceView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	@Override
	protected void onSurfaceChanged(boolean bGainedSurface, boolean bSizeChanged, int width, int height)
	{
		// A regained surface is reported as 0,0. The real size follows if bSizeChanged is also set
		// in the same call.
		if (bGainedSurface)
		{
			Log.d(TAG, "Calling FTTJNI.SetScreen because we just gained the surface");
			// Notify native code of the regained surface with a 0,0 size
			FTTJNI.SetScreen(0, 0);
		}

		if (bSizeChanged)
		{
			// Make sure Landscape has the longer side as the width
			Log.d(TAG, "Calling FTTJNI.SetScreen because we just changed size");
			// For example, 1080x2340 is passed as 2340,1080.
			if (height > width)
			{
				FTTJNI.SetScreen(height, width);
			}
			else
			{
				FTTJNI.SetScreen(width, height);
			}
		}
	}
}
