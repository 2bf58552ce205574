/*
 * Stores the running Application statically in onCreate for YSHtml.GetAppContext; getInstance
 * returns null before that.
 */
package com.telvito.webapp;

import android.app.Application;

public class CrashApplication extends Application {
	private static CrashApplication m_instance = null;

	public static CrashApplication getInstance()
	{
		return m_instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		m_instance = this;
	}
}
