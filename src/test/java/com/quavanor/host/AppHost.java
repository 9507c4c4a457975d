package com.quavanor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.quavanor.assistant.MainActivity;
import com.quavanor.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * The app's host here: Robolectric plays Android (tests run with AppRunner, which points the app
 * at the replacement server). It launches activities as Android would (the launcher intent, and each intent the app starts), and runs the main
 * looper while the app waits for the network.
 */
public class AppHost {
	public static final StubServer server = AppRunner.server;

	/** The intent the launcher sends: MAIN/LAUNCHER of this package, resolved through the manifest. */
	public static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// get(0) throws IndexOutOfBoundsException when the manifest has no launcher activity. When
		// there are several, the first one the package manager lists is used.
		ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
		// NEW_TASK is added because the launcher starts the app in a task of its own.
		return intent.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** Starts the activity an intent names, as Android would: created, started, resumed, focused unless it finished at once. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The intent must name a component; a null component throws NullPointerException.
			// launcherIntent and nextStarted fill it in.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			// An activity that calls finish while it is being created (a splash or a guard) is not
			// given focus.
			if (!c.get().isFinishing())
				c.visible().windowFocusChanged(true);
			// Runs what the lifecycle posted to the main looper before the caller looks at the
			// activity.
			idle();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next intent the app started, with its component resolved through the manifest; null when none. */
	public static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = shadowOf(app).getNextStartedActivity();
		// Explicit intents keep their component. Implicit ones are resolved here so start and
		// started can read a class name. An intent that no activity resolves stays without a
		// component.
		if (next != null && next.getComponent() == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
			if (info != null)
				next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		return next;
	}

	/** Starts the next activity the app asked for, failing when it asked for none. */
	public static <T extends Activity> T follow() {
		Intent next = nextStarted();
		if (next == null)
			throw new AssertionError("the app started no activity");
		return start(next);
	}

	/** The next intent the app started, which must be for an activity of the expected class. */
	public static Intent started(Class<?> expected) {
		Intent next = nextStarted();
		if (next == null)
			throw new AssertionError("the app started no activity, expected " + expected.getSimpleName());
		if (!expected.getName().equals(next.getComponent().getClassName()))
			throw new AssertionError("expected " + expected.getName() + " to start, not " + next.getComponent().getClassName());
		return next;
	}

	/** Starts the next activity the app asked for, which must be of the expected class. */
	public static <T extends Activity> T follow(Class<T> expected) {
		return start(started(expected));
	}

	/** Forgets the activities the app started so far. */
	public static void drain() {
		// Each call takes one intent off the queue, so the loop stops once the queue is empty.
		while (nextStarted() != null) {
		}
	}

	/** Hands a finished activity's result back to the one that started it for a result. */
	public static void answer(Activity caller, Activity finished) {
		// A result is only handed back from a finishing activity; an activity that has not
		// finished fails the test.
		if (!finished.isFinishing())
			throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
		// The result is matched to the caller's request by the intent the finished activity was
		// started with.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/** Starts the app from the launcher, through the splash, to the MainActivity it starts. */
	public static MainActivity launch() {
		Activity welcome = start(launcherIntent());
		// Each check moves looper time on 100 ms so the splash's delayed posts come due. waitFor
		// also lets real time pass for network threads.
		waitFor(() -> {
			advance(100);
			return welcome.isFinishing();
		});
		return follow(MainActivity.class);
	}

	/**
	 * Runs only what is due now; delayed posts wait for advance.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, letting real time pass, until the condition holds or 10 s are gone. */
	public static void waitFor(BooleanSupplier condition) {
		// The 10 s limit is wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			// The condition is tested before the deadline, so a condition that holds after the
			// last idle still passes.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				// The short sleep lets background threads finish and post to the main looper.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets ms of looper time pass (animations, delayed posts). */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}
}
