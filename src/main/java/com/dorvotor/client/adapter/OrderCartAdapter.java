package com.dorvotor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotor.client.R;
import com.dorvotor.client.entity.Product;
import com.dorvotor.client.net.ImageViewLoader;
import com.dorvotor.client.utils.StringUtils;

import java.util.ArrayList;

/**
 * Read-only rows of the cart items being ordered, on the order confirmation screen.
 */
public class OrderCartAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Product> products;

	public OrderCartAdapter(Context context, ArrayList<Product> products) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.products = products;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.confirm_an_order_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.gtitle = (TextView) convertView.findViewById(R.id.gtitle);
			holder.chutag = (ImageView) convertView.findViewById(R.id.chutag);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.numold = (TextView) convertView.findViewById(R.id.numold);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = products.get(position);
		// gtag "0" is an ordinary drug; any other value marks a prescription drug.
		if ("0".equals(product.gtag)) {
			holder.chutag.setVisibility(View.INVISIBLE);
		} else {
			holder.chutag.setVisibility(View.VISIBLE);
		}
		holder.gtitle.setText(product.gtitle);
		holder.money.setText(StringUtils.get2Value(product.gprice));
		holder.numold.setText(product.gcount);
		ImageViewLoader.loadImage(holder.iv, product.glogo, context);
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv;
		public TextView gtitle;
		public ImageView chutag;
		public TextView money;
		public TextView numold;
	}
}
