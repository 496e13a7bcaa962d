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
 * Product list of a category or a search. Rows map 1:1 to the list; a null list shows nothing.
 */
public class ProductAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Product> products;

	public ProductAdapter(Context context, ArrayList<Product> products) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (products != null) {
			this.products = products;
		} else {
			this.products = new ArrayList<Product>();
		}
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
			convertView = inflater.inflate(R.layout.product_list_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = products.get(position);
		holder.title.setText(product.gtitle);
		holder.subtitle.setText(product.gstandard);
		holder.money.setText(StringUtils.get2Value(product.gprice));
		ImageViewLoader.loadImage(holder.iv, product.glogo, context);
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv;
		public TextView title;
		public TextView subtitle;
		public TextView money;
	}
}
