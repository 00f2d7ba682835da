/*
 * Every subclass runs under RobolectricTestRunner, and its @After hook calls App.closeAll.
 */
package com.evberex.telematic;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tests run the app under Robolectric; each ends the activities it started. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@After
	public void closeApp() {
		App.closeAll();
	}
}
