/*
 * Runs a coupon screen activity with three tabs (usable, used, expired) and a code box for
 * redeeming a coupon. Unlike the order tabs, each tab fragment is created once and afterwards only
 * hidden and shown, so a tab keeps its state between switches. Typing turns the redeem button on
 * only while the box holds text. A successful redemption puts a new usable-tab fragment in place
 * of the old one and selects that tab. initData also stores three launch extras (order mode, user
 * and an amount) in fields.
 */
package com.dorvotor.client;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;
import com.dorvotor.client.base.FatherActivity;
import com.dorvotor.client.entity.Quan;
import com.dorvotor.client.net.XUtils;
import com.dorvotor.client.utils.MyToast;

import java.util.ArrayList;

import org.json.JSONObject;

public class QuanFragment extends FatherActivity{
	
	private EditText et;
	private TextView duihuan,tv_quan_unused,tv_quan_used,tv_quan_overdue;
	/**
	 * view_quan_all, view_quan_delivery and view_quan_consignee underline tabs 0, 1 and 2
	 * respectively.
	 */
	private View view_quan_all,view_quan_delivery,view_quan_consignee;
	
	private int page=1;
	private ArrayList<Quan> quans=new ArrayList<Quan>();
	private FragmentManager fragmentManager;
    private Resources resources;
    
    private QuanUnusedFragment quanUnusedFragment;//可消费
    private QuanUsedFragment quanUsedFragment;//已消费
    private QuanOverdueFragment quanOverdueFragment;//过期
    
    private boolean isOrder=false;//由订单点击而来
    private String user;//由订单点击而来，记录当前用户
    /**
     * Filled from the "money" extra and 0.0 when it is absent, just as the "orderinfo" extra
     * defaults isOrder to false.
     */
    private double fileLimit;//由订单点击而来，记录当前用户满足使用金额
    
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
		setContentView(R.layout.quan_fragment);
	}
	
	@Override
	protected void initView() {
		et=(EditText) findViewById(R.id.et);
		duihuan=(TextView) findViewById(R.id.duihuan);
		
		tv_quan_unused= (TextView) findViewById(R.id.tv_quan_unused);
		tv_quan_used= (TextView) findViewById(R.id.tv_quan_used);
		tv_quan_overdue= (TextView) findViewById(R.id.tv_quan_overdue);
		view_quan_all = findViewById(R.id.view_quan_all);
    	view_quan_delivery = findViewById(R.id.view_quan_delivery);
    	view_quan_consignee = findViewById(R.id.view_quan_consignee);
	}
	
	@Override
	protected void initData() {
		setTitle("优惠劵", "");
		isOrder=getIntent().getBooleanExtra("orderinfo", false);
		user=getIntent().getStringExtra("user");
		fileLimit=getIntent().getDoubleExtra("money", 0.0);
		resources=getResources();
		// The fragment manager and resources must be set before setTabSelection below, which uses
		// both.
		fragmentManager=getSupportFragmentManager();
		setTabSelection(0);
		setListener();
		
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Redeem gets a click listener only here: at least one character registers this
				// activity as its listener, and an empty box removes it and greys the button.
				if (et.getText().toString().length()>=1) {
					duihuan.setBackgroundResource(R.drawable.quan_right_bg);
					duihuan.setOnClickListener(QuanFragment.this);
				}else{
					duihuan.setClickable(false);
					duihuan.setBackgroundResource(R.drawable.button_gray_bg);
					duihuan.setOnClickListener(null);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
	}
	
    @Override
    protected void setListener() {
    	tv_quan_unused.setOnClickListener(this); 
    	tv_quan_used.setOnClickListener(this);
    	tv_quan_overdue.setOnClickListener(this);
    }
	
	private void clearSelection() {
    	tv_quan_unused.setTextColor(resources.getColor(R.color.textgray));
    	tv_quan_used.setTextColor(resources.getColor(R.color.textgray));
    	tv_quan_overdue.setTextColor(resources.getColor(R.color.textgray));
    	
    	view_quan_all.setBackgroundColor(resources.getColor(R.color.textgray));
    	view_quan_delivery.setBackgroundColor(resources.getColor(R.color.textgray));
    	view_quan_consignee.setBackgroundColor(resources.getColor(R.color.textgray));
    	
    	view_quan_all.setVisibility(View.INVISIBLE);
    	view_quan_delivery.setVisibility(View.INVISIBLE);
    	view_quan_consignee.setVisibility(View.INVISIBLE);
    }
    
    private void hideFragments(FragmentTransaction transaction) {
    	// hide keeps each fragment attached with its view, so going back to a tab shows the same
    	// instance unchanged.
    	if (quanUnusedFragment != null) {
			transaction.hide(quanUnusedFragment);
		}
    	if (quanUsedFragment != null) {
			transaction.hide(quanUsedFragment);
		}
    	if (quanOverdueFragment != null) {
			transaction.hide(quanOverdueFragment);
		}
	}
    
    private void setTabSelection(int index) {
    	clearSelection();
    	FragmentTransaction transaction =fragmentManager.beginTransaction();
    	hideFragments(transaction);
    	switch (index) {
		case 0:
			tv_quan_unused.setTextColor(resources.getColor(R.color.head_background));
			view_quan_all.setBackgroundColor(resources.getColor(R.color.head_background));
			view_quan_all.setVisibility(View.VISIBLE);
			// The first visit to a tab creates and adds its fragment under a fixed tag; later
			// visits only show the stored instance.
			if (quanUnusedFragment == null) {
				quanUnusedFragment = new QuanUnusedFragment();
				transaction.add(R.id.quan_content, quanUnusedFragment,"tag1");
			} else {
				transaction.show(quanUnusedFragment);
			}
			break;
		case 1:
			tv_quan_used.setTextColor(resources.getColor(R.color.head_background));
			view_quan_delivery.setBackgroundColor(resources.getColor(R.color.head_background));
			view_quan_delivery.setVisibility(View.VISIBLE);
			if (quanUsedFragment == null) {
				quanUsedFragment = new QuanUsedFragment();
				transaction.add(R.id.quan_content, quanUsedFragment,"tag2");
			} else {
				transaction.show(quanUsedFragment);
			}
			break;
		case 2:
			tv_quan_overdue.setTextColor(resources.getColor(R.color.head_background));
			view_quan_consignee.setBackgroundColor(resources.getColor(R.color.head_background));
			view_quan_consignee.setVisibility(View.VISIBLE);
			if (quanOverdueFragment == null) {
				quanOverdueFragment  = new QuanOverdueFragment();
				transaction.add(R.id.quan_content, quanOverdueFragment,"tag3");
			} else {
				transaction.show(quanOverdueFragment);
			}
			break;
		default:
			break;
		}
    	// Unlike a plain commit, this does not throw after the state has been saved, but the
    	// change can then be lost if the activity is recreated.
    	transaction.commitAllowingStateLoss();
    }
    
    private void duihuan() {
    	// Every callback path below dismisses this dialog before anything else.
    	showProgressDialog(0);
		XUtils xutils=new XUtils();
		xutils.duihuan(this, new XUtils.ResultCallback<JSONObject>() {
			
			@Override
			public void onResultInfo(String code, String msg) {
				dismissProgressDialog();
				MyToast.show(QuanFragment.this, msg, Toast.LENGTH_LONG);
			}
			
			@Override
			public void onException(HttpException error, String msg) {
				dismissProgressDialog();
				MyToast.show(QuanFragment.this, msg, Toast.LENGTH_LONG);
			}
			
			@Override
			public void onCallSuccessed(JSONObject entity, boolean isCache) {
				dismissProgressDialog();
				// The old usable fragment is removed and a new one added, so the usable tab starts
				// again instead of showing its stored view.
				FragmentTransaction transaction =fragmentManager.beginTransaction();
				if (quanUnusedFragment != null) {
					transaction.remove(quanUnusedFragment);
				}
				quanUnusedFragment = new QuanUnusedFragment();
				transaction.add(R.id.quan_content, quanUnusedFragment,"tag1");
				// The answer may come while the screen is away, after its state was saved.
				transaction.commitAllowingStateLoss();
				// This second transaction hides all three fragments, including the one just added,
				// then shows quanUnusedFragment again because it is no longer null, leaving tab 0
				// marked and visible.
				setTabSelection(0);
			
			}
		}, et.getText().toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.duihuan:
			// Repeats the text check, since the click can arrive while the box is empty.
			if (et.getText().toString().length()>=1) {
				duihuan();
			}
			
			break;
		case R.id.tv_quan_unused:
			setTabSelection(0);
			break;
		case R.id.tv_quan_used:
			setTabSelection(1);
			break;
		case R.id.tv_quan_overdue:
			setTabSelection(2);
			break;
		default:
			break;
		}
	}
	
}
