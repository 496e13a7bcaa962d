package com.dorvotor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotor.client.R;
import com.dorvotor.client.entity.Category;
import com.dorvotor.client.net.ImageViewLoader;

import java.util.ArrayList;

/**
 * Category list: logo, title and description. setData keeps the list object it is given, because
 * page 1 replaces the caller's list with a new one.
 */
public class CategoryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Category> categorys;

	public CategoryAdapter(Context context, ArrayList<Category> categorys) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.categorys = categorys;
	}

	public void setData(ArrayList<Category> categorys) {
		this.categorys = categorys;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categorys.size();
	}

	@Override
	public Object getItem(int position) {
		return categorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.caregory_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category category = categorys.get(position);
		holder.title.setText(category.title);
		holder.subtitle.setText(category.dec);
		ImageViewLoader.loadImage(holder.iv, category.logo, context);
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv;
		public TextView title;
		public TextView subtitle;
	}
}
