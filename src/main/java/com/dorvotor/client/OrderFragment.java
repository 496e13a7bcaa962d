/*
 * Shows a four-tab order screen: a row of tab labels, each with an underline view, above a
 * container that holds one child order-list fragment at a time. On each resume, initData reloads
 * the resources, the fragment manager and a WeChat API handle, wires the tab clicks and selects
 * tab 0. Later clicks go through onClick to setTabSelection. setTabSelection reads fields filled
 * by initView and initData, so both must run before any tab is chosen. Each new child gets the
 * shared WeChat handle through setApi before it is added.
 */
package com.dorvotor.client;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorvotor.client.base.BaseFragment;

public class OrderFragment extends BaseFragment{

	/**
	 * Labels are recoloured and underlines are recoloured and shown to mark the chosen tab; index
	 * 0 to 3 maps to all, delivery, consignee and cancel in that order.
	 */
	private TextView tv_tab_all,tv_tab_delivery,tv_tab_consignee,tv_tab_cancel;
	private View view_tab_all,view_tab_delivery,view_tab_consignee,view_tab_cancel;
    /**
     * Taken from the host activity, so the tab children are added at activity level into
     * R.id.content rather than into this fragment's own child manager.
     */
    private FragmentManager fragmentManager;
   
    private Resources resources;
    
    /**
     * Each field holds the child most recently created for its tab and stays null until that tab
     * is first chosen.
     */
    private OrderDCLFragment orderDclFragment;//代处理
    private OrderDeliveryFragment orderDeliveryFragment;//运送中
    private OrderYQSFragment orderConsigneeFragment;//已签收
    private OrderCancelFragment orderCancelFragment;//取消订单
    /**
     * Set in initWX and handed to each child by setTabSelection.
     */
    public IWXAPI api;
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    
    @Override
	public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Starts Umeng page timing under this name; onPause ends it with the same name.
    	MobclickAgent.onPageStart("OrderFragment");
    	// initData already selects tab 0, so a resume runs the tab switch twice and the second
    	// pass replaces the child created by the first.
    	initData();
    	setTabSelection(0);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("OrderFragment");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// The inflated view is kept across view re-creation, so the layout is inflated only once
		// per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.order_fragment, null);
		}
		// A view can have only one parent, so the kept view is detached from its old container
		// before being returned; adding it while still attached would throw IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
    	return rootView;
    }
    
    @Override
    protected void initView() {
    	back.setVisibility(View.GONE);
    	tv_tab_all = (TextView)rootView.findViewById(R.id.tv_tab_all);
    	tv_tab_delivery = (TextView)rootView.findViewById(R.id.tv_tab_delivery);
    	tv_tab_consignee = (TextView)rootView.findViewById(R.id.tv_tab_consignee);
       	tv_tab_cancel = (TextView)rootView.findViewById(R.id.tv_tab_cancel);
    	
    	view_tab_all = rootView.findViewById(R.id.view_tab_all);
    	view_tab_delivery = rootView.findViewById(R.id.view_tab_delivery);
    	view_tab_consignee = rootView.findViewById(R.id.view_tab_consignee);
    	view_tab_cancel = rootView.findViewById(R.id.view_tab_cancel);
    	
	}
    @Override
    protected void initData() {
    	setTitle("订单", "");
    	initWX();
    	// Resources and the fragment manager must be set before setTabSelection on the next lines,
    	// which uses both.
    	resources = getResources();
    	fragmentManager=getActivity().getSupportFragmentManager();
    	
    	setTabSelection(0);
    	setListener();
	}
    
    @Override
    protected void setListener() {
    	tv_tab_all.setOnClickListener(this);
    	tv_tab_delivery.setOnClickListener(this);
    	tv_tab_consignee.setOnClickListener(this);
    	tv_tab_cancel.setOnClickListener(this);
		
    }
    
    @Override
	public void onClick(View v) {
    	// Maps each label id to its tab index 0 to 3; any other id does nothing.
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
		case R.id.tv_tab_cancel:
			setTabSelection(3);
			break;
		default:
			break;
		}
	};
    
    /**
     * 初始化微信
     */
    private void initWX(){
    	// The first handle is used only for registerApp; the field ends up holding the handle
    	// created by the two-argument call after it.
    	api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID",false);	
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
    }
    
    /**
     * Steps run in this order: grey out all tabs, remove the children shown so far, then highlight
     * the chosen tab and add a new child fragment for it. An index outside 0–3 leaves all tabs
     * grey and only removes the children.
     */
    private void setTabSelection(int index) {
    	clearSelection();
    	// One transaction carries both the removals and the new add, so the swap happens in a
    	// single commit.
    	FragmentTransaction transaction =fragmentManager.beginTransaction();
    	hideFragments(transaction);
    	switch (index) {
		case 0:
			tv_tab_all.setTextColor(resources.getColor(R.color.head_background));
			view_tab_all.setBackgroundColor(resources.getColor(R.color.head_background));
			view_tab_all.setVisibility(View.VISIBLE);
			orderDclFragment = new OrderDCLFragment();
			orderDclFragment.setApi(api);
			// Example: with tab 2 shown, tapping the all label greys everything, removes the
			// stored consignee child and adds a new OrderDCLFragment tagged tag1.
			transaction.add(R.id.content, orderDclFragment,"tag1");
			break;
		case 1:
			tv_tab_delivery.setTextColor(resources.getColor(R.color.head_background));
			view_tab_delivery.setBackgroundColor(resources.getColor(R.color.head_background));
			view_tab_delivery.setVisibility(View.VISIBLE);
			orderDeliveryFragment = new OrderDeliveryFragment();
			orderDeliveryFragment.setApi(api);
			transaction.add(R.id.content, orderDeliveryFragment,"tag2");
			break;
		case 2:
			tv_tab_consignee.setTextColor(resources.getColor(R.color.head_background));
			view_tab_consignee.setBackgroundColor(resources.getColor(R.color.head_background));
			view_tab_consignee.setVisibility(View.VISIBLE);
			orderConsigneeFragment = new OrderYQSFragment();
			orderConsigneeFragment.setApi(api);
			transaction.add(R.id.content, orderConsigneeFragment,"tag3");
			break;
			
		case 3:
			tv_tab_cancel.setTextColor(resources.getColor(R.color.head_background));
			view_tab_cancel.setBackgroundColor(resources.getColor(R.color.head_background));
			view_tab_cancel.setVisibility(View.VISIBLE);
			orderCancelFragment = new OrderCancelFragment();
			orderCancelFragment.setApi(api);
			transaction.add(R.id.content, orderCancelFragment,"tag4");
			break;
		default:
			break;
		}
    	// commit is asynchronous and throws if the activity state has already been saved; here it
    	// runs from resume and from clicks.
    	transaction.commit();
    }
    
    private void clearSelection() {
    	tv_tab_all.setTextColor(resources.getColor(R.color.textgray));
    	tv_tab_delivery.setTextColor(resources.getColor(R.color.textgray));
    	tv_tab_consignee.setTextColor(resources.getColor(R.color.textgray));
    	tv_tab_cancel.setTextColor(resources.getColor(R.color.textgray));
    	
    	view_tab_all.setBackgroundColor(resources.getColor(R.color.textgray));
    	view_tab_delivery.setBackgroundColor(resources.getColor(R.color.textgray));
    	view_tab_consignee.setBackgroundColor(resources.getColor(R.color.textgray));
    	view_tab_cancel.setBackgroundColor(resources.getColor(R.color.textgray));
    	
    	// INVISIBLE keeps the underlines' space in the layout, so the tab row does not shift when
    	// one is shown.
    	view_tab_all.setVisibility(View.INVISIBLE);
    	view_tab_delivery.setVisibility(View.INVISIBLE);
    	view_tab_consignee.setVisibility(View.INVISIBLE);
    	view_tab_cancel.setVisibility(View.INVISIBLE);
    	
    }
    
    /**
     * A field stays null until its tab has been selected once, so each one is checked before
     * removal. Each selection adds a new child, so an earlier one is never shown again.
     */
    private void hideFragments(FragmentTransaction transaction) {
    	if (orderDclFragment != null) {
			transaction.remove(orderDclFragment);
		}
    	if (orderDeliveryFragment != null) {
			transaction.remove(orderDeliveryFragment);
		}
    	if (orderConsigneeFragment != null) {
			transaction.remove(orderConsigneeFragment);
		}
    	if (orderCancelFragment != null) {
			transaction.remove(orderCancelFragment);
		}
	}
    
}
