/*
 * Shows orders under three tabs (pending, delivering, signed for) in one activity, switching
 * fragments inside R.id.content by hiding and showing them rather than replacing them. initData
 * relies on the views that initView found. It builds the WeChat API handle, takes back any
 * fragments the manager restored by tag, then selects tab 0. Each fragment is created the first
 * time its tab is chosen, given the API handle and added under tag1, tag2 or tag3, the same tags
 * initData looks up.
 */
package com.dorvotor.client;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorvotor.client.base.FatherActivity;

public class Order extends FatherActivity {

	/**
	 * Tab labels and the underline views beneath them. clearSelection and setTabSelection restyle
	 * them together.
	 */
	private TextView tv_tab_all, tv_tab_delivery, tv_tab_consignee;

	private View view_tab_all, view_tab_delivery, view_tab_consignee;

	private Resources resources;

	private FragmentManager fragmentManager;

	/**
	 * Each fragment stays null until its tab is first chosen or the manager restores it, and
	 * hideFragments skips the null ones.
	 */
	private OrderDCLFragment orderDclFragment;// 待处理
	private OrderDeliveryFragment orderDeliveryFragment;// 配送中
	private OrderYQSFragment orderConsigneeFragment;// 已签收

	public IWXAPI api;

	@Override
	protected void setView() {
		setContentView(R.layout.order_fragment);
	}

	@Override
	protected void initView() {
		tv_tab_all = (TextView) findViewById(R.id.tv_tab_all);
		tv_tab_delivery = (TextView) findViewById(R.id.tv_tab_delivery);
		tv_tab_consignee = (TextView) findViewById(R.id.tv_tab_consignee);

		view_tab_all = findViewById(R.id.view_tab_all);
		view_tab_delivery = findViewById(R.id.view_tab_delivery);
		view_tab_consignee = findViewById(R.id.view_tab_consignee);
	}

	@Override
	protected void initData() {
		setTitle("订单", "");

		initWX();

		resources = getResources();

		fragmentManager = getSupportFragmentManager();
		// A recreated screen takes back the tabs its fragment manager restored.
		orderDclFragment = (OrderDCLFragment) fragmentManager.findFragmentByTag("tag1");
		orderDeliveryFragment = (OrderDeliveryFragment) fragmentManager.findFragmentByTag("tag2");
		orderConsigneeFragment = (OrderYQSFragment) fragmentManager.findFragmentByTag("tag3");
		// Runs after the tag lookups, so a restored tab-0 fragment is shown instead of a second
		// one being added.
		setTabSelection(0);

		setListener();

	}
	/**
	 * The handle left in api after the last assignment is the one setTabSelection passes to each
	 * fragment through setApi.
	 */
	private void initWX(){
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void setListener() {
		tv_tab_all.setOnClickListener(this);
		tv_tab_delivery.setOnClickListener(this);
		tv_tab_consignee.setOnClickListener(this);
	}

	/**
	 * Greys every label and underline and hides all underlines, so setTabSelection only has to
	 * light up the chosen tab.
	 */
	private void clearSelection() {
		tv_tab_all.setTextColor(resources.getColor(R.color.textgray));
		tv_tab_delivery.setTextColor(resources.getColor(R.color.textgray));
		tv_tab_consignee.setTextColor(resources.getColor(R.color.textgray));

		view_tab_all.setBackgroundColor(resources.getColor(R.color.textgray));
		view_tab_delivery.setBackgroundColor(resources
				.getColor(R.color.textgray));
		view_tab_consignee.setBackgroundColor(resources
				.getColor(R.color.textgray));

		view_tab_all.setVisibility(View.INVISIBLE);
		view_tab_delivery.setVisibility(View.INVISIBLE);
		view_tab_consignee.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides every existing fragment within the pending transaction, so once the chosen one is
	 * shown or added, only that one is visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (orderDclFragment != null) {
			transaction.hide(orderDclFragment);
		}
		if (orderDeliveryFragment != null) {
			transaction.hide(orderDeliveryFragment);
		}

		if (orderConsigneeFragment != null) {
			transaction.hide(orderConsigneeFragment);
		}
	}

	/**
	 * Example: the first tap on delivery (index 1) hides the pending fragment, creates
	 * OrderDeliveryFragment, gives it api and adds it under tag2. Later taps only show it, so it
	 * keeps its state. An index outside 0 to 2 matches no case, so every fragment ends up hidden.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			tv_tab_all.setTextColor(resources.getColor(R.color.head_background));
			view_tab_all.setBackgroundColor(resources
					.getColor(R.color.head_background));
			view_tab_all.setVisibility(View.VISIBLE);
			if (orderDclFragment == null) {
				orderDclFragment = new OrderDCLFragment();
				orderDclFragment.setApi(api);
				transaction.add(R.id.content, orderDclFragment, "tag1");
			} else {
				transaction.show(orderDclFragment);
			}
			break;
		case 1:
			tv_tab_delivery.setTextColor(resources
					.getColor(R.color.head_background));
			view_tab_delivery.setBackgroundColor(resources
					.getColor(R.color.head_background));
			view_tab_delivery.setVisibility(View.VISIBLE);
			if (orderDeliveryFragment == null) {
				orderDeliveryFragment = new OrderDeliveryFragment();
				orderDeliveryFragment.setApi(api);
				transaction.add(R.id.content, orderDeliveryFragment, "tag2");
			} else {
				transaction.show(orderDeliveryFragment);
			}
			break;
		case 2:
			tv_tab_consignee.setTextColor(resources
					.getColor(R.color.head_background));
			view_tab_consignee.setBackgroundColor(resources
					.getColor(R.color.head_background));
			view_tab_consignee.setVisibility(View.VISIBLE);
			if (orderConsigneeFragment == null) {
				orderConsigneeFragment = new OrderYQSFragment();
				orderConsigneeFragment.setApi(api);
				transaction.add(R.id.content, orderConsigneeFragment, "tag3");
			} else {
				transaction.show(orderConsigneeFragment);
			}
			break;

		}
		// One commit applies the hides, the show or add and the new fragment together.
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_all:
			setTabSelection(0);
			break;

		case R.id.tv_tab_delivery:
			setTabSelection(1);
			break;
		case R.id.tv_tab_consignee:
			setTabSelection(2);
			break;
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
}
