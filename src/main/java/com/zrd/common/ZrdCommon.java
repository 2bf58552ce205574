/*
 * Thin logging wrapper: messages go to the Android log under tag ZRD only when the level is at
 * least 1, so with the default of 0 nothing is written.
 */
package com.zrd.common;

import android.util.Log;

public class ZrdCommon {
	public static class ZrdLog {
		private static int m_level = 0;

		public static void SetLevel(int level)
		{
			m_level = level;
		}

		public static void Log(String msg)
		{
			if (m_level >= 1)
				Log.i("ZRD", msg);
		}

		public static void Log(String title, String msg)
		{
			Log(title + msg);
		}
	}
}
