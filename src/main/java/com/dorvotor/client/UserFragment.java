package com.dorvotor.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvotor.client.base.BaseFragment;
import com.dorvotor.client.net.XUtils;
import com.dorvotor.client.ui.ConsigneeAddressListActivity;
import com.dorvotor.client.ui.LoginActivity;
import com.dorvotor.client.ui.MsgActivity;
import com.dorvotor.client.ui.MyCollectActivity;
import com.dorvotor.client.ui.UserAboutActivity;
import com.dorvotor.client.ui.UserFeedBackActivity;
import com.dorvotor.client.ui.UserRedeemCodeActivity;
import com.dorvotor.client.ui.UserinfoActivity;
import com.dorvotor.client.utils.SpfUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "My" tab. It shows login state, the phone number and the invite code, and routes taps to the
 * user screens. A null stored phone number means logged out.
 */
public class UserFragment extends BaseFragment {
	private TextView phonenum;
	private LinearLayout l_collect;
	private LinearLayout l_address;
	private LinearLayout l_quan;
	private LinearLayout l_fankui;
	private LinearLayout l_guanyu;
	private TextView desc_logintip;
	private LinearLayout l_userinfo;
	private LinearLayout l_userredeemcode;
	private RelativeLayout msg;
	private TextView desc;
	private TextView tv_redeemcode;
	
	private ImageView msg1;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across view recreation, so the layout is inflated only once per
		// fragment instance.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.user_fragment, null);
		}
		// A reused rootView may still be attached to the previous container. A view can have only
		// one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null) {
			parent.removeView(rootView);
		}

		return rootView;

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so analytics timing covers only the visible period.
		MobclickAgent.onPageStart("UserFragmentl");
		// The message icon follows the stored flag on every resume, so changes made while away
		// show up here.
		if(SpfUtils.getXGMsg()){
			msg1.setImageResource(R.drawable.msg1);
		}else{
			msg1.setImageDrawable(getResources().getDrawable(R.drawable.msg));
		}
		if(SpfUtils.getUserPhone() == null) {
			phonenum.setVisibility(View.GONE);
			desc.setVisibility(View.GONE);
			desc_logintip.setVisibility(View.VISIBLE);
			// Resets the invite text when logged out, so an invite code fetched for a previous
			// login is not left on screen.
			tv_redeemcode.setText("邀请得大礼");
		} else {
			phonenum.setVisibility(View.VISIBLE);
			phonenum.setText(SpfUtils.getUserPhone());
			desc.setVisibility(View.VISIBLE);
			desc_logintip.setVisibility(View.GONE);
			// The invite code is fetched again on every resume while logged in.
			detailed();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserFragmentl");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		phonenum = (TextView) rootView.findViewById(R.id.phonenum);
		desc = (TextView) rootView.findViewById(R.id.desc);
		desc_logintip= (TextView)rootView.findViewById(R.id.desc_logintip);
		l_collect = (LinearLayout) rootView.findViewById(R.id.l_collect);
		l_address = (LinearLayout) rootView.findViewById(R.id.l_address);
		l_quan = (LinearLayout) rootView.findViewById(R.id.l_quan);
		l_fankui = (LinearLayout) rootView.findViewById(R.id.l_fankui);
		l_guanyu = (LinearLayout) rootView.findViewById(R.id.l_guanyu);
		l_userinfo = (LinearLayout) rootView.findViewById(R.id.l_userinfo);
		l_userredeemcode = (LinearLayout) rootView.findViewById(R.id.l_userredeemcode);
		msg =(RelativeLayout)rootView.findViewById(R.id.msg);
		msg1=(ImageView)rootView.findViewById(R.id.msg1);
		tv_redeemcode = (TextView)rootView.findViewById(R.id.tv_redeemcode);
	}

	@Override
	protected void initData() {
		// Stores this fragment in the static XGReceiver.userFragment field.
		XGReceiver.userFragment = UserFragment.this;
		if(SpfUtils.getUserPhone() != null) {
			phonenum.setText(SpfUtils.getUserPhone());
			desc.setVisibility(View.VISIBLE);
			desc_logintip.setVisibility(View.GONE);
			detailed();
		} else {
			phonenum.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {

		l_collect.setOnClickListener(this);
		l_address.setOnClickListener(this);
		l_quan.setOnClickListener(this);
		l_fankui.setOnClickListener(this);
		l_guanyu.setOnClickListener(this);
		l_userinfo.setOnClickListener(this);
		l_userredeemcode.setOnClickListener(this);
		msg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch(v.getId()) {
		// These account-bound entries open LoginActivity instead of their target while no phone
		// number is stored. Feedback and about open without login.
		case R.id.l_quan:
			if(SpfUtils.getUserPhone() == null) {
				intent.setClass(getActivity(), LoginActivity.class);
			} else {
				intent.setClass(getActivity(), QuanFragment.class);
				intent.putExtra("user", "user");
			}

			break;
		case R.id.msg:
			if(SpfUtils.getUserPhone() == null) {
				intent.setClass(getActivity(), LoginActivity.class);
			} else {
				intent.setClass(getActivity(), MsgActivity.class);
			}		

			break;
		case R.id.l_userinfo:
			if(SpfUtils.getUserPhone() == null) {
				intent.setClass(getActivity(), LoginActivity.class);
			} else {
				intent.setClass(getActivity(), UserinfoActivity.class);
			}		

			break;
		case R.id.l_collect:
			if(SpfUtils.getUserPhone() == null) {
				intent.setClass(getActivity(), LoginActivity.class);
			} else {
				intent.setClass(getActivity(), MyCollectActivity.class);
			}			

			break;
		case R.id.l_address:
			if(SpfUtils.getUserPhone() == null) {
				intent.setClass(getActivity(), LoginActivity.class);
			} else {
				intent.setClass(getActivity(), ConsigneeAddressListActivity.class);
			}			
			break;
		case R.id.l_userredeemcode:
			if(SpfUtils.getUserPhone() == null) {
				intent.setClass(getActivity(), LoginActivity.class);
			} else {
				intent.setClass(getActivity(), UserRedeemCodeActivity.class);
			}		
			
			
			break;
		case R.id.l_fankui:
			intent.setClass(getActivity(), UserFeedBackActivity.class);
			break;

		case R.id.l_guanyu:
			intent.setClass(getActivity(), UserAboutActivity.class);
			break;
		}
		startActivity(intent);
	}

	/**
	 * Always shows the msg1 icon, the same one onResume picks when getXGMsg() is true.
	 */
	public void updateui() {
		msg1.setImageResource(R.drawable.msg1);
	}
	
	
	/**
	 * Requests the user's details by stored phone number and shows the invite code. onResultInfo
	 * ignores result codes. The success callback posts to the UI thread before touching views,
	 * and does nothing once the fragment has left its activity.
	 */
	private void detailed() {
		new XUtils().detailed(getActivity(), new XUtils.ResultCallback<JSONObject>() {
			@Override
			public void onResultInfo(String code, String msg) {
			}
			@Override
			public void onCallSuccessed(final JSONObject entity, boolean isCache) {
				if (getActivity() == null) {
					return;
				}
				//更新主线程UI
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// For {"data":{"promoteCode":"AB12"}} the label becomes "邀请得大礼  [
							// 我的邀请码：AB12 ]". If data or promoteCode is missing, the JSONException
							// is only printed and the label keeps its previous text.
							String promoteCode = entity.getJSONObject("data").getString("promoteCode");
							tv_redeemcode.setText("邀请得大礼  [ 我的邀请码："+promoteCode+" ]");
							
							}catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		},SpfUtils.getUserPhone());

	}	
	
	
	
}
