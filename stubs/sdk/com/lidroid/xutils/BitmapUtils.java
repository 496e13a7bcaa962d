// Stand-in for the xUtils 2 BitmapUtils: shows the loading drawable, fetches the image URL over HTTP off the
// main thread, decodes it and puts it on the view on the main thread (the failed drawable on error).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	// The last uri asked for each view, so a recycled list row keeps only its newest image.
	private final Map<View, String> wanted = new WeakHashMap<View, String>();

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
		display(container, uri, displayConfig, null);
	}

	public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig,
			final BitmapLoadCallBack<T> callBack) {
		final BitmapDisplayConfig config = displayConfig == null ? new BitmapDisplayConfig() : displayConfig;
		wanted.put(container, uri);
		if (callBack != null) {
			callBack.onPreLoad(container, uri, config);
		} else if (config.getLoadingDrawable() != null) {
			setDrawable(container, config.getLoadingDrawable());
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (uri != wanted.get(container)) {
							return;
						}
						if (bitmap != null) {
							if (callBack != null) {
								callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
							} else if (container instanceof ImageView) {
								((ImageView) container).setImageBitmap(bitmap);
							} else {
								container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
							}
						} else if (callBack != null) {
							callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
						} else if (config.getLoadFailedDrawable() != null) {
							setDrawable(container, config.getLoadFailedDrawable());
						}
					}
				});
			}
		});
	}

	private static void setDrawable(View view, Drawable d) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(d);
		} else {
			view.setBackgroundDrawable(d);
		}
	}

	/** The decoded image, or null when it can't be fetched or decoded. */
	private static Bitmap load(String uri) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
