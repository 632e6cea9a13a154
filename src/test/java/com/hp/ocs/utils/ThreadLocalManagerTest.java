/*
 * Checks that each thread sees its own key map: the second thread finds no value for k, its own
 * put leaves the main thread's value in place, and remove returns that value.
 */
package com.hp.ocs.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class ThreadLocalManagerTest {

	@Test
	public void oneMapPerThread() throws Exception {
		final ThreadLocalManager t = ThreadLocalManager.getInstance();
		assertNull(t.put("k", "main"));
		final Object[] seen = new Object[2];
		Thread other = new Thread() {
			public void run() {
				seen[0] = t.get("k");
				t.put("k", "other");
				seen[1] = t.get("k");
			}
		};
		other.start();
		other.join();
		assertNull(seen[0]);
		assertEquals("other", seen[1]);
		assertEquals("main", t.get("k"));
		assertEquals("main", t.remove("k"));
		assertNull(t.get("k"));
	}
}
