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
 * Home category grid: logo over title. Cells map 1:1 to the caller's list.
 */
public class SortGridViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Category> categorys;

	public SortGridViewAdapter(Context context, ArrayList<Category> categorys) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.categorys = categorys;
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
			convertView = inflater.inflate(R.layout.sort_grid_view_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category category = categorys.get(position);
		holder.title.setText(category.title);
		ImageViewLoader.loadImage(holder.iv, category.logo, context);
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv;
		public TextView title;
	}
}
