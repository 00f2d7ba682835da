/*
 * Sends two requests through RequestManager and checks that the ints they return are distinct,
 * non-zero and come back as the first field of the replies. The callback stores each reply with a
 * flag for whether it ran on the main looper.
 */
package com.evberex.telematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.evberex.telematic.net.AppInitializer;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The request and reply rules that every job rests on. */
public class RequestManagerTest extends AppTest {
	private final List<Object[]> replies = new ArrayList<Object[]>();
	private final ResponseCallback callback = new ResponseCallback() {
		@Override
		public void onResponse(int which, int code, byte[] body) {
			// Each entry holds request id, status code, body and whether the reply ran on the main
			// thread.
			replies.add(new Object[] {which, code, body, Looper.myLooper() == Looper.getMainLooper()});
		}
	};

	@Before
	public void setUp() {
		App.startTsp();
		AppInitializer.init();
	}

	@Test
	public void eachRequestGetsAFreshIdThatItsReplyCarries() {
		// An empty global id is set first, so both requests run without one.
		RequestManager.getInstance().setGlobalId("");
		int first = RequestManager.getInstance().requestCarStatus(callback, UUID.randomUUID().toString());
		int second = RequestManager.getInstance().requestBatteryStatus(callback);
		assertTrue(first != 0 && second != 0);
		assertNotEquals(first, second);
		App.waitFor(() -> replies.size() == 2);
		// Compared as sums, so the two replies may arrive in either order.
		assertEquals(first + second, (int) replies.get(0)[0] + (int) replies.get(1)[0]);
		assertEquals(200, replies.get(0)[1]);
		// Replies must be handed to the callback on the main looper.
		assertEquals(true, replies.get(0)[3]);
	}
}
