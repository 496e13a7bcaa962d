/*
 * Sends the text typed into one input field as user feedback when the title bar's right button is
 * tapped. Empty input only shows a prompt. Otherwise a progress dialog stays up until the request
 * answers. The server's message is toasted on a result or an error; on success a confirmation is
 * toasted and the screen closes.
 */
package com.dorvotor.client.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;
import com.dorvotor.client.R;
import com.dorvotor.client.base.FatherActivity;
import com.dorvotor.client.net.XUtils;
import com.dorvotor.client.utils.MyToast;

import org.json.JSONObject;

/**
 * 用户反馈
 */
public class UserFeedBackActivity extends FatherActivity {
	private EditText et;
	private Intent intent;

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
		setContentView(R.layout.user_feedback_activity);
	}

	@Override
	protected void initView() {
		et = (EditText) findViewById(R.id.et);
		
		
	}

	@Override
	protected void initData() {
		setTitle("用户反馈", "发送");
		
		// The whole send flow lives in this listener, which is why setListener stays empty.
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This is a length check only, so input made of spaces passes and is sent as
				// typed.
				if (et.getText().length()==0) {
					MyToast.show(UserFeedBackActivity.this, "请输入反馈消息", Toast.LENGTH_SHORT);
				}else{
					showProgressDialog(0);
					new XUtils().feedback(UserFeedBackActivity.this, new XUtils.ResultCallback<JSONObject>() {
						
						@Override
						public void onResultInfo(String code, final String msg) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									dismissProgressDialog();
									MyToast.show(UserFeedBackActivity.this, msg, Toast.LENGTH_LONG);
								}
							});
						}

						@Override
						public void onException(HttpException error, String msg) {
							dismissProgressDialog();
							MyToast.show(UserFeedBackActivity.this, msg, Toast.LENGTH_LONG);
						}
						
						@Override
						public void onCallSuccessed(JSONObject entity, boolean isCache) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									dismissProgressDialog();
									MyToast.show(UserFeedBackActivity.this, "反馈信息发送成功", Toast.LENGTH_SHORT);
									
								}
							});
							// Runs right after the toast runnable is posted, so closing does not
							// wait for it.
							finish();
						}
					}, et.getText().toString());
				}
			}
		});
	}

	@Override
	protected void setListener() {
		
	}

}
