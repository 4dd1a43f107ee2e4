/*
 * Stands in for a device under Robolectric: the constructor starts the replacement server on the
 * stub data and publishes its address in the app.server system property, and close undoes both.
 * Screens live in a stack of activity controllers with a matching list of the intents that opened
 * them. settle alternates running the main looper with step, which either handles the next intent
 * the app started or removes one finishing screen and hands its result down. The waiting methods
 * poll in real time around settle, because the app's network threads run outside the looper.
 */
package com.nordanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordanor.stub.ReplacementServer;
import com.nordanor.stub.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone the app runs on under Robolectric: starts the replacement server, points the address
 * setting at it, and keeps the app's activities as a phone would: each activity the app starts is
 * created and shown on top, a finished one is taken off and its result handed back to the one below.
 */
public class Phone {
	/**
	 * Tests read and edit its store to shape answers, and can stop it to make requests fail.
	 */
	public final ReplacementServer server;
	/** Intents the app sent outside itself (dialler, installer, SMS, …), oldest first. */
	public final List<Intent> external = new ArrayList<Intent>();
	/**
	 * stack and requests stay index-aligned: requests.get(i) is the intent that created
	 * stack.get(i); open adds to both and step removes from both at the same index.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Intent> requests = new ArrayList<Intent>();

	public Phone() throws Exception {
		// Setting the phone.log system property sends Robolectric's log output to standard out.
		if (System.getProperty("phone.log") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		server = new ReplacementServer(Store.load(new File("stubs/data"))).start(0);
		// The property is set only after start, so it always holds the running server's address.
		System.setProperty("app.server", server.address());
	}

	public void close() {
		server.stop();
		System.clearProperty("app.server");
	}

	/** Opens the app from its launcher entry, as the home screen does. */
	public Activity launch() {
		// The package manager gives the same launcher intent the home screen would use.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity first = open(intent);
		settle();
		return first;
	}

	/** Opens one screen with this intent (its component names the activity). */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T open(Intent intent) {
		try {
			// The intent must name a component; its class is loaded by name, and a class that
			// cannot be found becomes an IllegalStateException.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				// The current top is paused before the new screen is created, in the order a real
				// screen switch uses.
				stack.get(stack.size() - 1).pause();
			}
			// setup() takes the new activity through create, start and resume until it is visible.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			stack.add(controller);
			requests.add(intent);
			return (T) controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T extends Activity> T open(Class<T> cls) {
		return open(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The screen on top, or null when the app has closed every one. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Turns the phone: the screen on top is made anew from its saved state, as after a rotation. */
	public Activity rotate() {
		// Recreation goes through the saved-state path; settle then handles anything the new
		// instance starts.
		stack.get(stack.size() - 1).recreate();
		settle();
		return top();
	}

	/** Lets the app run for a while (its network threads, timers and screen changes). */
	public void run(long millis) {
		// Real time is used so background threads get to work; the loop settles every 10 ms and
		// runs at least once even for 0 ms, and the final settle catches work posted near the end.
		long end = System.currentTimeMillis() + millis;
		do {
			settle();
			sleep(10);
		} while (System.currentTimeMillis() < end);
		settle();
	}

	/** Lets the app run until the condition holds; fails after ten seconds. */
	public void waitFor(String what, BooleanSupplier condition) {
		// The condition is tested before the deadline, so a condition that holds on the last pass
		// still passes; the failure message names the top screen and its texts.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			settle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " on " + describe());
			}
			sleep(10);
		}
	}

	/** Waits until the screen on top is of this class. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitForScreen(Class<T> cls) {
		// isInstance is false for a null top, so waiting also covers the moment when no screen is
		// open.
		waitFor(cls.getSimpleName(), () -> cls.isInstance(top()));
		return (T) top();
	}

	/** Moves the app's clock on (its delayed work runs), then lets it settle. */
	public void later(long millis) {
		// Only the main looper's clock moves: delayed messages due within the span run, but
		// background threads get no extra real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Runs what is due on the main thread and follows the screen changes, until nothing changes. */
	public void settle() {
		boolean changed = true;
		// Each pass runs the looper first, so work posted by a click is done before intents and
		// finishing screens are checked; it stops when a pass changes nothing.
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = step();
		}
	}

	private boolean step() {
		// Handles one change per call, and a started intent comes before any finishing screen.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null) {
			// Only intents whose component is under com.nordanor. are the app's own screens;
			// others, including those with no component, are recorded in external.
			if (next.getComponent() != null && next.getComponent().getClassName().startsWith("com.nordanor.")) {
				if (!clearTop(next)) {
					open(next);
				}
			} else {
				external.add(next);
			}
			return true;
		}
		// Scans from the top down and removes only the first finishing screen found; settle calls
		// again for the rest.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				ActivityController<? extends Activity> done = stack.remove(i);
				Intent request = requests.remove(i);
				// A result goes only to the screen that was directly under a finished top screen.
				if (wasTop && !stack.isEmpty()) {
					Activity below = top();
					try {
						shadowOf(below).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					} catch (RuntimeException notForResult) {
						// started without a request code: nothing to hand back
					}
					// A screen below that is finishing too is not resumed; a later pass removes
					// it.
					if (!below.isFinishing()) {
						stack.get(stack.size() - 1).resume();
					}
				}
				// The finished controller is driven through pause, stop and destroy after it
				// leaves the stack.
				done.pause().stop().destroy();
				return true;
			}
		}
		return false;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP to a screen already open: finishes the screens above it; with
	 * FLAG_ACTIVITY_SINGLE_TOP that screen comes back (true), else it is finished too and made anew.
	 */
	private boolean clearTop(Intent next) {
		// The loop runs only when CLEAR_TOP is set. For example, with [Home, A, B] and a CLEAR_TOP
		// intent to Home, B, A and Home are marked finished and false makes the caller open a
		// fresh Home; with SINGLE_TOP too, only B and A finish and Home stays. Screens are only
		// marked here; step removes them on later passes.
		for (int i = stack.size() - 1; i >= 0 && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
			if (stack.get(i).get().getClass().getName().equals(next.getComponent().getClassName())) {
				boolean keep = (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
				for (int j = stack.size() - 1; j >= (keep ? i + 1 : i); j--) {
					stack.get(j).get().finish();
				}
				return keep;
			}
		}
		return false;
	}

	/** The dialog shown last, if it is still showing. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so callers get null once it is gone.
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts a person sees on the top screen and on a dialog over it. */
	public List<String> texts() {
		// Buttons count too, since they are TextViews; texts come depth-first in view order, the
		// screen first, then the dialog.
		List<String> out = new ArrayList<String>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), out);
		}
		if (dialog() != null) {
			collect(dialog().getWindow().getDecorView(), out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		// isShown is false if this view or any ancestor is hidden, so whole hidden subtrees are
		// skipped.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	public String describe() {
		return (top() == null ? "no screen" : top().getClass().getSimpleName()) + " " + texts();
	}

	/** Draws the top screen into a PNG file. */
	public void screenshot(File file) throws Exception {
		View root = top().getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero width or height, which a view that has not been laid
		// out has, so each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so a caller can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
}
