package com.dorvotor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotor.client.R;
import com.dorvotor.client.entity.HomeSubSpecial;
import com.dorvotor.client.net.ImageViewLoader;

import java.util.ArrayList;

/**
 * Home specials grid. Cell i shows list.get(i), which the home click handler relies on.
 */
public class SolutionGridViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HomeSubSpecial> specials;

	public SolutionGridViewAdapter(Context context, ArrayList<HomeSubSpecial> specials) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.specials = specials;
	}

	@Override
	public int getCount() {
		return specials.size();
	}

	@Override
	public Object getItem(int position) {
		return specials.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.solution_grid_view_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeSubSpecial special = specials.get(position);
		holder.title.setText(special.title);
		holder.subtitle.setText(special.subtitle);
		ImageViewLoader.loadImage(holder.iv, special.icon, context);
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv;
		public TextView title;
		public TextView subtitle;
	}
}
