/*
 * Shared test base. It starts the web service once per class, exposes the Application, and cuts
 * the network off on demand. launch resolves and starts the launcher activity, and waitFor then
 * pumps the main looper until loading ends. next builds whichever activity a screen last started,
 * so tests can walk from screen to screen as a user would.
 */
package be.dalvivio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import webservice.WebService;

/**
 * Starts the app as Android does: the manifest's MAIN/LAUNCHER activity inside its Application,
 * against the web service stand-in, which the hosts file puts on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Runs once per test class, before any app start, so the app's first requests find the service
	 * running.
	 */
	@BeforeClass
	public static void startWebService() throws Exception {
		WebService.start();
	}

	protected MyAppGlobal app() {
		return (MyAppGlobal) RuntimeEnvironment.getApplication();
	}

	protected void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network the app takes its offline path; launch then waits for the
		// connection dialog or for the cache to be read.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The launcher activity, started and left to load. */
	protected MoreActivity launch() throws Exception {
		// The launcher activity is looked up from the manifest instead of being named, so the test
		// starts whatever Android would; the first match is used.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// setup() drives the activity through create, start and resume; the cast assumes the
		// launcher is MoreActivity.
		MoreActivity home = (MoreActivity) Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		// Loading ends either with the splash screen gone or, on failure, with an alert dialog, so
		// both cases stop the wait.
		waitFor(() -> home.findViewById(R.id.splashScreen).getVisibility() == View.GONE || ShadowAlertDialog.getLatestAlertDialog() != null);
		return home;
	}

	/** Starts the activity that the given one asked for last. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) throws Exception {
		// Takes and removes the next recorded started intent. That intent must name its component,
		// because its class name is loaded on the following line.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before any wait, so one that already holds returns at once.
		// Otherwise each pass sleeps 20 ms to let background work progress, then runs the main
		// looper's pending tasks.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
