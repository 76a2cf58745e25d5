/*
 * Starts the app the way the launcher would and prints a report of what came up. The report lists
 * the visible texts of the home window and of every other shown window, such as the open menu. It
 * adds the counts of loaded lists, the cache file names and each POST the web service recorded.
 * All windows are painted into one bitmap, which is saved as a PNG under target.
 */
package be.dalvivio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import webservice.WebService;

/**
 * The start command (README "Start the app"): starts the app as Android does, against the web
 * service stand-in, and shows what came up. Not a test of its own (not named *Test).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Clears the recorded requests, so the service section lists only the posts from this
		// start.
		WebService.clear();
		MoreActivity home = launch();
		View screen = home.getWindow().getDecorView();

		StringBuilder out = new StringBuilder("\n===== App started: " + home.getClass().getName() + " in " + app().getClass().getName() + " =====\n");
		out.append("Loading ended: ").append(app().isApplicationStarted() ? "yes" : "no").append("\n\n-- Home screen, visible texts --\n");
		texts(screen, out);
		// The options menu that loading opened is a window of its own, at the bottom (gravity BOTTOM).
		out.append("\n-- Main menu (open) --\n");
		// One bitmap, the size of the home window, receives the home screen first and then every
		// other shown window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		// The global window list includes the home window itself, hence the identity check; each
		// extra window's texts are listed before it is drawn.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (window != screen && window.isShown()) {
				texts(window, out);
				canvas.save();
				// Lines up the extra window's bottom with the screen's bottom: for an 800-pixel
				// screen and a 200-pixel menu, the menu is drawn from y = 600.
				canvas.translate(0, screen.getHeight() - window.getHeight());
				window.draw(canvas);
				canvas.restore();
			}
		}
		out.append("\n-- Loaded from the service --\n  ").append(app().getShopList().size()).append(" shops, ")
				.append(app().getFeaturedList().size()).append(" promotions, ").append(app().getNewsList().size()).append(" news, ")
				.append(app().getFloorList().size()).append(" floors; cache files: ").append(Arrays.toString(app().fileList())).append("\n");
		out.append("\n-- The service received --\n");
		// The four paths the app posts to; a path that received nothing adds no line.
		for (String path : new String[] { "sendStats", "setUserInfos", "sendPromotionStats", "sendShopStats" }) {
			for (JsonObject post : WebService.received(path)) {
				out.append("  POST ").append(path).append(" ").append(post).append("\n");
			}
		}

		File png = new File("target/app-start.png");
		try (FileOutputStream file = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		out.append("\n-- Screenshot (").append(screen.getWidth()).append("x").append(screen.getHeight()).append("): ").append(png.getAbsolutePath()).append("\n");
		System.out.println(out);
	}

	/**
	 * Walks the view tree depth first, in child order, and skips a hidden view together with its
	 * whole subtree, since its descendants cannot be shown either; empty text views are left out.
	 */
	private static void texts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append("\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
