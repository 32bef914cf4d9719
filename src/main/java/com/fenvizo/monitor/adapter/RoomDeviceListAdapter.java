/*
 * Shows SmartDevice rows in a ListView, each with a remark, an icon picked by device type and a
 * control button. Every button reports clicks and long clicks to one shared ButtonListener, and
 * its view id is set to the row position so the listener can tell which row was pressed. The
 * scroll callbacks are empty and this class posts no messages; handler reacts to message 0 by
 * hiding the bar, refreshing the list and clearing isLoading, with no rows added.
 */
package com.fenvizo.monitor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvizo.monitor.dataobject.SmartDevice;
import com.fenvizo.monitor.listener.ButtonListener;
import com.fenvizo.monitor.util.LogUtil;
import com.drasalor.R;

import java.util.List;

public class RoomDeviceListAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {

	private List<SmartDevice> items;

	private LayoutInflater inflater;

	private ProgressBar pg;

	private boolean isLoading;
	ButtonListener listener;
	private int itemCount;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				removeFooterView();
				notifyDataSetChanged();
				isLoading = false;
			}
		};
	};

	/**
	 * listener stays null, so the buttons get a null click listener.
	 */
	public RoomDeviceListAdapter(Context context, List<SmartDevice> items,
			ProgressBar pg) {
		super();
		this.items = items;
		this.pg = pg;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * pg stays null, so addFooterView and removeFooterView must not be called on this instance.
	 */
	public RoomDeviceListAdapter(Context context, List<SmartDevice> items,
			ButtonListener listener) {
		super();
		this.items = items;
		this.listener = listener;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * After this, getCount is 0 and getView returns null.
	 */
	public void release() {
		listener = null;
		items = null;
		inflater = null;
		pg = null;
	}

	public void setList(List<SmartDevice> items) {
		this.items = items;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int index) {
		return items == null ? null : items.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;

		if (items != null) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.roomdevicelistitem,
						null);
				// the row keeps its button, whose id is renumbered below
				convertView.setTag(convertView.findViewById(R.id.control));
			}
			// Read from the tag rather than by R.id.control because after the first bind the
			// button's id is an old position and that lookup would miss it.
			Button control = (Button) convertView.getTag();

			if (control != null) {
				// For example, the third row's button gets id 2, which the listener can read with
				// getId.
				control.setId(position);
				// A focusable child in a list row would keep the list from getting item clicks.
				control.setFocusable(false);
				control.setOnClickListener(listener);
				control.setOnLongClickListener(listener);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.itemtext);
			textView.setText(items.get(position).getRemark());

			ImageView imageitem = (ImageView) convertView.findViewById(R.id.itemImage);
		
			// 3 and 4 share one icon, and any value outside 1 to 7 falls to the default icon.
			int type = items.get(position).getType();
			
			if (type == 1) {
				imageitem.setImageResource(R.drawable.kaiguan);
			}else if(type == 6 ) {//插座
				imageitem.setImageResource(R.drawable.chazuo);
			}else if (type == 3 || type == 4 ) {//窗帘
				imageitem.setImageResource(R.drawable.chuanlian);
			}else if (type == 2) {
				imageitem.setImageResource(R.drawable.tiaoguang);
			}else if(type == 5 ) {//红外
				imageitem.setImageResource(R.drawable.hongwai);
			}else if(type == 7 ) {
				imageitem.setImageResource(R.drawable.alertdevice);
			}else {
				imageitem.setImageResource(R.drawable.deviceimage);
			}
			
			LogUtil.d("type:" + type + items.get(position).getRemark());
			result = convertView;
		}
		return result;
	}

	/**
	 * The list is not refreshed; the caller must call notifyDataSetChanged.
	 */
	public void addItem(SmartDevice item) {
		if (this.items != null) {
			this.items.add(item);
		}
	}

	/**
	 * Empty, so this adapter never pages.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void addFooterView() {
		pg.setVisibility(View.VISIBLE);
	}

	public void removeFooterView() {
		pg.setVisibility(View.GONE);
	}

}
