/*
 * Shows one on/off switch per string in items and writes every switch change back into that
 * string, so the list always holds the current states. Each switch's view id is set to its row
 * position, which is how onSwitchChanged finds the entry to update. getStates reads the list as a
 * binary number whose last entry is the highest bit and returns it in decimal. ischazuo only swaps
 * the row icon, and scrolling does nothing.
 */
package com.fenvizo.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvizo.monitor.ui.WiperSwitch;
import com.fenvizo.monitor.util.LogUtil;
import com.drasalor.R;

import java.util.List;

public class kaiguanListAdapter 
extends BaseAdapter implements AbsListView.OnScrollListener, WiperSwitch.OnSwitchChangedListener {

	private List<String> items ;
	
	private LayoutInflater inflater;
	
	private boolean isLoading ;

	private boolean ischazuo;
	private int itemCount;
	
	/**
	 * pg is ignored and ischazuo stays false.
	 */
	public kaiguanListAdapter(Context context , List<String> items , ProgressBar pg) {
		super();
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public kaiguanListAdapter(Context context , List<String> items, boolean ischazuo) {
		super();
		this.items = items;
		this.ischazuo = ischazuo;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * After this, getCount is 0 and getView returns null.
	 */
	public void release(){
		items = null;
		inflater = null;
	}

	public void setList(List<String> items) {
		this.items = items;
	}

	public int getCount() {
		return items==null? 0:items.size() ;
	}

	public Object getItem(int index) {
		return items==null? null:items.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;

		if (items != null) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.kaiguanlistitemlayout, null);
			// the row keeps its switch, whose id is renumbered below
			convertView.setTag(convertView.findViewById(R.id.switch1));
		}
		// Taken from the tag because the switch's id is renumbered each bind, so a lookup by
		// R.id.switch1 would miss on recycled rows.
		WiperSwitch wiper = (WiperSwitch) convertView.getTag();
		ImageView imageitem=(ImageView) convertView.findViewById(R.id.itemImage);
		if (imageitem != null) {
			// Otherwise the icon from the layout stays.
			if (ischazuo) {
				imageitem.setImageResource(R.drawable.chazuo);
			}
		}
		if (wiper != null) {
			wiper.setId(position);
			String value = items.get(position).toString();
			LogUtil.d("value"+value);
			// "0" means off, and any other text means on.
			if (value.equals("0")) {
				wiper.setStatus(false);
			} else {
				wiper.setStatus(true);
			}
			
			
			wiper.setOnSwitchChangedListener(this);
		}

		result = convertView;
		}
		return result;
	}

	public void addItem(String item){
		if( this.items != null){
			this.items.add(item);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onSwitchChanged(WiperSwitch obj, int status) {
		// The id is the row position from getView; for example, the switch on row 2 set to 1
		// stores "1" at index 2.
		items.set(obj.getId(), String.valueOf(status));
	}
	
	public String getStates() {
		StringBuffer sb = new StringBuffer();
		// Reversed so the first entry is the lowest bit: entries 0, 1, 1 form "110", which gives
		// 6.
		for (int i = items.size()-1 ; i >= 0 ; i--) {
			sb.append(items.get(i));
		}
		// An empty list, any entry other than 0 or 1, or a value above the int range makes
		// Integer.valueOf throw NumberFormatException.
		return Integer.valueOf(sb.toString(), 2).toString();
	}




}
