/*
 * Before each test, PendingRequests is cleared, the shared shop stub is started once, shop.url is
 * pointed at it, the app's singletons are nulled, and Application.onCreate runs again. The test
 * then waits until the image prefix has loaded. After each test the singletons are nulled again.
 * waitFor and click drive the main looper by hand, so callbacks posted from background threads run
 * on the test thread.
 */
package cn.ixritia.mmi.online.apk4346;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.Application;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.apk4346.app.TimerManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.shop.ShopServer;
import com.weldazo.sdk.qplus.net.http.command.PendingRequests;

/**
 * Test helper: one shop stub per sandbox on an ephemeral port ("shop.url"); the app's static singletons
 * (AppContext, PropertyManager, TimerManager) reset around each test, then the Application starts again.
 */
public abstract class AppTestSupport {

	/**
	 * Static, so later tests in the same sandbox reuse the running stub.
	 */
	protected static ShopServer server;
	protected Application app;

	@Before
	public void startApp() throws Exception {
		PendingRequests.clear();
		if (server == null) {
			// Port 0 lets the system pick a free port, and url() reports it.
			server = ShopServer.start(0);
		}
		// Set before onCreate, so the app reads the stub's address.
		System.setProperty("shop.url", server.url());
		resetStatics();
		app = (Application) RuntimeEnvironment.getApplication();
		app.onCreate();
		waitFor(() -> PropertyManager.getInstance().getImagePre() != null);
	}

	@After
	public void resetStatics() throws Exception {
		for (Class<?> c : new Class<?>[] { AppContext.class, PropertyManager.class, TimerManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Only fields whose type is the class itself, the singleton instances, are
				// cleared.
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Starts the launcher activity the manifest names. */
	protected Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws if the manifest's launcher is not an Activity.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs every pending main-looper task, so callbacks that other threads have posted run
			// before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so a condition that holds at the last
			// pass still succeeds.
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			// The sleep gives background network threads time to post their results.
			Thread.sleep(20);
		}
	}

	protected static void click(View v) {
		// Idling first finishes pending work before the click, and idling afterwards runs what the
		// click posted.
		shadowOf(Looper.getMainLooper()).idle();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
