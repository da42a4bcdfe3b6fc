package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.shop.ShopServer;

/**
 * THE START (not a test): starts the shop stub (18080) and the customer-service stubs (18100, 18102) on loopback,
 * then launches the app under Robolectric from its manifest (Application, then the launcher activity) and prints
 * what the first screen shows. Run: stubs/start (mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@BeforeClass
	public static void startServers() throws Exception {
		ShopServer.start(18080);
		System.out.println("shop server: http://127.0.0.1:18080");
		try {
			Class.forName("stubs.cs.CsServers").getMethod("start", int.class, int.class).invoke(null, 18100, 18102);
			System.out.println("customer-service servers: 127.0.0.1:18100 (login/chat), http://127.0.0.1:18102/ (API)");
		} catch (ClassNotFoundException e) {
			// until the sdk-core branch is merged
			System.out.println("customer-service servers: not on this branch yet");
		}
	}

	@Test
	public void start() throws Exception {
		printFirstScreen(System.out);
	}

	/** Launches the manifest's launcher activity and prints the visible texts of its screen (and the guide, if shown). */
	public static void printFirstScreen(PrintStream out) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = launch(intent);
		waitForTasks();
		out.println("== " + main.getClass().getSimpleName() + " ==");
		print(out, main);
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null) {
			Activity shown = launch(next);
			out.println("== shown over it: " + shown.getClass().getSimpleName() + " ==");
			print(out, shown);
		}
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void print(PrintStream out, Activity a) {
		for (String s : visibleTexts(a.getWindow().getDecorView())) {
			out.println("  " + s);
		}
	}

	/** Lets background loading (config, company info) finish for up to 3 s. */
	private static void waitForTasks() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The non-empty texts of the shown views under v, in tree order. */
	public static List<String> visibleTexts(View v) {
		List<String> texts = new ArrayList<String>();
		collect(v, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}
}
