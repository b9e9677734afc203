/*
 * Adapts a list of strings to simple rows, writing each string into the row's fieldName text view.
 * A row is inflated only when no recycled view is passed in, and a null list reports zero rows.
 */
package com.meltara.bbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltara.bbus.R;

import java.util.List;

/**
 * 地区列表
 */
public class FieldListAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public FieldListAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.field_list_item_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.fieldName)).setText(list.get(position));
		return convertView;
	}
}
