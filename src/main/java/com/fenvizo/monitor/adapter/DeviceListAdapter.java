/*
 * Shows Frontend rows in a ListView and, when built with a progress bar, loads more rows each time
 * the user scrolls to the bottom. onScroll shows the bar, sets isLoading and calls loadData, whose
 * worker thread builds 20 generated rows and posts them as message 0 to handler, on the thread
 * that created the adapter. The constructor that takes canselect leaves pg null, which turns
 * paging off and instead keeps the select marker visible on offline rows. Once release nulls the
 * fields, later scrolls and handler messages do nothing.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvizo.monitor.dataobject.Frontend;
import com.drasalor.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter 
extends BaseAdapter implements AbsListView.OnScrollListener {

	private List<Frontend> items ;
	
	private LayoutInflater inflater;
	
	private ProgressBar pg;
	
	/**
	 * Set when a load starts and cleared only by handler, so a second load cannot begin while rows
	 * are still being made.
	 */
	private boolean isLoading ;
	
	private boolean canselect;

	/**
	 * Names continue across loads because each generated row advances it once: the first load
	 * makes rows 0 to 19, the second 20 to 39.
	 */
	private int testDataCount;
	
	/**
	 * Message 0 carries the rows loadData's worker made. This adds them, so the list changes only on
	 * the thread that shows it, hides the progress bar, refreshes the list and clears isLoading so
	 * the next scroll to the bottom can load again. After release it does nothing.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0 && pg != null) {
				for (Object dv : (List<?>) msg.obj) {
					addItem((Frontend) dv);
				}
				removeFooterView();
				notifyDataSetChanged();
				isLoading = false;
			}
		};
	};
	
	/**
	 * Paging is on for this instance because pg is set; canselect stays false.
	 */
	public DeviceListAdapter(Context context , List<Frontend> items , ProgressBar pg) {
		super();
		this.items = items;
		this.pg = pg;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * pg stays null here, so onScroll returns at once and no rows are ever loaded.
	 */
	public DeviceListAdapter(Context context , List<Frontend> items ,boolean canselect) {
		super();
		this.items = items;
		this.canselect = canselect;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void release(){
		items = null;
		inflater = null;
		pg = null;
	}

	public void setList(List<Frontend> items) {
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

	/**
	 * Returns null once release has run. Recycled rows are reused, so every setting below must
	 * cover each case, or the old row's look stays.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		if (items != null) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.devicelistitemlayout, null);
		}
		TextView  textView =(TextView) convertView.findViewById(R.id.itemtext);
		textView.setText(items.get(position).getFrontendName());
		
		ImageView imageitem=(ImageView) convertView.findViewById(R.id.itemImage);
		// Status 1 and 0 get their own icons; any other value sets nothing and keeps the recycled
		// row's icon.
		if (items.get(position).getOnlineStatus() == 1 ) {
			imageitem.setImageResource(R.drawable.devicecontrolimage);
		} else if(items.get(position).getOnlineStatus() == 0 ) {
			imageitem.setImageResource(R.drawable.controloffline);
		}
		
		ImageView selectitem=(ImageView) convertView.findViewById(R.id.selectitem);
		// The marker is hidden only for rows not online when canselect is false; for example, a
		// status 0 row shows it only in an adapter built with canselect true.
		if (items.get(position).getOnlineStatus() != 1 && ! canselect) {
			selectitem.setVisibility(View.INVISIBLE);
		} else {
			selectitem.setVisibility(View.VISIBLE);
		}
		result = convertView;
		}
		return result;
	}
	
	/**
	 * Ignored after release; the list is not refreshed here.
	 */
	public void addItem(Frontend item){
		if( this.items != null){
			this.items.add(item);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(this.getCount() == 0 || this.pg == null)
			return ;
		
		// One past the last visible position; for example, first 10 plus visible 10 gives 20,
		// which meets a total of 20 and starts a load.
		int lastItemIndex = firstVisibleItem + visibleItemCount;
		
		if(lastItemIndex >= totalItemCount && !isLoading){
			this.addFooterView();			
			isLoading = true;
			loadData();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	public void addFooterView(){
		pg.setVisibility(View.VISIBLE);
	}
	
	public void removeFooterView(){
		pg.setVisibility(View.GONE);
	}
	
	public void loadData(){
		new Thread(new Runnable() {
			public void run() {
				try {
					// If the sleep is interrupted, the trace is printed and the rows are still
					// made.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// After a 2 s pause, 20 rows are made, named by the running testDataCount.
				// Then message 0 hands them and the refresh to the handler's thread.
				List<Frontend> rows = new ArrayList<Frontend>();
				for(int i = 0 ; i < 20 ; ++i ){
					Frontend dv= getTestData() ;
					testDataCount++ ;
					rows.add(dv);
				}
				handler.obtainMessage(0, rows).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 产生测试数据
	 */
	private Frontend getTestData() {
		// Only the name is set; every other field keeps Frontend's default.
		Frontend dv= new Frontend() ;
		dv.setFrontendName("设备" + testDataCount);
		return dv;
	}
	

}
