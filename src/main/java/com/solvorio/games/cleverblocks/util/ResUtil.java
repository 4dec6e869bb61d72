package com.solvorio.games.cleverblocks.util;

import com.solvorio.games.cleverblocks.R;

public class ResUtil {

	/**
	 * The id of the "res/xml" resource with this file name, such as R.xml.beginner_1 for
	 * "beginner_1". An unknown name gives 0, which no resource has.
	 */
	public static int getXmlResId(String name) {
		try {
			// Looks up the public static field of the generated R.xml class by name. The field is
			// static, so getInt takes null.
			return R.xml.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
