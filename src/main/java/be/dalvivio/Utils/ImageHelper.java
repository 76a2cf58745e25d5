/*
 * Gives a drawable rounded corners by masking. A rounded rectangle is drawn first, and the picture
 * is then drawn over it with SRC_IN, so only pixels inside the rectangle survive.
 */
package be.dalvivio.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageHelper
{
	/**
	 * Draws the drawable at width x height and clips it to a rectangle whose corners are rounded
	 * by the given radius, in pixels.
	 */
	public static Drawable transformDrawableWithRoundedCorner(Drawable drawable, int radius, int width, int height)
	{
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Drawn into its own bitmap at the target bounds, so the drawable stretches to width x
		// height whatever its intrinsic size.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(picture));

		// SRC_IN keeps a source pixel only where the mask already has alpha. For example, radius
		// 10 on a 100x100 output leaves a curved transparent area at each corner.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(picture, 0, 0, paint);

		return new BitmapDrawable(output);
	}
}
