/*
 * Loads images from URLs into Drawables and keeps them in one map that lives on the MyAppGlobal
 * application object, so every DrawableManager shares it. fetchDrawable is the blocking path: it
 * answers from the map, or it downloads the bytes with an HTTP GET, decodes them and stores any
 * result that decodes. The two fetchDrawableOnThread overloads apply a cached image at once. On a
 * cache miss they run fetchDrawable on a new thread and hand the result back through a Handler to
 * the calling thread, which sets it on the view. Either way the image is shown as a 100 dp square
 * with 10 dp rounded corners.
 */
package be.dalvivio.Utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;

import be.dalvivio.MyAppGlobal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DrawableManager
{
	/**
	 * The application object that owns the shared cache map, which all reads and writes below go
	 * through.
	 */
	private MyAppGlobal		appContext;
	private Boolean			LOGGING = true;

	public DrawableManager(MyAppGlobal context)
	{
		appContext = context;

		// The map is created only when none exists yet, so later managers reuse the cache that
		// earlier ones filled.
		if (appContext.getDrawableMap() == null)
		{
			// Synchronized, as the download threads write it while the UI thread reads it.
			appContext.setDrawableMap(Collections.synchronizedMap(new HashMap<>()));
		}
	}

	/**
	 * Blocks on the network when the URL is not cached, so it should run off the UI thread. It
	 * returns null if the download fails or the bytes do not decode. Nulls are not stored, so a
	 * later call for the same URL tries again.
	 */
	public Drawable fetchDrawable(String urlString)
	{
		Drawable drawable = null;
		if (appContext.getDrawableMap().containsKey(urlString))
		{
			drawable = appContext.getDrawableMap().get(urlString);
		}
		else
		{
			Log.d(this.getClass().getSimpleName(), "image url:" + urlString);
			try
			{
				InputStream is = fetch(urlString);
				drawable = Drawable.createFromStream(is, "src");

				if (drawable != null)
				{
					appContext.getDrawableMap().put(urlString, drawable);
					Log.d(this.getClass().getSimpleName(),
							"got a thumbnail drawable: " + drawable.getBounds() + ", "
									+ drawable.getIntrinsicHeight() + "," + drawable.getIntrinsicWidth()
									+ ", " + drawable.getMinimumHeight() + ","
									+ drawable.getMinimumWidth());
				}
				else
				{
					Log.w(this.getClass().getSimpleName(), "could not get thumbnail");
				}
			}
			catch (MalformedURLException e)
			{
				Log.e(this.getClass().getSimpleName(), "fetchDrawable failed", e);
			}
			catch (IOException e)
			{
				Log.e(this.getClass().getSimpleName(), "fetchDrawable failed", e);
			}

		}
		return drawable;
	}

	/**
	 * The sizes come from dp converted with the display density, so at density 2.0 the image
	 * becomes 200 x 200 px with a 20 px corner radius. A cache hit is applied synchronously on the
	 * caller's thread.
	 */
	public void fetchDrawableOnThread(final String urlString, final ImageView imageView)
	{
		try
		{
			Resources r = appContext.getResources();
			float px = android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, r
					.getDisplayMetrics());
			float pxCorner = android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r
					.getDisplayMetrics());

			if (appContext.getDrawableMap().containsKey(urlString))
			{
				Drawable drawable = appContext.getDrawableMap().get(urlString);
				imageView.setImageDrawable(ImageHelper.transformDrawableWithRoundedCorner(drawable,
						(int) pxCorner, (int) px, (int) px));
			}
			else
			{
				// A Handler built without a Looper binds to the calling thread's looper. This
				// method must therefore be called from a thread that has one, normally the UI
				// thread, and handleMessage runs there, where the view may be touched.
				final Handler handler = new Handler()
				{
					@Override
					public void handleMessage(Message message)
					{
						Resources r = appContext.getResources();
						float px = android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
								r.getDisplayMetrics());
						float pxCorner = android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								10, r.getDisplayMetrics());

						Drawable d = (Drawable) message.obj;
						// A failed fetch leaves the view's current image in place.
						if (d != null)
						{
							imageView.setImageDrawable(ImageHelper.transformDrawableWithRoundedCorner(d,
									(int) pxCorner, (int) px, (int) px));
						}

					}
				};

				// The worker does the network read and the decode, then passes the Drawable, or
				// null, as the message object. The what code 1 is not read by the handler.
				Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						Drawable d = fetchDrawable(urlString);
						Message message = handler.obtainMessage(1, d);
						handler.sendMessage(message);
					}
				};
				thread.start();
			}
		}
		catch (Exception e)
		{
			// image loading failures are ignored
		}
	}

	/**
	 * Same flow as the ImageView overload, with the result set on the button.
	 */
	public void fetchDrawableOnThread(final String urlString, final ImageButton shopImageButton)
	{
		try
		{
			Resources r = appContext.getResources();
			float px = android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, r
					.getDisplayMetrics());
			float pxCorner = android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r
					.getDisplayMetrics());

			if (appContext.getDrawableMap().containsKey(urlString))
			{
				Drawable drawable = appContext.getDrawableMap().get(urlString);
				shopImageButton.setImageDrawable(ImageHelper.transformDrawableWithRoundedCorner(drawable,
						(int) pxCorner, (int) px, (int) px));
			}
			else
			{

				final Handler handler = new Handler()
				{
					@Override
					public void handleMessage(Message message)
					{
						Resources r = appContext.getResources();
						float px = android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
								r.getDisplayMetrics());
						float pxCorner = android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								10, r.getDisplayMetrics());

						Drawable d = (Drawable) message.obj;
						if (d != null)
						{
							shopImageButton.setImageDrawable(ImageHelper.transformDrawableWithRoundedCorner(
									d, (int) pxCorner, (int) px, (int) px));
						}
					}
				};

				Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						Drawable d = fetchDrawable(urlString);
						Message message = handler.obtainMessage(1, d);
						handler.sendMessage(message);
					}
				};
				thread.start();
			}
		}
		catch (Exception e)
		{
			// image loading failures are ignored
		}
	}

	/**
	 * Each call builds its own client and returns the whole response body as an in-memory stream.
	 */
	private InputStream fetch(String urlString) throws MalformedURLException, IOException
	{
		InputStream is = null;
		try
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlString);
			HttpResponse response = httpClient.execute(request);
			// Read whole, so that the connection and the client can be shut down at once.
			is = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
			// Safe to shut the client down here because the body has already been copied into
			// memory.
			httpClient.getConnectionManager().shutdown();
		}
		catch (Exception e)
		{
			// on failure null is returned
		}
		return is;
	}
}
