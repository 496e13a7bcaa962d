/*
 * Shows the user's invitation statistics and badge progress, and lets a user without an inviter
 * enter one invitation code once. initData calls detailed(), whose reply fills the counters, the
 * user's own code, the progress bar and the badges, then decides whether the code field and its
 * confirm button stay usable. It then posts to handler, which attaches the confirm button's
 * listener only if the button is still clickable. Confirming calls writeinvite, and a reply with
 * code "200" posts to writeinviteHandler, which locks the field on the submitted code. The other
 * buttons open explanation screens, open the share screen with the user's own code, or send the
 * badge request.
 */
package com.dorvotor.client.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.dorvotor.client.R;
import com.dorvotor.client.base.FatherActivity;
import com.dorvotor.client.net.XUtils;
import com.dorvotor.client.utils.LogUtils;
import com.dorvotor.client.utils.MyToast;
import com.dorvotor.client.utils.SpfUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRedeemCodeActivity extends FatherActivity {
	private EditText etredeemcode;
	private Button btshare, btreceive;
	private TextView tv_redeemcode;
	private TextView tv_invitation;
	private TextView tv_indirectinvitation;
	private TextView tv_money;
	private TextView tv_defeat;
	private TextView tv_percent;
	private TextView tv_user;
	private TextView tv_direct;
	private TextView tv_indirect;
	private TextView tv_acquisition;
	private TextView tv_people;
	private TextView tv_myredeemcode;
	private ImageView ivquestion1;
	private ImageView ivquestion2;
	private LinearLayout ll_people;
	private Intent intent;
	private ProgressBar pb_progressbar;
	private ImageView badge200gray;
	private ImageView badge100gray;
	private ImageView badge50gray;

	/**
	 * Trimmed text of the code field, taken when confirming; writeinviteHandler writes it back
	 * into the field after the server accepts it.
	 */
	private String etredeemcodeContent;
	private String fontPath1 = "BRLNSDB.TTF";
	private String fontPath2 = "BAUHS93.TTF";
	private String fontPath3 = "notdef.otf";
	private IWXAPI api;
	private String isRoot2="1";
	/**
	 * The user's own code from detailed(), passed to ShareActivity; it is empty until that reply
	 * arrives.
	 */
	private String myPromoteCode="";
	private Button invitedcode;

	public IWXAPI getApi() {
		return api;
	}

	public void setApi(IWXAPI api) {
		this.api = api;
	}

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

	private Typeface tf1 = null;
	private Typeface tf2 = null;
	private Typeface tf3 = null;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_user_redeemcode);
	}

	@Override
	protected void initView() {
		ll_people = (LinearLayout) findViewById(R.id.ll_people);
		etredeemcode = (EditText) findViewById(R.id.etredeemcode);
		invitedcode = (Button) findViewById(R.id.invitedcode);
		btshare = (Button) findViewById(R.id.btshare);
		btreceive = (Button) findViewById(R.id.btreceive);
		// Loaded from assets by file name; tf2 with fake bold is applied to the numeric views and
		// tf3 to the labels.
		tf1 = Typeface.createFromAsset(getAssets(), fontPath1);
		tf2 = Typeface.createFromAsset(getAssets(), fontPath2);;
		tf3 = Typeface.createFromAsset(getAssets(), fontPath3);
		tv_redeemcode = (TextView) findViewById(R.id.tv_redeemcode);
		tv_invitation = (TextView) findViewById(R.id.tv_invitation);
		tv_invitation.setTypeface(tf2);
		tv_invitation.getPaint().setFakeBoldText(true);
		tv_indirectinvitation = (TextView) findViewById(R.id.tv_indirectinvitation);
		tv_indirectinvitation.setTypeface(tf2);
		tv_indirectinvitation.getPaint().setFakeBoldText(true);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money.setTypeface(tf2);
		tv_money.getPaint().setFakeBoldText(true);
		tv_defeat = (TextView) findViewById(R.id.tv_defeat);
		tv_defeat.setTypeface(tf3);
		tv_percent = (TextView) findViewById(R.id.tv_percent);
		tv_percent.setTypeface(tf2);
		tv_percent.getPaint().setFakeBoldText(true);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_user.setTypeface(tf3);
		tv_direct = (TextView) findViewById(R.id.tv_direct);
		tv_direct.setTypeface(tf3);
		tv_indirect = (TextView) findViewById(R.id.tv_indirect);
		tv_indirect.setTypeface(tf3);
		tv_acquisition = (TextView) findViewById(R.id.tv_acquisition);
		tv_acquisition.setTypeface(tf3);
		tv_myredeemcode = (TextView) findViewById(R.id.tv_myredeemcode);
		tv_myredeemcode.setTypeface(tf3);

		tv_user.getPaint().setFakeBoldText(true);
		tv_people = (TextView) findViewById(R.id.tv_people);
		ivquestion1 = (ImageView) findViewById(R.id.ivquestion1);
		ivquestion2 = (ImageView) findViewById(R.id.ivquestion2);
		pb_progressbar = (ProgressBar) findViewById(R.id.pb_progressbar);
		badge200gray = (ImageView) findViewById(R.id.badge200gray);
		badge100gray = (ImageView) findViewById(R.id.badge100gray);
		badge50gray = (ImageView) findViewById(R.id.badge50gray);

	}

	@Override
	protected void initData() {
		setTitle("邀请码", "");
		detailed();
	}

	private void detailed() {
		// The dialog is dismissed in each of the three callbacks, including after a parse failure.
		showProgressDialog(0);
		new XUtils().detailed(this, new XUtils.ResultCallback<JSONObject>() {
			@Override
			public void onResultInfo(String code, final String msg) {
				if (!msg.equals("")) {
					MyToast.show(UserRedeemCodeActivity.this, msg, 1000);
				}
				dismissProgressDialog();

			}

			@Override
			public void onException(HttpException error, String msg) {
				dismissProgressDialog();
			}

			@Override
			public void onCallSuccessed(JSONObject entity, boolean isCache) {

				try {
					JSONObject data = entity.getJSONObject("data");
					// getString throws if a key is missing, which jumps to the catch block and
					// posts the failure message instead of finishing the screen update.
					String isRoot = data.getString("isRoot");
					isRoot2 = isRoot;
					data.getString("userid");
					String parentCode = data.getString("parentCode");
					String promoteCode = data.getString("promoteCode");
					myPromoteCode = promoteCode;
					String invitercnt1 = data.getString("invitercnt1");
					String invitercnt2 = data.getString("invitercnt2");
					String couponTotal = data.getString("couponTotal");
					String rankings = data.getString("rankings");
					// 邀请人数
					tv_invitation.setText(invitercnt1);
					// 间接邀请人数
					tv_indirectinvitation.setText(invitercnt2);
					// 现金卡金额
					tv_money.setText("￥" + couponTotal);
					tv_percent.setText(rankings + "%");
					// 邀请码
					tv_redeemcode.setText(promoteCode);
					// 设置徽章进度条
					pb_progressbar.setProgress(Integer.parseInt(invitercnt1));
					// Each threshold reached turns its badge from gray to colored, and tv_people
					// shows the invites left until the next one: 30 gives "20"; 75 colors the 50
					// badge and gives "25"; 150 colors 50 and 100 and gives "50"; 200 or more
					// colors all three and hides the remaining-count row.
					int people = Integer.parseInt(invitercnt1);
					if (people < 50) {
						tv_people.setText(50 - people + "");
					}
					if (people >= 50) {
						badge50gray.setImageResource(R.drawable.badge50);
						if (people < 100) {
							tv_people.setText(100 - people + "");

						}
					}

					if (people >= 100) {
						badge100gray.setImageResource(R.drawable.badge100);
						if (people < 200) {
							tv_people.setText(200 - people + "");
						}
					}

					if (people >= 200) {
						badge200gray.setImageResource(R.drawable.badge200);
						ll_people.setVisibility(View.GONE);
					}
					// For "0", an existing non-empty parentCode is shown and locked; otherwise the
					// button stays clickable, so handler will attach its listener.
					if (isRoot.equals("0")) {
						if(!(parentCode==null) && !parentCode.equals("")){
						etredeemcode.setText(parentCode);
						noShowcopy(etredeemcode);
						invitedcode.setClickable(false);
						invitedcode.setBackgroundResource(R.drawable.queding_1);}
						else{
							invitedcode.setClickable(true);
						}
					} else if (isRoot.equals("1")) {
						etredeemcode.setHint("");
						noShowcopy(etredeemcode);
						invitedcode.setClickable(false);
						invitedcode.setBackgroundResource(R.drawable.queding_1);
					}
					// 点击确定邀请码点击方法
					handler.sendEmptyMessage(HANDLER_MSG_SUCCESS);

				} catch (JSONException e) {
					e.printStackTrace();
					// The confirm button then gets no listener, since only the success message
					// attaches one.
					handler.sendEmptyMessage(HANDLER_MSG_FIAL);
				}
				// Reached on both the success path and the JSON failure path.
				dismissProgressDialog();
			}
		}, SpfUtils.getUserPhone());

	}

	/**
	 * Makes the field read-only to the user: no focus, so no typing; no long press or selection;
	 * and an action-mode callback that refuses to create the copy/paste bar by returning false.
	 */
	protected void noShowcopy(EditText etredeemcode) {
		etredeemcode.setFocusable(false);
		etredeemcode.setLongClickable(false);
		etredeemcode.setTextIsSelectable(false);
		etredeemcode.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});

	}

	@Override
	protected void setListener() {
		// invitedcode is not registered here; handler attaches its listener once detailed() has
		// answered.
		btshare.setOnClickListener(this);
		btreceive.setOnClickListener(this);
		ivquestion1.setOnClickListener(this);
		ivquestion2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// FatherActivity's handling runs first; ids not matched below are left to it.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivquestion1:
			intent = new Intent(this, popupwindowActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		case R.id.btreceive:
			badge();
			break;
		// 分享给朋友
		case R.id.btshare:
			intent = new Intent(this, ShareActivity.class);
			intent.putExtra("invitecode", myPromoteCode);
			startActivity(intent);

			break;
		case R.id.ivquestion2:
			intent = new Intent(this, popupwindowActivity.class);
			intent.putExtra("flag", 2);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Created as a field, so it handles messages on the Looper of the thread that built the
	 * activity; detailed() posts its outcome here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_SUCCESS:
				// Checked because detailed() made the button unclickable when the code is already
				// fixed; setOnClickListener would make it clickable again.
				if (invitedcode.isClickable()) {
					invitedcode.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stored before sending so writeinviteHandler shows exactly what was
							// accepted; input of only spaces counts as empty.
							etredeemcodeContent = etredeemcode.getText()
									.toString().trim();
							if (!etredeemcodeContent.equals("")) {
								writeinvite(etredeemcode.getText().toString()
										.trim());
							} else {
								MyToast.show(UserRedeemCodeActivity.this,
										"请输入邀请码", 1000);
								
							}
						}
					});
				}
				break;
			case HANDLER_MSG_FIAL:
				MyToast.show(UserRedeemCodeActivity.this, "数据加载失败！", 1000);
				break;
			case HANDLER_MSG_NULL:
				break;
			}
		}
	};
	/**
	 * Being constant expressions, they can serve as case labels even though they are declared after
	 * the handlers.
	 */
	private final int HANDLER_MSG_SUCCESS = 1;
	private final int HANDLER_MSG_FIAL = 2;
	private final int HANDLER_MSG_NULL = 3;

	/**
	 * Used only by writeinvite; on success it locks the field with the stored code and sets the
	 * same button background that detailed() uses for an existing parentCode.
	 */
	private Handler writeinviteHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_SUCCESS:
				if (!(etredeemcodeContent == null)) {
					if (!etredeemcodeContent.equals("")) {
						etredeemcode.setText(etredeemcodeContent);
						noShowcopy(etredeemcode);
						invitedcode.setClickable(false);
						invitedcode.setBackgroundResource(R.drawable.queding_1);
					}
				}

				break;
			case HANDLER_MSG_FIAL:
				MyToast.show(UserRedeemCodeActivity.this, "数据加载失败！", 1000);
				break;
			case HANDLER_MSG_NULL:
				break;
			}
		}
	};

	private void writeinvite(final String invitenum) {
		showProgressDialog(0);
		new XUtils().writeinvite(this, new XUtils.ResultCallback<JSONObject>() {
			@Override
			public void onResultInfo(String code, final String msg) {
				dismissProgressDialog();
				if (!msg.equals("")) {
					MyToast.show(UserRedeemCodeActivity.this, msg, 1000);
				}
			}

			@Override
			public void onException(HttpException error, String msg) {
				dismissProgressDialog();
			}

			@Override
			public void onCallSuccessed(JSONObject entity, boolean isCache) {
				dismissProgressDialog();
				String msg;
				try {
					msg = entity.getString("msg");
					String code = entity.getString("code");
					// Only "200" locks the field; any other code just shows the server message and
					// leaves the field editable for another try.
					if (code.equals("200")) {
						MyToast.show(UserRedeemCodeActivity.this, msg, 1000);
						LogUtils.e(msg);
						//这个handler的作用是下方etredeemcode变成邀请码
						writeinviteHandler.sendEmptyMessage(HANDLER_MSG_SUCCESS);
					}else{
						MyToast.show(UserRedeemCodeActivity.this, msg, 1000);
						LogUtils.e(msg);
					}
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				}
		}, SpfUtils.getUserPhone(), invitenum);
	}

	/**
	 * Shows the popup layout at a fixed 800 by 480 size, below the code field for ivquestion1 or
	 * centred in the window for ivquestion2; any other id builds the popup without showing it. The
	 * background drawable together with setFocusable lets a touch outside or Back close it.
	 */
	private void showPopupWindow(int id) {
		View root = getLayoutInflater().inflate(R.layout.popup, null);

		PopupWindow popup = new PopupWindow(root, 800, 480);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		if (id == R.id.ivquestion1) {
			popup.showAsDropDown(etredeemcode);

		} else if (id == R.id.ivquestion2) {
			popup.showAtLocation((View) this.findViewById(R.id.ivquestion2),
					Gravity.CENTER, 0, 0);
		}

	}
	/**
	 * Sent when btreceive is tapped; only the reply's msg is shown, and nothing on screen is
	 * reloaded afterwards.
	 */
	private void badge(){
		showProgressDialog(0);
		new XUtils().badge(this, new XUtils.ResultCallback<JSONObject>() {

			@Override
			public void onResultInfo(String code, final String msg) {
				dismissProgressDialog();
				if (!msg.equals("")) {
					MyToast.show(UserRedeemCodeActivity.this, msg, Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onException(HttpException error, String msg) {
				dismissProgressDialog();
			}
			@Override
			public void onCallSuccessed(JSONObject entity, boolean isCache) {
				dismissProgressDialog();
				String msg;
				try {
					msg = entity.getString("msg");
					if (!msg.equals("")) {
						MyToast.show(UserRedeemCodeActivity.this, msg, 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, SpfUtils.getUserPhone());
				
	}
}
