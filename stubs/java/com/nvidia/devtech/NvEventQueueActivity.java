// Stand-in for NVIDIA's native-event activity, the host of the game's native engine (not served, not
// rebuilt). It loads the engine's stand-in library (stubs/native/engine.c) and reports the window's size.
package com.nvidia.devtech;

import android.app.Activity;

public class NvEventQueueActivity extends Activity
{
	static
	{
		System.loadLibrary("engine");
	}

	public int getSurfaceWidth()
	{
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getSurfaceHeight()
	{
		return getResources().getDisplayMetrics().heightPixels;
	}
}
