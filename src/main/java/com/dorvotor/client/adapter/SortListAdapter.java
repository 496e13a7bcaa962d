package com.dorvotor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvotor.client.R;
import com.dorvotor.client.entity.ExampleModel;

import java.util.List;

/**
 * City list sorted by pinyin initial. A section is the char of a sortLetters value (e.g. 'B'); the
 * first row of each section shows that letter above the name.
 */
public class SortListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ExampleModel> list;

	public SortListAdapter(Context context, List<ExampleModel> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Shows a new (filtered) list in place of the current one.
	 */
	public void updateListView(List<ExampleModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_adapter_sortlist_item, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.ui_adapter_sortlist_topletter);
			holder.name = (TextView) convertView.findViewById(R.id.ui_adapter_sortlist_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExampleModel model = list.get(position);
		// The letter header is shown only on the first row of its group.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(model.getSortLetters());
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(model.getName());
		return convertView;
	}

	static class ViewHolder {
		public TextView letter;
		public TextView name;
	}

	/**
	 * The first position whose initial is the given char, or -1 when no city has it.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}
}
