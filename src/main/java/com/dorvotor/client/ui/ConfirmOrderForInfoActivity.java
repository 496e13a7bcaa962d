/*
 * Confirms an order for one product: it shows the stored address, lets the user change the
 * quantity, choose a coupon and attach up to three pictures, and shows the amount to pay. Quantity
 * and coupon changes go through calculate, which derives the payable total from the price, the fee
 * threshold and the coupon. Each quantity change also clears the chosen coupon and recounts usable
 * ones through getQuanList, whose count reaches the label through the handler. Pictures come back
 * through onActivityResult as saved local files; their paths are kept in pics, their decoded
 * bitmaps are cached in picMap, and updateImage draws them. Submitting first shows dialog; when
 * pictures are needed, getQNToken fetches upload credentials, uploadImage stores each picture and
 * collects its URL in sb, and the last counted upload calls addOrder.
 */
package com.dorvotor.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;
import com.dorvotor.client.QuanFragment;
import com.dorvotor.client.R;
import com.dorvotor.client.base.FatherActivity;
import com.dorvotor.client.entity.Product;
import com.dorvotor.client.entity.Quan;
import com.dorvotor.client.net.ImageViewLoader;
import com.dorvotor.client.net.ParserBusiness;
import com.dorvotor.client.net.XUtils;
import com.dorvotor.client.utils.FileUtils;
import com.dorvotor.client.utils.LogUtils;
import com.dorvotor.client.utils.MyToast;
import com.dorvotor.client.utils.SpfUtils;
import com.dorvotor.client.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmOrderForInfoActivity extends FatherActivity {
	/**
	 * Request code for the coupon screen; onActivityResult reads couponid, faceprice and fileLimit
	 * from its result.
	 */
	public static final int CODE_QUAN = 1000;
	protected static final int PAYSTYLE_SUCCESS = 1;
	protected static final int QUAN_SUCCESS = 0;
	private TextView submit;
	private TextView quan;
	private TextView totalmoney;
	private TextView name;
	private TextView phonenum;
	private TextView address;
	private TextView yunfei;
	private TextView money;
	private TextView gtitle;
	private TextView numold;
	private TextView numnew;
	private ImageView add_num;
	private ImageView reduce;
	private ImageView iv, iv1, iv2, iv3;
	private ImageView del1, del2, del3;
	private RelativeLayout rel1, rel2, rel3;
	private RelativeLayout rel_address;
	private RelativeLayout add_address;
	private LinearLayout l_quan;
	private Product product;
	/**
	 * Local file paths of the attached pictures in the order added; the iv3 handler opens the
	 * picker only while fewer than three are held, and updateImage draws sizes 0 to 3.
	 */
	private ArrayList<String> pics = new ArrayList<String>();
	/**
	 * Quantity ordered; reduce never takes it below 1, and add_num caps it at the stock count
	 * unless that count is -1.
	 */
	private int totalnum = 1;
	/** 拍照 */
	private static final int TAKE_PICTURE = 0;
	private static final int RESULT_LOAD_IMAGE = 1;
	private static final int CUT_PHOTO_REQUEST_CODE = 2;
	private static final int SELECTIMG_SEARCH = 3;
	private LinearLayout yizhu;
	private View yizhu_line;
	private TextView submit_red;
	private ImageView chutag;
	/**
	 * Comma-joined picture URLs sent with the order; addOrder fills it from sb, and it stays empty
	 * when nothing was collected.
	 */
	private String postimgfile = "";
	/**
	 * Id of the chosen coupon, null when none is chosen; every quantity change resets it.
	 */
	private String couponid;
	/**
	 * Face value of the chosen coupon in whole units, subtracted by calculate.
	 */
	private int coupon = 0;
	private int fileLimit = 0;
	/**
	 * Goods subtotal (price times quantity) set by calculate, before any fee or coupon.
	 */
	private double totalMoney = 0;
	private int allUseQuan = 0;
	private ImageView displayimg;//大图展示
	private RelativeLayout displayrel;
	/**
	 * Id of the stored address, set in onResume; submitting is refused while it is null.
	 */
	private String express_id;

	protected void setView() {
		setContentView(R.layout.confirm_an_order_info_activity);
	}

	protected void initView() {
		submit = (TextView) findViewById(R.id.submit);
		name = (TextView) findViewById(R.id.name);
		address = (TextView) findViewById(R.id.address);
		phonenum = (TextView) findViewById(R.id.phonenum);
		quan = (TextView) findViewById(R.id.quan);
		yunfei = (TextView) findViewById(R.id.yunfei);
		totalmoney = (TextView) findViewById(R.id.totalmoney);
		money = (TextView) findViewById(R.id.money);
		gtitle = (TextView) findViewById(R.id.gtitle);
		numold = (TextView) findViewById(R.id.numold);
		numnew = (TextView) findViewById(R.id.numnew);
		add_num = (ImageView) findViewById(R.id.add_num);
		reduce = (ImageView) findViewById(R.id.reduce);
		iv = (ImageView) findViewById(R.id.iv);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		del1 = (ImageView) findViewById(R.id.del1);
		del2 = (ImageView) findViewById(R.id.del2);
		del3 = (ImageView) findViewById(R.id.del3);
		displayimg = (ImageView) findViewById(R.id.displayimg);
		rel1 = (RelativeLayout) findViewById(R.id.rel1);
		rel2 = (RelativeLayout) findViewById(R.id.rel2);
		rel3 = (RelativeLayout) findViewById(R.id.rel3);
		displayrel = (RelativeLayout) findViewById(R.id.displayrel);
		rel_address = (RelativeLayout) findViewById(R.id.rel_address);
		yizhu = (LinearLayout) findViewById(R.id.yizhu);
		l_quan = (LinearLayout) findViewById(R.id.l_quan);
		yizhu_line = findViewById(R.id.yizhu_line);
		submit_red = (TextView) findViewById(R.id.submit_red);
		chutag = (ImageView) findViewById(R.id.chutag);
		add_address = (RelativeLayout) findViewById(R.id.add_address);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The address block shows only when phone, name and street address are all stored,
		// otherwise the add-address entry shows. Doing this in onResume refreshes it after
		// returning from another screen.
		if ((SpfUtils.getAddressPhoneNum() != null
				&& SpfUtils.getAddressName() != null && SpfUtils
				.getCurrentAddress() != null)) {
			rel_address.setVisibility(View.VISIBLE);
			add_address.setVisibility(View.GONE);
			phonenum.setText(SpfUtils.getAddressPhoneNum());
			name.setText(SpfUtils.getAddressName());
			address.setText(SpfUtils.getCurrentCity()
					+ SpfUtils.getCurrentDistrict()
					+ SpfUtils.getCurrentCommunity() + SpfUtils.getCurrentAddress());
			express_id = SpfUtils.getAddressId();
		} else {
			rel_address.setVisibility(View.GONE);
			add_address.setVisibility(View.VISIBLE);
		}
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void initData() {
		setTitle("确认订单", "");
		// SpfUtils is initialised before any stored value is read, including the fee values that
		// calculate reads below.
		SpfUtils.initData(this);
		getQuanList(1);
		// The launching intent must carry a Product under "product" with gtag and gprice set, or
		// the lines below throw.
		product = (Product) getIntent().getSerializableExtra("product");
		// gtag "0" hides the yizhu section and uses submit_red; any other value shows the section,
		// and submitting then needs at least one picture.
		if (product.gtag.equals("0")) {
			yizhu.setVisibility(View.GONE);
			yizhu_line.setVisibility(View.GONE);
			submit_red.setVisibility(View.VISIBLE);
			submit.setVisibility(View.INVISIBLE);
			chutag.setVisibility(View.GONE);
		} else {
			yizhu.setVisibility(View.VISIBLE);
			yizhu_line.setVisibility(View.VISIBLE);
			submit_red.setVisibility(View.INVISIBLE);
			submit.setVisibility(View.VISIBLE);
			chutag.setVisibility(View.VISIBLE);
		}
		ImageViewLoader.loadImage(iv, product.glogo, this);
		calculate();
		gtitle.setText(product.gtitle);
		money.setText(product.gprice);
		numold.setText("1");
		numnew.setText("1");
		// pics is empty on first start, so the third slot's delete button stays hidden until a
		// third picture exists.
		if (pics.size() == 0) {
			del3.setVisibility(View.GONE);
		}
		// With no pictures held yet, the token response starts no uploads.
		getQNToken();
	}

	protected void setListener() {
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		del1.setOnClickListener(this);
		del2.setOnClickListener(this);
		del3.setOnClickListener(this);
		add_num.setOnClickListener(this);
		reduce.setOnClickListener(this);
		submit.setOnClickListener(this);
		submit_red.setOnClickListener(this);
		l_quan.setOnClickListener(this);
		displayrel.setOnClickListener(this);
	}

	/**
	 * Fetches one page of coupons and counts those usable against the current subtotal; the count
	 * is shown through the handler message QUAN_SUCCESS.
	 */
	private void getQuanList(int page) {
		showProgressDialog(0);
		new XUtils().getQuanList(ConfirmOrderForInfoActivity.this,
				new XUtils.ResultCallback<JSONObject>() {
					@Override
					public void onResultInfo(String code, String msg) {
						dismissProgressDialog();
						MyToast.show(ConfirmOrderForInfoActivity.this, msg, Toast.LENGTH_SHORT);
					}

					@Override
					public void onException(HttpException error, String msg) {
						dismissProgressDialog();
					}

					@Override
					public void onCallSuccessed(JSONObject entity,
							boolean isCache) {
						dismissProgressDialog();
						ArrayList<Quan> resultquans = (ArrayList<Quan>) ParserBusiness
								.parseQuanList(entity);
						// The coupon count is checked against the goods subtotal, totalMoney, the
						// amount the coupon screen is handed as "money".
						// A coupon counts only if is_used is not "1" and status is not "0". An
						// empty or null fileLimit means no minimum. Otherwise the total must reach
						// it: 58.00 against a limit of 60 is not counted. allUseQuan only grows
						// here, so callers reset it to 0 before asking again.
						for (int i = 0; i < resultquans.size(); i++) {
							if (!"1".equals(resultquans.get(i).is_used)
									&& !"0".equals(resultquans.get(i).status)) {
								if (resultquans.get(i).fileLimit != null
										&& !resultquans.get(i).fileLimit
												.equals("")) {
									Double limit = Double
											.parseDouble(resultquans
													.get(i).fileLimit);
									if (totalMoney >= limit) {
										allUseQuan++;
									}
								} else {
									allUseQuan++;
								}
							}
						}
						handler.sendEmptyMessage(QUAN_SUCCESS);
					}
				}, page);
	}

	/**
	 * Derives the payable amount. If the free threshold is at most the subtotal, pay is subtotal
	 * minus coupon; otherwise the fee from SpfUtils is added. Example: price 29.00 and quantity 2
	 * give 58.00; with a threshold of 99, a fee of 10 and a coupon of 5, pay is 10 + 58 - 5 =
	 * 63.00. A coupon larger than the total shows 0.00.
	 */
	public void calculate() {
		double singlePrice = Double.parseDouble(product.gprice);
		double singleTotal = totalnum * singlePrice;
		totalMoney = singleTotal;
		double payMoney = 0;
		if (SpfUtils.getfillFreeServiceMoney() <= singleTotal) {
			payMoney = singleTotal - coupon;
			yunfei.setText("免运费");
		} else {
			yunfei.setText("运费：￥" + SpfUtils.getServerMoney());
			payMoney = SpfUtils.getServerMoney() + singleTotal - coupon;
		}
		totalmoney.setText("￥"
				+ StringUtils.get2Value((payMoney >= 0 ? payMoney : 0.0) + ""));

	}

	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.l_quan:
			intent.setClass(ConfirmOrderForInfoActivity.this,
					QuanFragment.class);
			intent.putExtra("user", "true");
			intent.putExtra("orderinfo", true);
			intent.putExtra("money", totalMoney);
			startActivityForResult(intent, CODE_QUAN);
			break;
		case R.id.reduce:
			double singlePrice1 = Double.parseDouble(product.gprice);
			// Only quantities of 2 or more are lowered, so the minimum stays 1. The chosen coupon
			// is dropped and the usable count zeroed before recounting, because eligibility
			// depends on the subtotal.
			if (totalnum >= 2) {
				totalnum -= 1;
				double d = singlePrice1 * totalnum;
				couponid = null;
				coupon = 0;
				allUseQuan = 0;
				getQuanList(1);
				numold.setText(totalnum + "");
				numnew.setText(totalnum + "");
				calculate();
			}
			break;
		case R.id.add_num:
			// A null stock value blocks any increase.
			if (product.repertory == null) {
				MyToast.show(this, "药品暂无库存", Toast.LENGTH_LONG);
				return;
			}
			// The stock value must parse as an integer. The increment is tried first and undone if
			// it passes the stock, with -1 meaning no cap: stock 3 and quantity 3 give 4, which is
			// rolled back to 3.
			int num = Integer.parseInt(product.repertory);
			totalnum += 1;
			if (totalnum > num && num != -1) {
				totalnum -= 1;
				MyToast.show(this, "超过最大购买数量", Toast.LENGTH_LONG);
				return;
			}
			numold.setText(totalnum + "");
			numnew.setText(totalnum + "");
			// Same reset as in reduce, so the coupon count matches the new subtotal.
			couponid = null;
			coupon = 0;
			allUseQuan = 0;
			getQuanList(1);
			calculate();
			break;
		case R.id.displayrel:
			displayrel.setVisibility(View.GONE);
			break;
		case R.id.iv1:
			// Slots map to pics by size: with two or three pictures iv1 shows index 0; with one
			// picture iv1's slot is hidden by updateImage, so nothing opens.
			switch (pics.size()) {
			case 2:
				displayrel.setVisibility(View.VISIBLE);
				displayimg.setImageBitmap(getShowBitmap(pics.get(0)));
				break;
			case 3:
				displayrel.setVisibility(View.VISIBLE);
				displayimg.setImageBitmap(getShowBitmap(pics.get(0)));
				break;
			default:
				break;
			}
			break;
		case R.id.del1:
			// Each delete button removes the picture its own slot shows. The cached bitmap is
			// recycled first, then the path is removed, then the slots are redrawn.
			removeBitmapFromMap(pics.get(0));
			pics.remove(0);
			updateImage();
			break;
		case R.id.iv2:
			// With one picture it sits in iv2, so index 0 is shown; with two or three, iv2 shows
			// index 1.
			switch (pics.size()) {
			case 1:
				displayrel.setVisibility(View.VISIBLE);
				displayimg.setImageBitmap(getShowBitmap(pics.get(0)));
				break;
			case 2:
				displayrel.setVisibility(View.VISIBLE);
				displayimg.setImageBitmap(getShowBitmap(pics.get(1)));
				break;
			case 3:
				displayrel.setVisibility(View.VISIBLE);
				displayimg.setImageBitmap(getShowBitmap(pics.get(1)));
				break;
			default:
				break;
			}
			break;
		case R.id.del2:
			// Follows iv2's mapping: index 0 when only one picture is held, otherwise index 1.
			removeBitmapFromMap(pics.get(pics.size()==1?0:1));
			pics.remove(pics.size()==1?0:1);
			updateImage();
			break;
		case R.id.iv3:
			// Below three pictures iv3 acts as the add button and opens the picker popup; at three
			// it shows the third picture enlarged.
			if (pics.size() < 3) {
				PopupWindows pop = new PopupWindows(this, rel1);
			} else {
				displayrel.setVisibility(View.VISIBLE);
				displayimg.setImageBitmap(getShowBitmap(pics.get(2)));
			}
			break;
		case R.id.del3:
			removeBitmapFromMap(pics.get(2));
			pics.remove(2);
			updateImage();
			break;
		case R.id.submit_red:
		case R.id.submit:
			// Checks run in order: an address id must exist, then, for gtag other than "0", at
			// least one picture. dialog(true) means the pictures are uploaded before the order is
			// posted.
			if (express_id != null) {
				if (!product.gtag.equals("0")) {
					if (pics.size() > 0) {
						dialog(true);
					} else {
						MyToast.show(ConfirmOrderForInfoActivity.this,
								"处方药必须上传图片", Toast.LENGTH_SHORT);
					}
				} else {
					dialog(false);
				}
			} else {
				MyToast.show(ConfirmOrderForInfoActivity.this, "请将收货地址补全！", Toast.LENGTH_SHORT);
			}
			break;
		default:
			if (intent != null) {
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Shows the no-return notice before ordering. With flag true, confirming starts the upload
	 * chain through getQNToken, which ends in addOrder; with false it calls addOrder directly.
	 * Cancelling only closes the dialog.
	 */
	protected void dialog(final boolean flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("    根据新版GSP(卫生部第90号令)第一百七十七条规定，药品除了质量原因外，一经售出，不得退换。安康购所售药品及保健品除质量问题外不支持退货。是否确认下单？");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (flag) {
					getQNToken();
				} else {
					addOrder();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Requests upload credentials, then starts one upload per held picture. The data object
	 * supplies token, bucket and imagebaseurl, and imagebaseurl becomes the prefix of every
	 * collected URL.
	 */
	private void getQNToken() {
		showProgressDialog(0);
		new XUtils().getQNToken(ConfirmOrderForInfoActivity.this,
				new XUtils.ResultCallback<JSONObject>() {
					@Override
					public void onResultInfo(String code, String msg) {
						dismissProgressDialog();
						MyToast.show(ConfirmOrderForInfoActivity.this,
								"上传失败，请重新上传", 1000);
					}

					@Override
					public void onException(HttpException error, String msg) {
						dismissProgressDialog();
					}

					@Override
					public void onCallSuccessed(JSONObject entity,
							boolean isCache) {
						String token = entity.optJSONObject("data").optString(
								"token");
						String key = entity.optJSONObject("data").optString(
								"bucket");
						String img = entity.optJSONObject("data").optString(
								"imagebaseurl");
						// Each round counts and collects its own uploads.
						totalqn = 0;
						sb.setLength(0);
						for (int i = 0; i < pics.size(); i++) {
							// The bucket value becomes the key prefix, followed by the current
							// time in milliseconds, the picture's index and ".jpg".
							uploadImage(pics.get(i), token, key + System.currentTimeMillis() + i + ".jpg", img);
						}
						// The progress dialog closes once the uploads have started; each
						// completion is handled in uploadImage, not here.
						dismissProgressDialog();
					}
				});
	}

	/**
	 * Uploads one local file with the Qiniu UploadManager under key; prefix is joined to the key
	 * the server returns to form the URL appended to sb.
	 */
	private void uploadImage(String file, String token, String key,
			final String prefix) {
		File data = new File(file);
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(data, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info,
					JSONObject response) {
				// Only uploads that came back with a response are counted, so the order is
				// submitted once every picture is stored. A failed one asks for them again.
				LogUtils.i("Qn", info.error + ":" + info.isOK());
				if (response != null) {
					totalqn++;
					String rkey = response.optString("key");
					sb.append(prefix + rkey);
					sb.append(",");
				} else {
					MyToast.show(ConfirmOrderForInfoActivity.this,
							"上传失败，请重新上传", 1000);
				}
				// With three pictures, the third counted response makes totalqn 3 and triggers
				// addOrder.
				if (totalqn == pics.size()) {
					addOrder();
				}
			}
		}, null);
	}

	/**
	 * Uploads counted in the current round; reset in getQNToken.
	 */
	int totalqn = 0;

	private ArrayList<String> lists = new ArrayList<String>();
	/**
	 * Decoded bitmaps keyed by file path: initMap fills it, removeBitmapFromMap drops one entry at
	 * a time, and getShowBitmap reads it.
	 */
	private Map<String, Bitmap> picMap = new HashMap<String, Bitmap>();
	/**
	 * Holds prefix + key entries, each followed by a comma, which addOrder trims.
	 */
	private StringBuilder sb = new StringBuilder();
	/**
	 * Created with the activity on the main thread, so handleMessage runs on that thread's looper
	 * and sets the coupon label there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUAN_SUCCESS:
				quan.setText("您有" + allUseQuan + "张优惠券可使用");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Decodes each path in pics that is not yet cached, so each picture is read from disk once; a
	 * path whose decode failed maps to null.
	 */
	private void initMap() {
		Bitmap bitmap;
		for (String picPath : pics) {
			if (!picMap.containsKey(picPath)) {
				bitmap = getLoacalBitmap(picPath);
				picMap.put(picPath, bitmap);
			}
		}
	}
	/**
	 * Recycles the cached bitmap before dropping it, so the slots must be redrawn before that
	 * bitmap is drawn again; a path not in the map changes nothing.
	 */
	private void removeBitmapFromMap(String picPath){
		if (picMap.get(picPath) != null) {
			picMap.get(picPath).recycle();
		}
		picMap.remove(picPath);
	}
	private Bitmap getShowBitmap(String picPath){
		return picMap.get(picPath);
	}
	/**
	 * Posts the order. The trailing comma is trimmed from sb: "u/a.jpg,u/b.jpg," becomes
	 * "u/a.jpg,u/b.jpg". The product is sent as a one-item JSON array whose gcount is the shown
	 * quantity, together with couponid (null when none), express_id and the picture list.
	 */
	private void addOrder() {
		if (sb.toString().length() > 1) {
			postimgfile = sb.toString().substring(0, sb.toString().length() - 1);
		}
		showProgressDialog(0);
		ArrayList<Product> lists = new ArrayList<Product>();
		product.gcount = numnew.getText().toString();
		lists.add(product);
		String gcontrast = JSON.toJSONString(lists);
		new XUtils()
				.addOrder(ConfirmOrderForInfoActivity.this,
						new XUtils.ResultCallback<JSONObject>() {
							@Override
							public void onResultInfo(String code, String msg) {
								dismissProgressDialog();
								MyToast.show(ConfirmOrderForInfoActivity.this,
										msg, 1000);

							}

							@Override
							public void onException(HttpException error,
									String msg) {

								dismissProgressDialog();
							}

							@Override
							public void onCallSuccessed(JSONObject entity,
									boolean isCache) {
								dismissProgressDialog();
								// A missing data object throws here and is caught, so the success
								// screen does not open.
								try {
									String orderid = entity.optJSONObject("data").optString("orderid");
									Intent intent = new Intent(
											ConfirmOrderForInfoActivity.this,
											OrderSubmitSuccessActivity.class);
									intent.putExtra("orderid", orderid);
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, couponid, gcontrast, express_id, postimgfile);
	}

	/**
	 * Redraws the three slots from pics after caching any new bitmaps. Pictures fill from the
	 * right: one picture sits in iv2, two in iv1 and iv2, and iv3 stays the add button until a
	 * third arrives, when del3 appears.
	 */
	private void updateImage() {
		initMap();
		Bitmap bt1, bt2, bt3;
		switch (pics.size()) {
		case 0:
			rel1.setVisibility(View.GONE);
			rel2.setVisibility(View.GONE);
			del3.setVisibility(View.GONE);
			iv3.setImageResource(R.drawable.add_yizhu);
			break;
		case 1:
			bt1 = getShowBitmap(pics.get(0));
			rel1.setVisibility(View.GONE);
			rel2.setVisibility(View.VISIBLE);
			rel3.setVisibility(View.VISIBLE);
			del3.setVisibility(View.GONE);
			iv2.setImageBitmap(bt1);
			iv3.setImageResource(R.drawable.add_yizhu);
			break;
		case 2:
			bt1 = getShowBitmap(pics.get(0));
			bt2 = getShowBitmap(pics.get(1));
			rel1.setVisibility(View.VISIBLE);
			rel2.setVisibility(View.VISIBLE);
			rel3.setVisibility(View.VISIBLE);
			del3.setVisibility(View.GONE);
			iv1.setImageBitmap(bt1);
			iv2.setImageBitmap(bt2);
			iv3.setImageResource(R.drawable.add_yizhu);
			break;
		case 3:
			bt1 = getShowBitmap(pics.get(0));
			bt2 = getShowBitmap(pics.get(1));
			bt3 = getShowBitmap(pics.get(2));
			rel1.setVisibility(View.VISIBLE);
			rel2.setVisibility(View.VISIBLE);
			rel3.setVisibility(View.VISIBLE);
			del3.setVisibility(View.VISIBLE);
			iv1.setImageBitmap(bt1);
			iv2.setImageBitmap(bt2);
			iv3.setImageBitmap(bt3);
			break;
		default:
			break;
		}
	}

	/**
	 * Decodes a file path into a bitmap. It returns null if the file cannot be opened, since
	 * FileNotFoundException is an IOException and is caught here.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Bottom popup offering camera, gallery or cancel; touching the background or cancel dismisses
	 * it and clears the slide-in animation.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			final LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.activity_translate_in));
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			RelativeLayout rel = (RelativeLayout) view
					.findViewById(R.id.parent);
			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			rel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					ll_popup.clearAnimation();
				}
			});
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
					ll_popup.clearAnimation();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Gallery results come back under RESULT_LOAD_IMAGE and are scaled down in
					// onActivityResult.
					startActivityForResult(i, RESULT_LOAD_IMAGE);
					dismiss();
					ll_popup.clearAnimation();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					ll_popup.clearAnimation();
				}
			});
		}

		/**
		 * Camera results come back under TAKE_PICTURE; onActivityResult reads the bitmap from the
		 * "data" extra.
		 */
		public void photo() {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}

	}

	/**
	 * Each result needs non-null data. Pictures are saved under a timestamp name, and the path
	 * added to pics is built from that same name under FileUtils.SDPATH with ".JPEG"; updateImage
	 * then caches and shows it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String fileName = String.valueOf(System.currentTimeMillis());
			String imagepath = FileUtils.SDPATH + fileName + ".JPEG";
			switch (requestCode) {
			case TAKE_PICTURE:
				if (resultCode == Activity.RESULT_OK) {
					Bitmap bm = (Bitmap) data.getExtras().get("data");
					FileUtils.saveBitmap(bm, fileName);
					pics.add(imagepath);
					updateImage();
				}
				break;
			case RESULT_LOAD_IMAGE:
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData(); // 获得图片的uri
				Bitmap photo;
				try {
					photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					if (photo!=null) {
						// The gallery picture is halved in each dimension before saving, so
						// 4000x3000 becomes 2000x1500. The original is recycled once the smaller
						// copy exists.
						Bitmap smallBitmap = zoomBitmap(photo, photo.getWidth() / 2, photo.getHeight() / 2);
						photo.recycle();
						FileUtils.saveBitmap(smallBitmap, fileName);
						pics.add(imagepath);
						updateImage();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case CODE_QUAN:
				if (data != null) {
					couponid = data.getStringExtra("couponid");
					// The face price is parsed as a float and truncated, so "5.50" gives 5;
					// calculate then applies it.
					coupon = (int) Float.parseFloat(data.getStringExtra("faceprice")); // 抵用券
					if (data.getStringExtra("fileLimit") != null
							&& !data.getStringExtra("fileLimit").equals("")) {
						fileLimit = (int) Float.parseFloat(data
								.getStringExtra("fileLimit"));
					} else {
						fileLimit = 0;
					}
					quan.setText(coupon + ".00");
					calculate();
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Scales bitmap to w by h through a matrix of w/width and h/height; with width 4000 and w 2000
	 * the factor is 0.5. Filtering is on, and the source is not recycled here, so the caller
	 * recycles it.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
}
