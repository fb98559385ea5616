package com.yd.kj.ebuy_u;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stand-in server on the port the app's setting names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start(Integer.getInteger("ebuy.port", 18080));
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	/**
	 * Runs the main looper until the condition holds (background tasks post their ends to it). The
	 * looper's clock moves with the real one, so the app's timers race real server calls as on a phone.
	 */
	protected static void waitFor(BooleanSupplier done) {
		long start = System.currentTimeMillis(), last = start;
		while (!done.getAsBoolean()) {
			if (last - start > 30000)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
			last = now;
		}
	}

	/** The tab's page stands where the tab pager is scrolled, so it is what shows. */
	protected static void assertTabShown(FragmentActivity a, int item) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.findViewById(R.id.viewpager).getScrollX(),
				a.getSupportFragmentManager().findFragmentByTag("LazyShowTab" + item).getView().getLeft());
	}
}
