/*
 * Shows IrLocate remarks in a ListView and, when built with a progress bar, refreshes when a
 * scroll stops at the top and asks for more when it stops at the bottom. onScroll only records
 * which end is showing; onScrollStateChanged acts on that once scrolling goes idle, showing the
 * bar, setting isLoading and calling loadData. loadData's worker thread asks the VideoSearchModel
 * singleton for either the first page or the next one. notifyRefresh hides the bar, refreshes and
 * clears isLoading, and until then no new load can start.
 */
package com.fenvizo.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvizo.monitor.dataobject.IrLocate;
import com.fenvizo.monitor.model.VideoSearchModel;
import com.fenvizo.monitor.util.LogUtil;
import com.drasalor.R;

import java.util.List;

public class RoomListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private List<IrLocate> items;
	
	private LayoutInflater inflater;
	
	private ProgressBar pg;
	
	private boolean isLoading ;
	
	/**
	 * True while the end of the list shows and no load runs; cleared after a next-page load
	 * starts.
	 */
	private boolean islastrow;
	 
	/**
	 * True while the first row shows and no load runs; both onScrollStateChanged and loadData use
	 * it to choose a refresh over the next page.
	 */
	private boolean isFirstItemShow;
	
	private int itemCount;
	
	public RoomListAdapter(Context context , List<IrLocate> items , ProgressBar pg) {
		super();
		this.items = items;
		this.pg = pg;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void release(){
		items = null;
		inflater = null;
		pg = null;
	}
	
	/**
	 * pg stays null, so both scroll callbacks return at once and paging is off.
	 */
	public RoomListAdapter(Context context , List<IrLocate> items) {
		super();
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(List<IrLocate> items) {
		this.items = items;
	}
   
	public List<IrLocate> getList() {
		return items;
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
			convertView = inflater.inflate(R.layout.roomlistitemlayout, null);
		}
		TextView  textView =(TextView) convertView.findViewById(R.id.itemtext);
		textView.setText(items.get(position).getLocateRemark());
		result = convertView;
		}
		return result;
	}
	
	public void addItem(IrLocate item){
		if( this.items != null){
			this.items.add(item);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(this.getCount() == 0 || this.pg == null)
			return ;
		
		// For example, firstVisibleItem 0 with no load running gives true; any other row at the
		// top gives false.
		if(firstVisibleItem == 0&& !isLoading)
			isFirstItemShow = true ;
		else
			isFirstItemShow = false ;
		
		// For example, first 5 plus visible 8 gives 13, which meets a total of 13 and marks the
		// last row.
		int lastItemIndex = firstVisibleItem + visibleItemCount;
		LogUtil.d(lastItemIndex);
		LogUtil.d("firstVisibleItem"+firstVisibleItem);
		LogUtil.d(visibleItemCount);
		
		
		if (lastItemIndex >= totalItemCount && !isLoading) {
			islastrow = true;
		}else{
			islastrow = false;
		}
		
		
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
				
				// Read on the worker thread; clearing it makes later loads ask for the next page
				// until onScroll sets it again.
				if(isFirstItemShow) {
					// 刷新第一页
					VideoSearchModel.getInstance().requestRefreshVideoList();
					isFirstItemShow = false;
				} else {
					// 其他页
					VideoSearchModel.getInstance().reaquestVideoListNextPage();
				}
			}
		}).start();
	}
	
	/**
	 * Clearing isLoading here is what lets the next idle scroll start another load.
	 */
	public void notifyRefresh() {
		removeFooterView();
		notifyDataSetChanged();
		isLoading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(pg == null){
			return;
		}	
		// Only an idle state acts, so one fling starts at most one load.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			// 从ListView的第一项滑动并释放，则加载第一页
			if(isFirstItemShow) {
				// The list shows empty while the first page reloads, and addItem is ignored until
				// setList supplies a new list.
				items = null;
				isLoading = true;
				notifyDataSetChanged();
				addFooterView();
				loadData();
			} else if(islastrow){
				addFooterView();
				isLoading = true;
				loadData();
				// Cleared so that later idle events do not ask for the same next page again.
				islastrow = false;
			}
		}
	}
}
