/*
 * Lists signed-for orders in a pull-to-refresh list that loads more pages on pull-up, and offers
 * two WeChat share targets and a login button. queryOrder is the only fetch path. Refresh and
 * resume reset page to 1 and load adds one. The callback then replaces or extends the shared
 * orders list and passes it to the adapter. A failed fetch gives back the page number; if nothing
 * has loaded yet, it shows an empty panel whose message depends on whether a user phone is stored.
 * setApi must run before initData, since the adapter takes the handle when it is built.
 */
package com.dorvotor.client;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.dorvotor.client.adapter.OrderUserAdapter;
import com.dorvotor.client.base.BaseFragment;
import com.dorvotor.client.entity.Order;
import com.dorvotor.client.net.ParserBusiness;
import com.dorvotor.client.net.XUtils;
import com.dorvotor.client.ui.LoginActivity;
import com.dorvotor.client.utils.FenXiang;
import com.dorvotor.client.utils.SpfUtils;
import com.dorvotor.client.view.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class OrderYQSFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{
	private ListView lv;
	/**
	 * Stays null until the first successful fetch; the failure branch of queryOrder relies on that
	 * to tell whether anything has been shown.
	 */
	private ArrayList<Order> orders;
	/**
	 * One-based page number, sent to the server as a string.
	 */
	private int page=1;	
	public RelativeLayout firend,wall,bottom;
	private RelativeLayout noorder;
	private TextView tv_noorder;
	private Button bt_noorder;
	private SwipeRefreshLayout id_swipe_lv;//刷新和加载
	
	
	protected OrderUserAdapter adapter;
	
	private IWXAPI api;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderYQSFragment");
			// Each resume starts again from page 1, so an earlier pulled-up list is reloaded from
			// its first page.
			page=1;
			queryOrder(page);
			bottom.setVisibility(View.GONE);
			bt_noorder.setVisibility(View.GONE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderYQSFragment");
	}

	public IWXAPI getApi() {
		return api;
	}

	public void setApi(IWXAPI api) {
		this.api = api;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Inflates once and detaches from any old parent, since a view cannot be added to a second
		// parent while still attached.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.order_all_fragment, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	@Override
	protected void initData() {
		id_swipe_lv.setColor(R.color.swipe_color1, R.color.swipe_color2, R.color.swipe_color3, R.color.swipe_color4);//设置刷新样式的颜色
		// BOTH enables pull-down, which calls onRefresh, and pull-up, which calls onLoad; both
		// lead to queryOrder.
		id_swipe_lv.setMode(SwipeRefreshLayout.Mode.BOTH);//设置模式
		id_swipe_lv.setLoadNoFull(false);
		id_swipe_lv.setOnRefreshListener(this);
		id_swipe_lv.setOnLoadListener(this);
		id_swipe_lv.setRefreshing(true);
		
		bottom.setVisibility(View.VISIBLE);
		bt_noorder.setVisibility(View.GONE);
		queryOrder(page);
		// The adapter is built with orders as it is now, null on first creation; results reach it
		// later through setData.
		adapter=new OrderUserAdapter(getActivity(),orders,api);
		adapter.setFragment(this);
		// A transparent selector and a zero cache colour hint stop the rows from flashing a
		// highlight when pressed or scrolled.
		lv.setSelector(new ColorDrawable(0x00000000));  
		lv.setCacheColorHint(0);
		lv.setAdapter(adapter);
		
	}
	@Override
	protected void initView() {
		id_swipe_lv=(SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_lv);
		lv=(ListView) rootView.findViewById(R.id.lv);
		firend=(RelativeLayout) rootView.findViewById(R.id.friend);
		wall=(RelativeLayout) rootView.findViewById(R.id.wall);
		bottom=(RelativeLayout) rootView.findViewById(R.id.bottom);
		noorder=(RelativeLayout) rootView.findViewById(R.id.noorder);
		tv_noorder = (TextView) rootView.findViewById(R.id.tv_noorder);
		bt_noorder = (Button) rootView.findViewById(R.id.bt_noorder);
	}
	@Override
	protected void setListener() {
		firend.setOnClickListener(this);
		wall.setOnClickListener(this);
		bottom.setOnClickListener(this);
		bt_noorder.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		FenXiang fx = new FenXiang();
		// The base class handles the click first; the switch below then acts on this screen's own
		// ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bottom:
			bottom.setVisibility(View.GONE);
			break;
		case R.id.friend:
			// Sharing goes ahead only when the WeChat check passes; otherwise the click does
			// nothing here.
			if (FenXiang.isWXAppInstalledAndSupported(getActivity(), api)) {
				fx.friend(getResources(),api);
			}
			break;
		case R.id.wall:
			if (FenXiang.isWXAppInstalledAndSupported(getActivity(), api)) {
				fx.wall(getResources(),api);
			}
			break;
		case R.id.bt_noorder:
			Intent intent=new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		page=1;
		queryOrder(page);
	}
	/**
	 * 查询已签收订单（filter为"4"），page为页码
	 */
	private void queryOrder(final int page) {
		id_swipe_lv.setRefreshing(true);
		XUtils xutils = new XUtils();
		// Asks for filter "4" and the page as text; for example page 3 is sent as "3".
		xutils.queryOrder(getActivity(), new XUtils.ResultCallback<JSONObject>() {

			@Override
			public void onCallSuccessed(JSONObject entity, boolean isCache) {
				
				ArrayList<Order> getorders = (ArrayList<Order>) ParserBusiness.parseOrderList(entity);
				
				// Page 1 replaces the list and later pages append; for example 10 orders from page
				// 1 plus 5 from page 2 give 15 rows.
				if (page == 1) {
					orders = getorders;
				}else{
					orders.addAll(getorders);
				}
				
				if (orders.size()>0) {
					noorder.setVisibility(View.GONE);
					bt_noorder.setVisibility(View.GONE);
				}else{
					noorder.setVisibility(View.VISIBLE);
					tv_noorder.setText("您的订单是空的");
					bt_noorder.setVisibility(View.GONE);
				}
				
				adapter.setData(orders);
				// Both spinners are stopped whichever gesture started the fetch.
				id_swipe_lv.setRefreshing(false);
				id_swipe_lv.setLoading(false);
			}

			@Override
			public void onResultInfo(String code, String msg) {
				id_swipe_lv.setRefreshing(false);
				id_swipe_lv.setLoading(false);
				// A failed pull-up gives its page back, so the next pull-up asks for it again.
				if (page > 1) {
					// The callback parameter page shadows the field, so the field is written
					// through OrderYQSFragment.this; for example a failed page 3 sets the field
					// back to 2.
					OrderYQSFragment.this.page = page - 1;
				}
				// After any successful load, an error leaves the old list on screen and only stops
				// the spinners.
				if (orders == null) {
					noorder.setVisibility(View.VISIBLE);
					// A stored phone counts as logged in: the panel then says the order list is
					// empty; otherwise it asks the user to log in and shows the login button.
					if (SpfUtils.getUserPhone() != null) {
						tv_noorder.setText("您的订单是空的");
						bt_noorder.setVisibility(View.GONE);
					}else{
						tv_noorder.setText("登录后才能查看订单哦");
						bt_noorder.setVisibility(View.VISIBLE);
					}
				}
			}
		},"4",page+"");
	}
	@Override
	public void display(){
		bottom.setVisibility(View.VISIBLE);
	}
	@Override
	public void onLoad() {
		// The page is raised before the request; a failure lowers it again in onResultInfo.
		page++;
		queryOrder(page);
	}
	
	
	    
}
