/*
 * Splash screen that shows a cached image, or a bundled default, then opens MainActivity and
 * closes itself. This happens after three seconds, or as soon as the skip text is tapped. onCreate
 * posts a SpecialHandler on a Handler, and the skip listener and onDestroy both remove that
 * pending callback.
 */
package com.dorvotor.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvotor.client.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;

public class SpecialActivity extends Activity{
	private RelativeLayout rl_special;
	private TextView tv_skip;
	String url = "http://api.coupon-app.example/activity/index?op_type=indexpage";
	private Handler handler;
	private SpecialHandler runnable;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		rl_special = (RelativeLayout) findViewById(R.id.rl_special);
		tv_skip  = (TextView) findViewById(R.id.tv_skip);
		// Falls back to the bundled splash drawable when no cached image can be read.
		if (getPictureFromCache() != null) {
			Drawable drawable = new BitmapDrawable(getPictureFromCache()); 
			rl_special.setBackground(drawable);
		}else {
			rl_special.setBackgroundResource(R.drawable.splash);
		}
		handler = new Handler();
		runnable = new SpecialHandler();
		// The delay is 3000 ms before moving on.
		handler.postDelayed(runnable, 3000);
		tv_skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SpecialActivity.this,MainActivity.class));
				finish();
				// Cancelling the pending runnable keeps the timer from starting MainActivity a
				// second time while this activity is finishing.
				handler.removeCallbacks(runnable);
				LogUtils.d("首页成功跳过啦啦啦啦啦啦啦");
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash, by back or otherwise, cancels the timer as a skip does.
		handler.removeCallbacks(runnable);
	}

	/**
	 * Reads img_special.png from app-private storage and returns null when the file is absent,
	 * cannot be decoded, or reading throws.
	 */
	private Bitmap getPictureFromCache() {
		Bitmap bitmap = null;
		try {
			File file = new File(getFilesDir().getPath()+ "/img_special.png");
			if (file.exists()) {
				FileInputStream inStream = new FileInputStream(file);
				try {
					bitmap = BitmapFactory.decodeStream(inStream);
				} finally {
					inStream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Runs on the main thread through the handler and repeats what a skip does, without cancelling
	 * anything, since it is the pending callback itself.
	 */
	class SpecialHandler implements Runnable {

		@Override
		public void run() {
				startActivity(new Intent(SpecialActivity.this, MainActivity.class));
				finish();
				
		
		}

	}


	
}
