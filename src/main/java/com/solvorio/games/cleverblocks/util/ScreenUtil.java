/*
 * Caches the display metrics of the Context passed to init and provides the screen density. It is
 * used as a singleton that must be initialised before density is read.
 */
package com.solvorio.games.cleverblocks.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
	@SuppressWarnings("unused")
	private static final String TAG = "ScreenUtil";

	private static ScreenUtil instance;
	
	private Context context;
	
	private DisplayMetrics dm;
	
	private ScreenUtil() {
		
	}
	
	public static ScreenUtil getInstance() {
		if (instance == null)
			instance = new ScreenUtil();
		return instance;
	}
	
	public void init(Context context) {
		this.context = context;
		
		// The density is read from this cached object later, so it reflects the display at the
		// time init was called.
		dm = context.getResources().getDisplayMetrics();
	}
	
	/**
	 * Requires init(Context) to have been called first.
	 */
	public float density() {
		return dm.density;
	}
}
