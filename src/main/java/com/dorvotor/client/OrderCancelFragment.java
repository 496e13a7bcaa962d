/*
 * Shows a paged, pull-to-refresh list of orders fetched through XUtils.queryOrder with the first
 * string argument "-1", drawn by an OrderCancleAdapter. initView binds the views, setListener
 * wires the clicks, and initData sets up the SwipeRefreshLayout, fires the first query and
 * attaches the adapter. The field page is the shared cursor: onRefresh and onResume reset it to 1,
 * onLoad advances it, and a failed later page steps it back. Each success either replaces orders
 * (page 1) or appends to it, then hands the list to the adapter and toggles the empty-state panel,
 * which offers a login button when a query fails and no user phone is stored.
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
import com.dorvotor.client.adapter.OrderCancleAdapter;
import com.dorvotor.client.base.BaseFragment;
import com.dorvotor.client.net.ParserBusiness;
import com.dorvotor.client.net.XUtils;
import com.dorvotor.client.ui.LoginActivity;
import com.dorvotor.client.utils.FenXiang;
import com.dorvotor.client.utils.SpfUtils;
import com.dorvotor.client.view.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class OrderCancelFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	public RelativeLayout firend, wall, bottom;

	/**
	 * Handed to FenXiang for sharing and to the adapter in initData; the adapter gets whatever
	 * value is set at that moment, so setApi must run before initData.
	 */
	private IWXAPI api;

	protected OrderCancleAdapter adapter;

	/**
	 * Null until the first successful response; onResultInfo uses that null to decide whether to
	 * show the empty panel.
	 */
	private ArrayList<com.dorvotor.client.entity.Order> orders;

	private SwipeRefreshLayout id_swipe_lv;

	private Button bt_noorder;

	private RelativeLayout noorder;

	private ListView lv;

	private TextView tv_noorder;

	private int page = 1;// 默认页码

	public IWXAPI getApi() {
		return api;
	}

	public void setApi(IWXAPI api) {
		this.api = api;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept; it is detached from any earlier parent because a
		// View that already has a parent cannot be added to another container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.order_all_fragment, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);
		return rootView;
	}

	@Override
	protected void initData() {
		id_swipe_lv.setColor(R.color.swipe_color1, R.color.swipe_color2,
				R.color.swipe_color3, R.color.swipe_color4);
		id_swipe_lv.setMode(SwipeRefreshLayout.Mode.BOTH);
		id_swipe_lv.setLoadNoFull(false);
		id_swipe_lv.setOnRefreshListener(this);
		id_swipe_lv.setOnLoadListener(this);
		id_swipe_lv.setRefreshing(true);
		bottom.setVisibility(View.VISIBLE);
		bt_noorder.setVisibility(View.GONE);
		// The first query starts before the adapter exists, so orders may still be null when
		// passed below; results reach the adapter through setData in the success callback.
		queryOrder(page);

		adapter = new OrderCancleAdapter(getActivity(), orders, api);
		adapter.setFragment(OrderCancelFragment.this);
		// A transparent selector and cache colour hint keep rows free of any tap highlight or
		// scroll tint.
		lv.setSelector(new ColorDrawable(0));
		lv.setCacheColorHint(0x0000);
		lv.setAdapter(adapter);

	}

	@Override
	protected void initView() {
		id_swipe_lv = (SwipeRefreshLayout) rootView
				.findViewById(R.id.id_swipe_lv);
		lv = (ListView) rootView.findViewById(R.id.lv);
		firend = (RelativeLayout) rootView.findViewById(R.id.friend);
		wall = (RelativeLayout) rootView.findViewById(R.id.wall);
		bottom = (RelativeLayout) rootView.findViewById(R.id.bottom);
		noorder = (RelativeLayout) rootView.findViewById(R.id.noorder);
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
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bottom:
			bottom.setVisibility(View.GONE);
			break;
		case R.id.friend:
			// Sharing goes ahead only when FenXiang.isWXAppInstalledAndSupported accepts api;
			// otherwise the tap does nothing here.
			if (FenXiang.isWXAppInstalledAndSupported(getActivity(), api)) {
				fx.friend(this.getResources(), api);
			}
			break;
		case R.id.wall:
			if (FenXiang.isWXAppInstalledAndSupported(getActivity(), api)) {
				fx.wall(this.getResources(), api);
			}
			break;
		// This button is shown only after a failed query with no stored user phone, so it leads to
		// LoginActivity.
		case R.id.bt_noorder:
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down restarts at page 1, so the success handler replaces orders instead of
		// appending to them.
		page = 1;
		queryOrder(page);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderCancelFragment");
		// Each return to the fragment reloads page 1, which drops any later pages that were
		// appended.
		page = 1;
		queryOrder(page);
		bottom.setVisibility(View.GONE);
		bt_noorder.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderCancelFragment");
	}

	private void queryOrder(int page) {
		id_swipe_lv.setRefreshing(true);
		// The parameter page shadows the field, and both callbacks capture the parameter, so they
		// see the page this request asked for even if the field changes before the reply.
		new XUtils().queryOrder(getActivity(),
				new XUtils.ResultCallback<JSONObject>() {
					@Override
					public void onResultInfo(String state, String errMsg) {
						id_swipe_lv.setRefreshing(false);
						id_swipe_lv.setLoading(false);
						// A failed pull-up gives its page back, so the next pull-up asks for it
						// again.
						if (page > 1)
							OrderCancelFragment.this.page = page - 1;
						// The empty panel appears only when nothing has loaded yet, so a failure
						// after an earlier success leaves the shown list alone; a stored user
						// phone counts as logged in.
						if (orders == null) {
							noorder.setVisibility(View.VISIBLE);
							if (SpfUtils.getUserPhone() != null) {
								tv_noorder.setText("您的订单是空的");
								bt_noorder.setVisibility(View.GONE);
							} else {
								tv_noorder.setText("登录后才能查看订单哦");
								bt_noorder.setVisibility(View.VISIBLE);
							}
						}
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onCallSuccessed(JSONObject entity,
							boolean isFromCache) {
						ArrayList<com.dorvotor.client.entity.Order> pageOrders = (ArrayList<com.dorvotor.client.entity.Order>) ParserBusiness
								.parseOrderList(entity);
						// Page 1 replaces the list and later pages append to it; for example, 10
						// held orders plus a page 2 of 10 give 20, and the append needs orders to
						// be non-null from an earlier page 1.
						if (page == 1)
							orders = pageOrders;
						else
							orders.addAll(pageOrders);

						// The panel follows the merged total, so an empty later page does not show
						// the empty message while earlier orders remain.
						if (orders.size() > 0) {
							noorder.setVisibility(View.GONE);
							bt_noorder.setVisibility(View.GONE);
						} else {
							noorder.setVisibility(View.VISIBLE);
							tv_noorder.setText("您的订单是空的");
							bt_noorder.setVisibility(View.GONE);
						}

						adapter.setData(orders);

						id_swipe_lv.setRefreshing(false);
						id_swipe_lv.setLoading(false);
					}
				}, "-1", page + "");
	}

	@Override
	public void display() {
		bottom.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoad() {
		// Pull-up advances the field before querying; a failure in onResultInfo steps it back.
		page++;
		queryOrder(page);
	}

}
