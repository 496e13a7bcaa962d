/*
 * Shows the sub-topics of one special topic in a pull-to-refresh list, and opens a product list
 * when a row is tapped. initData reads the topic id and title from the launching Intent, shows the
 * spinner and requests page 1. Every callback of that request stops both the refresh and the
 * loading indicators on the UI thread. A successful reply swaps in a new adapter built from the
 * parsed list, and pull-to-refresh resets the page to 1 and repeats the request.
 */
package com.dorvotor.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;
import com.dorvotor.client.R;
import com.dorvotor.client.adapter.SubSpecialAdapter;
import com.dorvotor.client.base.FatherActivity;
import com.dorvotor.client.entity.SubSpecial;
import com.dorvotor.client.net.ParserBusiness;
import com.dorvotor.client.net.XUtils;
import com.dorvotor.client.view.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 专题列表
 */
@SuppressLint("ResourceAsColor")
public class SubSpecialListActivity extends FatherActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnLoadListener {
	/**
	 * Kept from initData and reused to launch ProductListActivity, so it still carries the extras
	 * this screen was started with.
	 */
	private Intent intent;
	private String special_id;
	private SwipeRefreshLayout id_swipe_lv;
	private ListView lv;
	private int page = 1;
	private SubSpecialAdapter adapter;
	/**
	 * Replaced on each successful load together with the adapter built from it, so a row position
	 * in onItemClick indexes the same list the row came from.
	 */
	private ArrayList<SubSpecial> specials;
    private String titleTag;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void setView() {
		setContentView(R.layout.special_activity);
	}

	@Override
	protected void initView() {
		id_swipe_lv = (SwipeRefreshLayout) findViewById(R.id.id_swipe_lv);
		lv = (ListView) findViewById(R.id.lv);
		// A transparent selector and cache hint remove the default press highlight and the dark
		// fill drawn while scrolling.
		lv.setSelector(new ColorDrawable(0));
		lv.setCacheColorHint(0);
	}

	@Override
	protected void initData() {
		intent = getIntent();
		special_id = getIntent().getStringExtra("special_id");
		titleTag = getIntent().getStringExtra("title");
		setTitle(titleTag, "");
		
		id_swipe_lv.setColor(R.color.swipe_color1, R.color.swipe_color2, R.color.swipe_color3, R.color.swipe_color4);
		// Set by hand because the first load is not started by a pull gesture.
		id_swipe_lv.setRefreshing(true);
		
		loadSubSpecialList(page);
	}

	@Override
	protected void setListener() {
		id_swipe_lv.setOnRefreshListener(this);
		id_swipe_lv.setOnLoadListener(this);
		
		lv.setOnItemClickListener(this);
	}

	/**
	 * The parameter shadows the field, so the value passed in is the one sent, as a decimal string
	 * (1 becomes "1").
	 */
	private void loadSubSpecialList(int page) {
		new XUtils().getSubSpecial(this, new XUtils.ResultCallback<JSONObject>() {
			public void onException(HttpException error, String msg) {
				super.onException(error, msg);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						id_swipe_lv.setRefreshing(false);
						id_swipe_lv.setLoading(false);
						
					}
				});
			}
			@Override
			public void onResultInfo(String code, final String msg) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						id_swipe_lv.setRefreshing(false);
						id_swipe_lv.setLoading(false);
						
					}
				});
			}

			@Override
			public void onCallSuccessed(final JSONObject entity, boolean isCache) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Each success discards the previous list and adapter, so results never
						// accumulate across calls.
						specials = (ArrayList<SubSpecial>) ParserBusiness.parseSubSpecial(entity);
						adapter = new SubSpecialAdapter(SubSpecialListActivity.this, specials);
						lv.setAdapter(adapter);
						id_swipe_lv.setRefreshing(false);
						id_swipe_lv.setLoading(false);
						
					}
				});
			}
		}, special_id, page+"");
	}

	@Override
	public void onRefresh() {
		page = 1;
		id_swipe_lv.setRefreshing(true);
		loadSubSpecialList( page);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent.setClass(this, ProductListActivity.class);
		// These overwrite the extras copied from this screen's own launch, replacing the topic id
		// and title with the tapped row's.
		intent.putExtra("special_id", specials.get(position).special_id);
		intent.putExtra("title", specials.get(position).data.special_title);
        intent.putExtra("special_dec",specials.get(position).data.special_dec);
		startActivity(intent);
	}

	@Override
	public void onLoad() {
		// Only clears the load-more indicator; no further page is requested.
		id_swipe_lv.setLoading(false);
	}
	
	
}
