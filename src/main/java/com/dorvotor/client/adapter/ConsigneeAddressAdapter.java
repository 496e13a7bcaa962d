package com.dorvotor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvotor.client.R;
import com.dorvotor.client.entity.Address;

import java.util.ArrayList;

/**
 * The user's addresses: name, phone and city + community + detail. A null list shows nothing.
 * Each row's delete button carries its position as tag and goes to the listener set with
 * setOnDelClickListener.
 */
public class ConsigneeAddressAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Address> addresses;
	private View.OnClickListener delListener;

	public ConsigneeAddressAdapter(Context context, ArrayList<Address> addresses) {
		inflater = LayoutInflater.from(context);
		if (addresses != null) {
			this.addresses = addresses;
		} else {
			this.addresses = new ArrayList<Address>();
		}
	}

	/**
	 * The listener gets the delete button (id deladdress), whose tag is the row's Integer position.
	 */
	public void setOnDelClickListener(View.OnClickListener delListener) {
		this.delListener = delListener;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.consignee_address_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phonenum = (TextView) convertView.findViewById(R.id.phonenum);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.deladdress = (TextView) convertView.findViewById(R.id.deladdress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Address address = addresses.get(position);
		holder.name.setText(address.express_username);
		holder.phonenum.setText(address.express_mobilephone);
		holder.address.setText(address.city_name + address.community + address.express_detail_address);
		// The tag is set on every bind, because a recycled row shows another position.
		holder.deladdress.setTag(Integer.valueOf(position));
		holder.deladdress.setOnClickListener(delListener);
		return convertView;
	}

	static class ViewHolder {
		public TextView name;
		public TextView phonenum;
		public TextView address;
		public TextView deladdress;
	}
}
