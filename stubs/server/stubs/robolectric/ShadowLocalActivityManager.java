package stubs.robolectric;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * STAND-IN for the host: Robolectric's ActivityThread can't launch embedded activities, so the real
 * LocalActivityManager (used by ActivityGroup, e.g. the app's tabs) fails under it. This shadow does the same job
 * with Robolectric's activity controllers: each embedded activity gets its parent, runs through its lifecycle with
 * the group's, and hands back its window for the group to show. Registered in robolectric.properties.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	private Activity parent;
	private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
	private String currentId;
	private boolean resumed;
	private final Set<String> running = new HashSet<>();

	/**
	 * The singleMode argument is ignored, unlike Android's LocalActivityManager, which uses it to
	 * keep at most one embedded activity resumed.
	 */
	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> c = activities.get(id);
		// Intent flags are not read, unlike Android, where FLAG_ACTIVITY_SINGLE_TOP and
		// FLAG_ACTIVITY_CLEAR_TOP decide whether an activity with an equal intent is reused or
		// restarted.
		if (c != null && !c.getIntent().filterEquals(intent)) {
			destroyActivity(id, true);
			c = null;
		}
		if (currentId != null && !currentId.equals(id)) {
			pause(currentId);
		}
		if (c == null) {
			Class<? extends Activity> cls;
			try {
				cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			c = Robolectric.buildActivity(cls, intent);
			ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent);
			shadowOf(c.get()).setParent(parent); // Robolectric's getParent() reads its shadow
			ReflectionHelpers.setField(Activity.class, c.get(), "mEmbeddedID", id);
			activities.put(id, c);
			c.create().start().postCreate(null);
		}
		currentId = id;
		if (resumed) {
			resume(id);
		}
		return c.get().getWindow();
	}

	private void resume(String id) {
		if (running.add(id)) {
			activities.get(id).resume();
		}
	}

	private void pause(String id) {
		if (running.remove(id)) {
			activities.get(id).pause();
		}
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		ActivityController<? extends Activity> c = activities.get(id);
		if (c == null) {
			return null;
		}
		pause(id);
		activities.remove(id);
		c.stop().destroy();
		if (id.equals(currentId)) {
			currentId = null;
		}
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : activities.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = activities.get(id);
		return c == null ? null : c.get();
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	/**
	 * Always null, and dispatchCreate ignores its bundle, unlike Android, which saves and restores
	 * the embedded activities' states.
	 */
	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (currentId != null) {
			resume(currentId);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		resumed = false;
		if (currentId != null) {
			pause(currentId);
		}
	}

	/**
	 * Does nothing, unlike Android, which stops the embedded activities here.
	 */
	@Implementation
	protected void dispatchStop() {
	}

	@Implementation
	protected HashMap<String, Object> dispatchRetainNonConfigurationInstance() {
		return null;
	}

	@Implementation
	protected void removeAllActivities() {
		dispatchDestroy(true);
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (String id : activities.keySet().toArray(new String[0])) {
			destroyActivity(id, finishing);
		}
	}
}
