/*
 * Keeps the application context in a static field at process start and initializes ChargePrefs
 * with it before any activity runs.
 */
package com.evberex.telematic;

import android.app.Application;
import android.content.Context;

import com.evberex.telematic.session.ChargePrefs;

public class QrApplication extends Application {
	private static Context appContext;
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		ChargePrefs.getInstance().init(appContext);
	}
}
