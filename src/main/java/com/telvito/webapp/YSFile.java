/*
 * Returns external-storage-root/package-name/name as a string; nothing is created or checked.
 */
package com.telvito.webapp;

import android.content.Context;
import android.os.Environment;

public class YSFile {
	public static String FileFullPath_InSDCard(Context ct, String name)
	{
		return Environment.getExternalStorageDirectory().getPath() + "/" + ct.getPackageName() + "/" + name;
	}
}
