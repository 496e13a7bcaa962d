package com.dorvotor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvotor.client.R;
import com.dorvotor.client.entity.Msg;

import java.util.ArrayList;

/**
 * Message list: content and its raw create_time. A null list shows nothing.
 */
public class MsgsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Msg> msgs;

	public MsgsAdapter(Context context, ArrayList<Msg> msgs) {
		inflater = LayoutInflater.from(context);
		if (msgs != null) {
			this.msgs = msgs;
		} else {
			this.msgs = new ArrayList<Msg>();
		}
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.msg_item, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Msg msg = msgs.get(position);
		holder.content.setText(msg.content);
		holder.time.setText(msg.create_time);
		return convertView;
	}

	static class ViewHolder {
		public TextView content;
		public TextView time;
	}
}
