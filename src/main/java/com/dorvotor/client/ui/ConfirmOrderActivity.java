/*
 * Confirms a cart order: it keeps the products from the intent whose selectCart flag is set, shows
 * their count, subtotal, delivery fee, coupon discount and payable total, and sends the order to
 * the server. When any kept product has a gtag other than "0", the prescription area is shown with
 * the submit button that requires pictures. Up to three pictures come from the camera or gallery;
 * they are saved as files, cached as bitmaps in picMap and drawn in three slots. On that submit
 * path a token is fetched and each picture is uploaded, with the resulting URLs gathered in sb,
 * and addOrder posts the coupon id, product JSON, address id and URLs, then asks the server to
 * remove the items from the cart. Address fields, delivery fee and free-delivery threshold are
 * read from SpfUtils.
 */
package com.dorvotor.client.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.dorvotor.client.adapter.OrderCartAdapter;
import com.dorvotor.client.base.FatherActivity;
import com.dorvotor.client.entity.Product;
import com.dorvotor.client.entity.Quan;
import com.dorvotor.client.net.ParserBusiness;
import com.dorvotor.client.net.XUtils;
import com.dorvotor.client.utils.FileUtils;
import com.dorvotor.client.utils.LogUtils;
import com.dorvotor.client.utils.MyToast;
import com.dorvotor.client.utils.SpfUtils;
import com.dorvotor.client.utils.StringUtils;
import com.dorvotor.client.view.ListViewForScrollView;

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

public class ConfirmOrderActivity extends FatherActivity implements AdapterView.OnItemClickListener{
	private ListViewForScrollView lv;
	private OrderCartAdapter adapter;
	private ScrollView sv;
	private TextView submit;
	private TextView submit_red;
	private TextView name;
	private TextView address;
	private TextView phonenum;
	private RelativeLayout add_address;
	private RelativeLayout rel_address;
	private TextView quan;
	private LinearLayout l_quan;
	private TextView yunfei;
	private TextView yunfei1;
	private TextView totalmoney;
	private TextView money;
	private TextView hejimoney;
	private TextView gtitle;
	private TextView num;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView del1;
	private ImageView del2;
	private ImageView del3;
	private RelativeLayout displayrel;
	private ImageView displayimg;
	private RelativeLayout rel1,rel2,rel3;
	private LinearLayout yizhu;
	private View view_yizhu;
	/**
	 * Only the selected products, filled once in initData; calculate, the adapter, addOrder and
	 * delCart all work on this list.
	 */
	private ArrayList<Product> products = new ArrayList<Product>();
	/**
	 * Number of usable coupons, raised only by the coupon list callback and shown through handler.
	 */
	private int allUseQuan = 0;

	protected static final int QUAN_SUCCESS = 0;
	/*提交订单*/
	protected static final int PAYSTYLE_SUCCESS = 1;
	/**
	 * Request code for the coupon picker; onActivityResult switches on it together with
	 * TAKE_PICTURE (0) and RESULT_LOAD_IMAGE (1), so all three must stay distinct.
	 */
	public final static int CODE_QUAN = 1000;
	private String data ="";
	/** 照相 */
	private static final int TAKE_PICTURE = 0;
	/** 相册 */
	private static final int RESULT_LOAD_IMAGE = 1;
	/**
	 * Paths of saved pictures in the order they were added; the three slots and the upload loop
	 * index into it, and it holds at most three because iv3 opens the picker only while fewer than
	 * three exist.
	 */
	private ArrayList<String> pics = new ArrayList<String>();
	private int totalnum = 1;
	/**
	 * Face value of the chosen coupon as a whole number, subtracted in calculate.
	 */
	private int coupon = 0;
	/**
	 * Subtotal without delivery fee or coupon, passed to the coupon picker as "money".
	 */
	private double totalMoney = 0;
	private String couponid;//优惠券id
	/** 截图 */
	private static final int CUT_PHOTO_REQUEST_CODE = 2;
	/**
	 * Bitmaps keyed by picture path so each file is decoded once; an entry is recycled and removed
	 * before its path leaves pics.
	 */
	private Map<String,Bitmap> picMap = new  HashMap<String, Bitmap>();
	/**
	 * URLs of pictures uploaded in the current round, each followed by a comma that addOrder
	 * trims.
	 */
	private StringBuilder sb = new StringBuilder();
	private ArrayList<Product> productsold;
	/**
	 * Address id sent with the order, reread from SpfUtils on every resume.
	 */
	private String express_id;

	
	
@Override
public void onPause() {
	super.onPause();
	// Pairs with the analytics resume call in onResume.
	MobclickAgent.onPause(this);
}
	@Override
	protected void setView() {
		setContentView(R.layout.confirm_an_order_activity);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The saved address is shown only when phone, name and street are all stored; the shown
		// text joins city, district, community and street with no separator.
		if(SpfUtils.getAddressPhoneNum()!=null&&SpfUtils.getAddressName()!=null&&SpfUtils.getCurrentAddress()!=null){
		    rel_address.setVisibility(View.VISIBLE);
		    add_address.setVisibility(View.GONE);
		    phonenum.setText(SpfUtils.getAddressPhoneNum());
		    name.setText(SpfUtils.getAddressName());
		    address.setText(SpfUtils.getCurrentCity()+SpfUtils.getCurrentDistrict()+SpfUtils.getCurrentCommunity()+SpfUtils.getCurrentAddress());
		}else{
		    rel_address.setVisibility(View.GONE);
		    add_address.setVisibility(View.VISIBLE);
		}
		express_id = SpfUtils.getAddressId();//其他页面改变地址，跟着新地址走
	}

	@Override
	protected void initView() {
		sv = (ScrollView)findViewById(R.id.sv);
		lv = (ListViewForScrollView) findViewById(R.id.lv);
		submit = (TextView) findViewById(R.id.submit);
		submit_red = (TextView) findViewById(R.id.submit_red);

		name = (TextView) findViewById(R.id.name);
		address = (TextView) findViewById(R.id.address);
		phonenum = (TextView) findViewById(R.id.phonenum);

		quan = (TextView) findViewById(R.id.quan);
		yunfei = (TextView) findViewById(R.id.yunfei);
		yunfei1 = (TextView) findViewById(R.id.yunfei1);
		totalmoney = (TextView) findViewById(R.id.totalmoney);
		money = (TextView) findViewById(R.id.money);
		hejimoney = (TextView) findViewById(R.id.hejimoney);
		gtitle = (TextView) findViewById(R.id.gtitle);
		num = (TextView) findViewById(R.id.num);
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
		rel_address = (RelativeLayout) findViewById(R.id.rel_address);
		add_address = (RelativeLayout) findViewById(R.id.add_address);
		displayrel = (RelativeLayout) findViewById(R.id.displayrel);
		
		view_yizhu = findViewById(R.id.view_yizhu);
		yizhu = (LinearLayout) findViewById(R.id.yizhu);
		l_quan = (LinearLayout)findViewById(R.id.l_quan);
	}
	boolean dis =false;//是否有处方药
	@Override
	protected void initData() {
		setTitle("确认订单", "");
		sv.smoothScrollTo(0, 0);//让ScrollView默认定位到0，0
		getQuanList(1);
		// The intent must carry a serializable ArrayList of Product under "products".
		productsold = (ArrayList<Product>) getIntent().getSerializableExtra("products");
		for (Product p : productsold) {
			if(p.selectCart){
				products.add(p);
                // Any selected product whose gtag is not "0" marks the order as a prescription
                // order; gtag must be non-null here.
                if (!p.gtag.equals("0")) {
                    dis = true;
                }
			}
		}
		calculate();
		adapter = new OrderCartAdapter(this, products);
		lv.setSelector(new ColorDrawable(0));
		lv.setCacheColorHint(0);
		lv.setAdapter(adapter);
		// With no pictures yet, slot three acts as the add button, so its delete icon is hidden.
		if(pics.size() == 0){
			del3.setVisibility(View.GONE);
		}
		//判断有没有处方药
		if(dis){
			view_yizhu.setVisibility(View.VISIBLE);
			yizhu.setVisibility(View.VISIBLE);
			// Prescription orders get submit, which insists on pictures; other orders get
			// submit_red, which sends at once. INVISIBLE keeps the layout space for the hidden
			// button.
			submit.setVisibility(View.VISIBLE);
			submit_red.setVisibility(View.INVISIBLE);
		}else{
			view_yizhu.setVisibility(View.GONE);
			yizhu.setVisibility(View.GONE);
			submit.setVisibility(View.INVISIBLE);
			submit_red.setVisibility(View.VISIBLE);
		}
		//初始化生成图片的token
		getQNToken();
	}
	/**获取所有优惠券*/
	private void getQuanList(int page) {
		showProgressDialog(0);
		new XUtils().getQuanList(this, new XUtils.ResultCallback<JSONObject>() {
			@Override
			public void onResultInfo(String code, String msg) {
				dismissProgressDialog();
				MyToast.show(ConfirmOrderActivity.this, msg, Toast.LENGTH_SHORT);
			}
			@Override
			public void onException(HttpException error, String msg) {
				dismissProgressDialog();
			}
			@Override
			public void onCallSuccessed(JSONObject entity, boolean isCache) {
				dismissProgressDialog();
				// The subtotal is read back from money's text by stripping the ￥ sign, so "￥35.50"
				// becomes 35.5.
				ArrayList<Quan> resultquans = (ArrayList<Quan>) ParserBusiness.parseQuanList(entity);
				String replaceable = String.format("[%s]",
				        "￥");
				String cleanString = money.getText().toString().replaceAll(replaceable, "");
				Double amountPaid = Double.parseDouble(cleanString);
				for (int i = 0; i < resultquans.size(); i++) {
					// A coupon counts when it is not used, its status is not "0", and it has no
					// fileLimit or the subtotal reaches it; with subtotal 35.5, limits of 30 and
					// 50 make one of the two usable.
					if("1".equals(resultquans.get(i).is_used)||"0".equals(resultquans.get(i).status)){
					}
					else{
						if(resultquans.get(i).fileLimit != null&&!resultquans.get(i).fileLimit.equals("")){
							Double fileLimit = Double.parseDouble(resultquans.get(i).fileLimit);
							if(amountPaid >= fileLimit){
								allUseQuan ++;
							}
						}else{
							allUseQuan ++;
						}
					}
				}
				// The count is shown through handler rather than set directly here.
				handler.sendEmptyMessage(QUAN_SUCCESS);
			}
		},page);
	}
	
	

	@Override
	protected void setListener() {
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		del1.setOnClickListener(this);
		del2.setOnClickListener(this);
		del3.setOnClickListener(this);
		submit.setOnClickListener(this);
		submit_red.setOnClickListener(this);
		l_quan.setOnClickListener(this);
		lv.setOnItemClickListener(this);
	}
	/**计算*/
	public void calculate() {
		int totalcount= 0;
		double total = 0 ,money1 = 0;
		int count =0;
		if(products != null){
			// Each product adds gcount times gprice, and both must parse as numbers: 2 at 12.50
			// and 1 at 8 give a count of 3 and a subtotal of 33.
			for (Product p : products) {
				count = Integer.parseInt(p.gcount);
				money1 = Double.parseDouble(p.gprice);
				total +=count * money1;
				totalcount +=count;
			}
			num.setText(""+totalcount);
			totalMoney = total;
			double amount;
			// Delivery is free once the subtotal reaches the stored threshold; otherwise the
			// stored fee is added before the coupon is taken off. With threshold 49, fee 6 and
			// coupon 5, a subtotal of 33 gives 34 and a subtotal of 60 gives 55.
			if(SpfUtils.getfillFreeServiceMoney()<=total){
				yunfei1.setText("免运费");
				amount = total - coupon ;
			}else{
				yunfei1.setText("运费：￥"+SpfUtils.getServerMoney());
				amount = SpfUtils.getServerMoney() + total - coupon ;
			}
			// 金额不显示为负数
			if(!(total >= 0)){
				total = 0;
			}
			// money shows the subtotal and hejimoney the payable total.
			money.setText("￥"+StringUtils.get2Value(total+"")+"");
			// Written as !(x >= 0) so a NaN is also replaced by 0; a coupon of 5 on a payable 3
			// shows 0.
			if(!(amount >= 0)){
				amount = 0;
			}
			hejimoney.setText("￥"+StringUtils.get2Value(amount+"")+"");
		}
	}
	/**
	 * Rows take no action; the listener is only registered in setListener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

	}
	/**
	 * Confirmation before ordering. With flag true, the pictures are uploaded first and the order
	 * is sent once all uploads have succeeded. With flag false, the order is sent at once.
	 */
	protected void dialog(final boolean flag) {  
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	    builder.setMessage("    根据新版GSP(卫生部第90号令)第一百七十七条规定，药品除了质量原因外，一经售出，不得退换。示例药房所售药品及保健品除质量问题外不支持退货。是否确认下单？");  
	    builder.setTitle("温馨提示");  
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) { 
	            dialog.dismiss();
	            if(flag){
	            	// 图片上传完成后再提交订单
	            	getQNToken();
	            }else{
	            	addOrder();
	            }
	        }  
	    });  
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            dialog.dismiss();  
	        }  
	    });  
	    builder.create().show();  
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv1://点击查看大图
			// Slots depend on the picture count (see updateImage): slot one shows pics[0] only
			// when two or three pictures exist.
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
		case R.id.del1://删除
			// Each delete button removes the picture its own slot shows. The bitmap is dropped from
			// the map before the path leaves pics, and updateImage then redraws the slots.
			removeBitmapFromMap(pics.get(0));
			pics.remove(0);
			updateImage();
			break;
		case R.id.iv2:
			// Slot two shows pics[0] when there is one picture and pics[1] when there are two or
			// three.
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
			// Slot two holds index 0 with one picture and index 1 otherwise, so with one picture
			// this removes index 0.
			removeBitmapFromMap(pics.get(pics.size()==1?0:1));
			pics.remove(pics.size()==1?0:1);
			updateImage();
			break;
		case R.id.iv3:
			// Below three pictures slot three is the add button and opens the camera/gallery
			// popup; with three it shows pics[2].
			if(pics.size()<3){
				new PopupWindows(this, rel1);}
			else{
				displayrel.setVisibility(View.VISIBLE);
				displayimg.setImageBitmap(getShowBitmap(pics.get(2)));
			}
			break;
		case R.id.del3://删除
			// del3 is visible only when three pictures exist, so index 2 is present.
			removeBitmapFromMap(pics.get(2));
			pics.remove(2);
			updateImage();
			break;
		case R.id.l_quan:
			// The coupon picker gets the subtotal so it can judge which coupons apply.
			intent.setClass(this, QuanFragment.class);
		     intent.putExtra("user", "true");
		     intent.putExtra("orderinfo", true);
		     intent.putExtra("money", totalMoney);
		    startActivityForResult(intent, CODE_QUAN);
			break;
		case R.id.submit://提交订单
			if(SpfUtils.getAddressName()==null||SpfUtils.getAddressPhoneNum()==null||SpfUtils.getCurrentAddress()==null){
				MyToast.show(this, "请将收货地址补全！", Toast.LENGTH_SHORT);
				return;
			}
			
			// The prescription path needs at least one picture before the confirmation dialog.
			if(pics.size()>0){
				dialog(true);
			}else{
				MyToast.show(this, "处方药必须上传图片", Toast.LENGTH_SHORT); 
				return;
			}
			break;
		case R.id.submit_red://提交订单
			if(SpfUtils.getAddressName()==null||SpfUtils.getAddressPhoneNum()==null||SpfUtils.getCurrentAddress()==null){
				MyToast.show(this, "请将收货地址补全！", Toast.LENGTH_SHORT);
				return;
			}
            dialog(false);
			break;
		case R.id.displayrel:
			displayrel.setVisibility(View.GONE);
			break;
		default:
			if (intent!=null) {
				startActivity(intent);
			}
			break;
		}
	}
	/**
	 * 获取七牛上传token
	 */
	private void getQNToken() {
		showProgressDialog( 0);
		new XUtils().getQNToken(this, new XUtils.ResultCallback<JSONObject>() {
			@Override
			public void onResultInfo(String code, String msg) {
				dismissProgressDialog();
				MyToast.show(ConfirmOrderActivity.this, "上传失败，请重新上传", 1000);
			}
			@Override
			public void onException(HttpException error, String msg) {
				dismissProgressDialog();
			}
			@Override
			public void onCallSuccessed(JSONObject entity, boolean isCache) {
				// Token, bucket and image base URL are read from the "data" object; the base URL
				// is later put in front of each uploaded key.
				String token = entity.optJSONObject("data").optString("token");
				String key = entity.optJSONObject("data").optString("bucket");
				String prefix = entity.optJSONObject("data").optString("imagebaseurl");
				// Each round counts and collects its own uploads.
				totalqn = 0;
				sb.setLength(0);
				for (int i = 0; i < pics.size(); i++) {
					// All pictures are uploaded with the same token. Each upload key is the bucket
					// value plus the current time in milliseconds, the picture's index and ".jpg".
					uploadImage(pics.get(i), token, key+System.currentTimeMillis()+i+".jpg", prefix);
				}
				dismissProgressDialog();
			}
		});
	}
	/**
	 * 上传图片至七牛服务
	 * @param path
	 * @param prefix
	 */
	private void uploadImage(String path ,String token,String key,final String prefix) {
		// The completion handler runs once per picture and all of them share totalqn and sb, so
		// the order is sent from whichever callback brings totalqn up to pics.size().
		showProgressDialog( 0);
		File data = new File(path);
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(data, key, token, new UpCompletionHandler() {
			
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				// Only successful uploads, those with a response, are counted and add a URL to sb.
				// A failed one asks for the pictures to be sent again.
				LogUtils.i("Qn",info.error+":"+info.isOK()+"");
				if(response!=null){
					totalqn++;
					LogUtils.i("Qn",response.toString());
					String path = response.optString("key");
					// The stored URL is the image base URL plus the key the server returned.
					sb.append(prefix+path);
					sb.append(",");
				}else{
					MyToast.show(ConfirmOrderActivity.this, "上传失败，请重新上传", 1000);
				}
				// The order is sent exactly when every picture has been uploaded.
				if(totalqn == pics.size()){//全部上传完成后提交订单
					addOrder(); 
				}
			}
		}, null);
	}
	/**
	 * Successful uploads in the current round, compared with pics.size() to decide when to send
	 * the order.
	 */
	int totalqn = 0; 
	/**
	 * 初始化裁剪map
	 */
	private void initMap() {
		// Only paths not yet cached are decoded, so repeated updateImage calls reuse bitmaps; a
		// file that cannot be read is cached as null.
		for (String str : pics) {
			if(!picMap.containsKey(str)){
				picMap.put(str, getLoacalBitmap(str));
			}
		}
	}
	/**
	 * 删除map中指定版裁剪图片
	 * 
	 * @param path
	 */
	private void removeBitmapFromMap(String path) {
		Bitmap bm = picMap.get(path);
		if(bm!=null){
			// Recycling frees the pixels, so the bitmap must not be drawn afterwards; every caller
			// runs updateImage right after, which rebinds the slots.
			bm.recycle();
		}
		picMap.remove(path);
	}
	/**
	 * 根据对应图片地址获取显示图片
	 * 
	 * @param path
	 */
	private Bitmap getShowBitmap(String path) {
		// Gives null for a path not yet cached; updateImage runs initMap first so its slots get
		// decoded bitmaps.
		return picMap.get(path);
	}
	/**
	 * Comma-separated picture URLs sent with the order; left as it was, null at first, when sb
	 * holds one character or less.
	 */
	private String postimgfile;
	/**提交订单*/
	private void addOrder() {
		showProgressDialog(0);
		// Drops the trailing comma, so "u1,u2," becomes "u1,u2".
		if(sb.toString().length()>1){
			postimgfile = sb.toString().substring(0, sb.toString().length()-1);
		}
		// The product list is serialized once and the same JSON goes to both the order and the
		// cart removal.
		final String gcontrast = JSON.toJSONString(products);
		new XUtils().addOrder(this, new XUtils.ResultCallback<JSONObject>() {
			@Override
			public void onResultInfo(String code, String msg) {
				dismissProgressDialog();
				MyToast.show(ConfirmOrderActivity.this, msg, Toast.LENGTH_SHORT);
			}
			@Override
			public void onCallSuccessed(JSONObject entity, boolean isCache) {
				dismissProgressDialog();
				try {
					// Cart removal is started before the success screen opens, and its result is
					// not waited for.
					delCart(gcontrast,products);
					String orderid = entity.optJSONObject("data").optString("orderid");
					Intent intent = new Intent(ConfirmOrderActivity.this, OrderSubmitSuccessActivity.class);
					intent.putExtra("orderid", orderid);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onException(HttpException error, String msg) {
				dismissProgressDialog();
			}
		},couponid,gcontrast,express_id,postimgfile);
	}
	/**去购物车里删除*/
	private void delCart(String gcontrast,ArrayList<Product> products) {
		// This local builder shadows the field sb, so the uploaded URL list is left untouched.
		StringBuilder sb = new StringBuilder();
		for(Product p : products){
			sb.append(p.gid);
			sb.append(",");
		}
		// Trims the trailing comma, so gids 3 and 7 become "3,7"; products must be non-empty for
		// this substring.
		String gids = sb.toString().substring(0, sb.toString().length()-1);
		new XUtils().delCart(this, new XUtils.ResultCallback<JSONObject>() {
			@Override
			public void onResultInfo(String code, String msg) {
			}
			@Override
			public void onCallSuccessed(JSONObject entity, boolean isCache) {
				
			}
		},gids,gcontrast);
	}
	
	/**
	 * Pictures fill from slot two: one picture goes in slot two, two go in slots one and two, and
	 * a third goes in slot three. Below three pictures iv3 shows the add icon and del3 is hidden.
	 */
	private void updateImage() {
		initMap();
		switch (pics.size()) {
		case 0:
			rel1.setVisibility(View.GONE);
			rel2.setVisibility(View.GONE);
			del3.setVisibility(View.GONE);
			iv3.setImageResource(R.drawable.add_yizhu);
			break;
		case 1:
			Bitmap bt1 = getShowBitmap(pics.get(0));
			rel1.setVisibility(View.GONE);
			rel2.setVisibility(View.VISIBLE);
			rel3.setVisibility(View.VISIBLE);
			del3.setVisibility(View.GONE);
			iv2.setImageBitmap(bt1);
			iv3.setImageResource(R.drawable.add_yizhu);
			break;
		case 2:
			bt1 = getShowBitmap(pics.get(0));
			Bitmap bt2 =getShowBitmap(pics.get(1));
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
			bt2 =getShowBitmap(pics.get(1));
			Bitmap bt3 = getShowBitmap(pics.get(2));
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
	 * 获取本地图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			// Gives null when the file cannot be opened or decoded.
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	//获取照相或者相册返回的imagePath
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
			if(data != null){
				// One name from the current time is used per result; saveBitmap gets the bare name
				// while pics records SDPATH plus name plus ".JPEG", which assumes saveBitmap
				// writes to that path.
				String fileName = String.valueOf(System.currentTimeMillis());
				String imagepath =  FileUtils.SDPATH+fileName + ".JPEG";
				switch (requestCode) {
				case TAKE_PICTURE://照相
					// Without an output URI, the camera returns only a
					// small bitmap in the "data" extra.
					if (resultCode == RESULT_OK) {
						Bitmap bm = (Bitmap) data.getExtras().get("data");
						FileUtils.saveBitmap(bm, fileName);
						pics.add(imagepath);
						updateImage();
					}
					break;
				case RESULT_LOAD_IMAGE://相册
					ContentResolver resolver = getContentResolver();
					Uri originalUri = data.getData();
					try {
						Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,originalUri);
						if(photo != null){
							// Gallery images are halved before saving, so 4000×3000 is stored as
							// 2000×1500; the full-size source is recycled once the copy exists.
							Bitmap smallBitmap = zoomBitmap(photo, photo.getWidth()/2,photo.getHeight()/2);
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
				case CODE_QUAN://优惠券获取
					if (data != null) {
						couponid = data.getStringExtra("couponid");
						// The face price is parsed as a float and truncated, so "12.5" becomes a
						// 12 coupon shown as "12.00".
						coupon = (int)Float.parseFloat(data.getStringExtra("faceprice"));
						quan.setText(coupon+".00");
						calculate();
					}
					break;
				
				default:
					break;
				}
			
			}
	}
	/**
	 * 图片的缩放方法
	 * 
	 * @param bitmap
	 *            ：源图片
	 * @param width
	 *            ：压缩后图片的宽度
	 * @param height
	 *            ：压缩后图片的高度
	 * @return 压缩后的图片
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Scale factors are target over source per axis, so 4000 wide to 2000 gives 0.5; filtering
		// is on, and the source is left for the caller to recycle.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) width / w);
		float scaleHeight = ((float) height / h);
		matrix.postScale(scaleWidth, scaleHeight);// 利用矩阵进行缩放不会造成内存溢出
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newbmp;
	}
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			// Building this popup shows it at once at the bottom of parent, offering camera,
			// gallery and cancel; a tap on the background view also closes it.
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.activity_translate_in));
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			RelativeLayout rel = (RelativeLayout) view.findViewById(R.id.parent);
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			rel.setOnClickListener(new View.OnClickListener() {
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
					// Both pickers are started from the activity, so their results arrive in
					// onActivityResult under RESULT_LOAD_IMAGE or TAKE_PICTURE.
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
		 * 拍照
		 */
		public void photo() {
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}
	}
	/**
	 * Created as a field initializer with no looper argument, so it binds to the thread that
	 * builds the activity and sets the coupon text there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUAN_SUCCESS:
				quan.setText("您有"+allUseQuan+"张优惠券可使用");
				break;
			default:
				break;
			}
		}
	};
	
	
}
