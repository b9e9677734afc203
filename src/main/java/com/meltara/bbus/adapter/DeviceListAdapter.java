/*
 * Adapts a list of DeviceBean to rows that show name, MAC and an online or offline icon. getView
 * inflates a row once and caches its three child views in a ViewHolder stored as the row's tag, so
 * recycled rows skip the findViewById lookups. setList swaps the whole list and triggers a redraw.
 */
package com.meltara.bbus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.bean.DeviceBean;

import java.util.List;

/**
 * 局域网设备列表：设备名、MAC，在线与离线用不同图标
 */
public class DeviceListAdapter extends BaseAdapter {

	private Activity activity;
	private List<DeviceBean> list;

	public DeviceListAdapter(Activity activity, List<DeviceBean> list) {
		this.activity = activity;
		this.list = list;
	}

	/**
	 * 替换数据并刷新，list可为null
	 */
	public void setList(List<DeviceBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view does not ask getView for rows after
		// setList(null).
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.scann_devices_list_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
			holder.wifiMac = (TextView) convertView.findViewById(R.id.wifiMac);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DeviceBean bean = list.get(position);
		holder.deviceName.setText(bean.getDevice_name());
		holder.wifiMac.setText(bean.getDevice_mac());
		// Only online == 1 selects the online icon; 0 or any other value shows the offline one.
		holder.icon.setImageResource(bean.getOnline() == 1 ? R.drawable.device_computer_online_icon
				: R.drawable.device_computer_not_online_icon);
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView deviceName;
		TextView wifiMac;
	}
}
