/*
 * Fetches the coupon list, keeps the entries the class comment describes, and lets an ordering
 * screen return one of them to its caller. initData reads the order flag, the user and the order
 * amount from the host intent. It then starts the request and binds a QuanAdapter to the shared
 * quans list. Each request clears that list, and the success callback refills it and passes it
 * back to the adapter. The empty-state layout shows whenever a request fails or yields nothing.
 * Refresh reloads page 1, and loading more does nothing.
 */
package com.dorvotor.client;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;
import com.dorvotor.client.adapter.QuanAdapter;
import com.dorvotor.client.base.BaseFragment;
import com.dorvotor.client.entity.Quan;
import com.dorvotor.client.net.ParserBusiness;
import com.dorvotor.client.net.XUtils;
import com.dorvotor.client.utils.MyToast;
import com.dorvotor.client.view.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Coupon tab listing entries that are not marked used ("1") and whose status is not "0". This is
 * the only tab that reads the user and the amount from the hosting intent.
 */
public class QuanUnusedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener {
	private ListView lv;
	private QuanAdapter adapter;
	private int page = 1;
	private RelativeLayout noquan;
	/**
	 * Backing list shared with the adapter; each request clears it before filling it again.
	 */
	private ArrayList<Quan> quans = new ArrayList<Quan>();
	private boolean isOrder = false;//是否可下单
	/**
	 * Order amount from the "money" extra, compared against each coupon's threshold; it is 0.0
	 * when the extra is absent.
	 */
	private double fileLimit; //使用条件
	/**
	 * Value of the "user" extra; a coupon is returned to the caller only when it is non-empty.
	 */
	private String user;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("QuanUnusedFragment"); // 统计页面
		}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("QuanUnusedFragment"); // 统计页面结束

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in rootView and reused when the fragment's view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_quan_unused, null);
		}
		// A reused view may still belong to the previous container, and Android refuses to add a
		// view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onRefresh() {
		page = 1;
		getQuanList(page);
	}
	@Override
	protected void initView() {
		lv = (ListView) rootView.findViewById(R.id.lv);
		noquan = (RelativeLayout) rootView.findViewById(R.id.noquan);
	}

	@Override
	protected void initData() {
		isOrder = getActivity().getIntent().getBooleanExtra("orderinfo", false);
		user = getActivity().getIntent().getStringExtra("user");
		fileLimit = getActivity().getIntent().getDoubleExtra("money", 0);
		// The request starts before the adapter exists, and its callbacks call adapter.setData, so
		// they rely on arriving after this method returns.
		getQuanList(page);
		adapter = new QuanAdapter(getActivity(), quans);
		lv.setSelector(new ColorDrawable(0));
		lv.setCacheColorHint(0);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Listed entries already pass the used and status checks, so in order mode a click
				// is decided by the amount threshold and the user.
				if (isOrder) {
					// 跳转
					if("1".equals(quans.get(position).is_used)){
						MyToast.show(getActivity(), "该优惠券已使用",Toast.LENGTH_LONG);
					}else if("0".equals(quans.get(position).status)){
						MyToast.show(getActivity(), "该优惠券无效",Toast.LENGTH_LONG);
					}else if (quans.get(position).fileLimit != null && fileLimit < (Double.parseDouble(quans.get(position).fileLimit))){
						MyToast.show(getActivity().getApplicationContext(), "无法使用该优惠券", Toast.LENGTH_LONG);
					}else if(!TextUtils.isEmpty(user)){
						Intent i = new Intent();
						i.putExtra("couponid", quans.get(position).id);
						i.putExtra("quantitle", quans.get(position).title);
						i.putExtra("faceprice", quans.get(position).faceprice);
						// Unlike the other coupon tabs, this one also sends the threshold string
						// back with the result.
						i.putExtra("fileLimit", quans.get(position).fileLimit);
						// Result code 120 goes to the activity that started the host; the host
						// then closes.
						getActivity().setResult(120, i);
						getActivity().finish();
					}
				}

			}
		});
	}

	@Override
	protected void setListener() {
	}

	private void getQuanList(int page){
		// Clearing first means a failed or empty reply leaves no coupons from an earlier load.
		quans.clear();
		showProgressDialog(0);
		XUtils xUtils = new XUtils();
		xUtils.getQuanList(getActivity(), new XUtils.ResultCallback<JSONObject>() {
			@Override
			public void onResultInfo(String code, String message) {
				dismissProgressDialog();
				MyToast.show(getActivity(), message, Toast.LENGTH_SHORT);
				// Reveals the empty view only when no coupons are held after the server message is
				// shown.
				if (quans == null || quans.isEmpty()) {
					noquan.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onException(HttpException error, String msg) {
				dismissProgressDialog();
				MyToast.show(getActivity(), msg, Toast.LENGTH_SHORT);
				// A failed request always shows the empty view and rebinds the cleared list.
				noquan.setVisibility(View.VISIBLE);
				adapter.setData(quans);
			}

			@Override
			public void onCallSuccessed(JSONObject entity, boolean isCache) {
				dismissProgressDialog();
				ArrayList<Quan> resultquans = (ArrayList<Quan>) ParserBusiness.parseQuanList(entity);
				for (int i = 0; i < resultquans.size(); i++) {
					// Example: is_used "0" with status "1" is kept, and is_used "1" or status "0"
					// drops it. Because "1".equals(null) is false, a missing is_used or status
					// also lets the entry through.
					if(!"1".equals(resultquans.get(i).is_used) && !"0".equals(resultquans.get(i).status)){
						quans.add(resultquans.get(i));
					}
				}
				// Hides the empty view only when at least one entry passed the filter.
				if (quans.size() > 0) {
					noquan.setVisibility(View.GONE);
				}else {
					noquan.setVisibility(View.VISIBLE);
				}
				adapter.setData(quans);
				
			}
		}, page);
	}
}
