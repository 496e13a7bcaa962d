/*
 * Hosts the app's four main tabs in a pager that cannot be swiped, and runs startup work: push
 * registration, a one-shot location fix and a version check. onCreate calls initXinGe, initView,
 * SpfUtils.initData, initlnglat, initFragment and initViewPager in that order. initViewPager needs
 * the views found by initView and the list filled by initFragment, and the location listener calls
 * frag, which initFragment assigns. The location, the address and the push token are stored
 * through SpfUtils. Intent extras choose the opening tab, and the static backFlag records that the
 * cart was opened directly with the tab bar hidden.
 */
package com.dorvotor.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.analytics.MobclickAgent;
import com.dorvotor.client.net.XUtils;
import com.dorvotor.client.ui.HomeAddActivity;
import com.dorvotor.client.utils.DownloadApp;
import com.dorvotor.client.utils.LogUtils;
import com.dorvotor.client.utils.MyToast;
import com.dorvotor.client.utils.SpfUtils;
import com.dorvotor.client.view.NoScrollViewPager;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements XGIOperateCallback {
	/** 首页 */
	HomeFragment frag;
	private LinearLayout ll_tab;
	private NoScrollViewPager pager;
	private LinearLayout home;
	private LinearLayout order;
	private LinearLayout cart;
	private LinearLayout user;
	private ImageView img1, img2, img3, img4;
	private TextView tv1, tv2, tv3, tv4;
	/**
	 * Filled by initFragment in tab order (home, cart, order, user). The adapter reads pages from
	 * this list by position, so this order decides which page each tab index shows.
	 */
	private ArrayList<Fragment> fragList = new ArrayList<Fragment>();
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * is always more than 2000 ms after it.
	 */
	private long mExitTime;
	private String cartstr = "";

	/** 标识页面跳转 */
	public static boolean backFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Reset on every creation because a static field outlives the activity. initViewPager sets
		// it again only when a cart extra is present.
		backFlag = false;
		initXinGe();
		initView();
		SpfUtils.initData(this);
		// 获取位置信息
		initlnglat();
		initFragment();
		initViewPager();
		MobclickAgent.updateOnlineConfig(this);
		getVersion();
		// A "setaddress" extra opens HomeAddActivity on top of the main screen once setup is done.
		String str = getIntent().getStringExtra("setaddress");
		if ("setaddress".equals(str)) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, HomeAddActivity.class);
			startActivity(intent);
		}
	}

	/** 获取位置信息 */
	public LocationClient mLocationClient = null;

	/**
	 * One listener instance is kept for the whole activity, and each new LocationClient registers
	 * it again.
	 */
	public BDLocationListener myListener = new MyLocationListener();

	private void initlnglat() {
		// The previous client is stopped before it is replaced, because OnClick on the home tab
		// can call this method again while a client exists.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(getApplicationContext());
		// 声明LocationClient类
		mLocationClient.registerLocationListener(myListener);
		// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 设置定位模式为高精度
		option.setCoorType("bd09ll");
		// 设置返回经纬度坐标类型为百度经纬度坐标
		option.setScanSpan(5000);
		// 设置发起定位请求的间隔，单位ms
		option.setIsNeedAddress(true);
		// 设置需要返回地址信息
		option.setNeedDeviceDirect(true);
		// 设置需要返回设备方向
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// Asks for a fix at once instead of waiting for the first scan interval.
		mLocationClient.requestLocation();
	}

	/** 获取版本更新 */
	private void getVersion() {
		// The reply is read as a "data" object holding dataurl, updatecon, ver and isforceupdate.
		// onResultInfo is empty, so non-success codes are dropped.
		new XUtils().getVersion(this, new XUtils.ResultCallback<JSONObject>() {

			@Override
			public void onResultInfo(String code, String msg) {

			}

			@Override
			public void onCallSuccessed(JSONObject entity, boolean isFromCache) {
				try {
					JSONObject data = entity.optJSONObject("data");
					String url = data.optString("dataurl");
					String updatecon = data.optString("updatecon");
					String ver = data.optString("ver");
					String isforceupdate = data.optString("isforceupdate");
					// Any difference from the installed versionName, not only a higher version,
					// starts DownloadApp. For example, ver "2.1" gives the file name yks2.1.apk. A
					// missing data object throws inside the try, and the only result is a printed
					// stack trace.
					if (ver.equals(getVersionName())) {
						LogUtils.i("Version", "版本号相同");
					} else {
						LogUtils.i("Version", "版本号相同");
						new DownloadApp(MainActivity.this, url, "yks" + ver
								+ ".apk", "版本更新提示", updatecon, isforceupdate);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Declared to throw because getPackageInfo can throw NameNotFoundException. The try in the
	 * version callback catches it.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	/**
	 * Sets the push tag, registers with this activity as the callback for onSuccess and onFail,
	 * and starts the push service. Debug output follows LogUtils.isShow.
	 */
	private void initXinGe() {
		// 启动信鸽
		XGPushConfig.enableDebug(this, LogUtils.isShow);
		Context context = getApplicationContext();
		XGPushManager.setTag(this, "android_yks_client");
		XGPushManager.registerPush(this, this);
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
	}

	private void initView() {
		pager = (NoScrollViewPager) findViewById(R.id.pager);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
		home = (LinearLayout) findViewById(R.id.home);
		order = (LinearLayout) findViewById(R.id.order);
		cart = (LinearLayout) findViewById(R.id.cart);
		user = (LinearLayout) findViewById(R.id.user);
	}

	private void initViewPager() {
		MyFragmentPagerAdapter fAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		// With four pages, every page is within three of the current one, so no fragment is torn
		// down when tabs switch.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(fAdapter);
		// Swiping is disabled, so the page changes only through OnClick or the extras below. Each
		// change fires onPageSelected, which restyles the tab bar.
		pager.setNoScroll(true);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Colours the selected tab's icon and label with head_background and greys the
				// other three. Positions 0 to 3 are home, cart, order and user, matching fragList.
				switch (position) {
				case 0:
					img1.setImageResource(R.drawable.home);
					img2.setImageResource(R.drawable.cart_no);
					img3.setImageResource(R.drawable.order_no);
					img4.setImageResource(R.drawable.user_no);
					tv1.setTextColor(getResources().getColor(
							R.color.head_background));
					tv2.setTextColor(getResources().getColor(R.color.tab_gray));
					tv3.setTextColor(getResources().getColor(R.color.tab_gray));
					tv4.setTextColor(getResources().getColor(R.color.tab_gray));

					break;
				case 1:
					img1.setImageResource(R.drawable.home_no);
					img2.setImageResource(R.drawable.cart);
					img3.setImageResource(R.drawable.order_no);
					img4.setImageResource(R.drawable.user_no);
					tv1.setTextColor(getResources().getColor(R.color.tab_gray));
					tv2.setTextColor(getResources().getColor(
							R.color.head_background));
					tv3.setTextColor(getResources().getColor(R.color.tab_gray));
					tv4.setTextColor(getResources().getColor(R.color.tab_gray));
					break;
				case 2:
					img1.setImageResource(R.drawable.home_no);
					img2.setImageResource(R.drawable.cart_no);
					img3.setImageResource(R.drawable.order);
					img4.setImageResource(R.drawable.user_no);
					tv1.setTextColor(getResources().getColor(R.color.tab_gray));
					tv2.setTextColor(getResources().getColor(R.color.tab_gray));
					tv3.setTextColor(getResources().getColor(
							R.color.head_background));
					tv4.setTextColor(getResources().getColor(R.color.tab_gray));
					break;
				case 3:
					img1.setImageResource(R.drawable.home_no);
					img2.setImageResource(R.drawable.cart_no);
					img3.setImageResource(R.drawable.order_no);
					img4.setImageResource(R.drawable.user);
					tv1.setTextColor(getResources().getColor(R.color.tab_gray));
					tv2.setTextColor(getResources().getColor(R.color.tab_gray));
					tv3.setTextColor(getResources().getColor(R.color.tab_gray));
					tv4.setTextColor(getResources().getColor(
							R.color.head_background));

					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// A cart extra opens the cart page, hides the tab bar and sets backFlag. If an order extra
		// is also present, the order page wins because it is applied second.
		String cartExtra = getIntent().getStringExtra("cart");
		if (cartExtra != null) {
			pager.setCurrentItem(1);
			ll_tab.setVisibility(View.GONE);
			backFlag = true;
		}

		String orderExtra = getIntent().getStringExtra("order");
		if (orderExtra != null) {
			pager.setCurrentItem(2);
		}
	}

	/**
	 * Only indices 0 to 3 add a fragment, so fragList ends with four pages. The HomeFragment is
	 * also kept in frag for the location listener.
	 */
	private void initFragment() {
		for (int i = 0; i < 5; i++) {
			switch (i) {
			case 0:
				frag = new HomeFragment();
				fragList.add(frag);
				break;

			case 1:
				fragList.add(new CartFragment());
				break;

			case 2:
				fragList.add(new OrderFragment());
				break;
			case 3:
				fragList.add(new UserFragment());
				break;
			}
		}
	}

	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			pager.setCurrentItem(0);
			// Entering home with a missing or empty stored address starts a new location request.
			if (SpfUtils.getCurrentAddress() == null
					|| SpfUtils.getCurrentAddress().equals("")) {
				initlnglat();
			}
			break;
		case R.id.cart:
			pager.setCurrentItem(1);
			break;
		case R.id.order:
			pager.setCurrentItem(2);
			break;
		case R.id.user:
			pager.setCurrentItem(3);

			break;
		default:
			break;
		}
	}

	/**
	 * getItem and getCount come straight from fragList, so the page count and order follow that
	 * list.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragList.get(position);
		}

		@Override
		public int getCount() {
			return fragList.size();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session here, and onPause ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initlnglat in onCreate has already assigned the client before this runs.
		mLocationClient.stop();
	}

	/** 位置信息回调 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only the first stored fix is kept: once a latitude and longitude exist in SpfUtils,
			// later fixes are ignored. The address fields are written only when no address is
			// stored, and then the home fragment is told to refresh.
			if (null != location
					&& SpfUtils.getlat() == null
					&& SpfUtils.getLng() == null) {
				SpfUtils.setLat(location.getLatitude() + "");
				SpfUtils.setLng(location.getLongitude() + "");
				if (SpfUtils.getCurrentAddress() == null) {
					SpfUtils.setCurrentAddress(location.getAddrStr());
					SpfUtils.setCurrentStreet(location.getStreet());
					SpfUtils.setCurrentProvince(location.getProvince());
					SpfUtils.setCurrentCity(location.getCity());
					SpfUtils.setCurrentOrientationCity(location.getCity());
					SpfUtils.setCurrentDistrict(location.getDistrict());
					frag.setAddress();
				}
			}
			// The client stops after any callback, including a null or ignored one, so each
			// initlnglat call yields at most one reading.
			mLocationClient.stop();
		}
	}

	// 推送接口
	@Override
	public void onFail(Object data, int errorCode, String msg) {
		// Retries the tag, the registration and the service start after a failure. This retry does
		// not pass the activity as a callback.
		Context context = getApplicationContext();
		XGPushManager.setTag(this, "android_yks_client");
		XGPushManager.registerPush(this);
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
	}

	@Override
	public void onSuccess(Object token, int flag) {
		// The token arrives as an Object and is cast to String before SpfUtils stores it.
		String deviceToken = (String) token;
		LogUtils.v("MainActivity", "token" + deviceToken);
		SpfUtils.setXGToken(deviceToken);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Double-back-to-exit applies only when this activity is the root of its task. Otherwise
		// back behaves as usual.
		if (isTaskRoot()) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Example: presses at 10000 and 11500 ms are 1500 ms apart, so the second press
				// finishes the activity. A second press at 13000 ms would instead show the toast
				// again and restart the window.
				if ((System.currentTimeMillis() - mExitTime) > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
					MyToast.show(this, "再按一次退出程序", Toast.LENGTH_SHORT);
					mExitTime = System.currentTimeMillis();// 更新mExitTime
				} else {
					SpfUtils.setIsFirst(true);
					finish();
				}
				return true; // 返回true，拦截事件传递。
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
			// 如果不是根Activity，不拦截物理回退，传递此事件
		}
	}
}
