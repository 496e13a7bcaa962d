package com.dorvotor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotor.client.R;
import com.dorvotor.client.entity.SubSpecial;
import com.dorvotor.client.net.ImageViewLoader;

import java.util.ArrayList;

/**
 * Sub-specials of one special: icon, title and description. A null list shows nothing.
 */
public class SubSpecialAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<SubSpecial> specials;

	public SubSpecialAdapter(Context context, ArrayList<SubSpecial> specials) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (specials != null) {
			this.specials = specials;
		} else {
			this.specials = new ArrayList<SubSpecial>();
		}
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
			convertView = inflater.inflate(R.layout.special_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SubSpecial special = specials.get(position);
		holder.title.setText(special.data.special_title);
		holder.subtitle.setText(special.data.special_dec);
		ImageViewLoader.loadImage(holder.iv, special.data.special_icon, context);
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv;
		public TextView title;
		public TextView subtitle;
	}
}
