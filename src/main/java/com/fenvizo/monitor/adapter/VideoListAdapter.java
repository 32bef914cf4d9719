/*
 * Shows Record rows in a ListView, each numbered from 1 with its start and end times, and
 * highlights the row chosen by setSelectIndex. With both progress bars given, a scroll that stops
 * at the top refreshes the first page and one that stops at the bottom asks for the next: onScroll
 * notes which end shows, and onScrollStateChanged acts once scrolling goes idle by calling
 * loadData. loadData calls the VideoSearchModel singleton directly. isLoading stays set from the
 * request until notifyRefresh hides both bars and refreshes, and while it is set onScroll ignores
 * scrolls. On the last known page a toast is shown instead of a request.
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
import android.widget.TextView;

import com.fenvizo.monitor.dataobject.Record;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.model.VideoSearchModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.util.LogUtil;
import com.drasalor.R;

import java.util.List;

public class VideoListAdapter 
extends BaseAdapter implements AbsListView.OnScrollListener {

	private List<Record> items ;

	private LayoutInflater inflater;
	
	private ProgressBar pg;
	/**
	 * Shown while the first page is refreshed; it stays null in the constructors that do not take
	 * it.
	 */
	private ProgressBar headpg;
	
	private boolean isLoading ;
	
	private boolean islastrow;
	 
	private boolean isFirstItemShow;
    
	private int itemCount;
	
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectindex = -1;
	
	/**
	 * When true, every row hides its select marker.
	 */
	private boolean playwindow;
	
	public VideoListAdapter(Context context, List<Record> items , ProgressBar pg,ProgressBar headpg) {
		super();
		this.items = items;
		this.pg = pg;
		this.headpg = headpg;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * headpg is kept, but pg becomes null, so both scroll callbacks return early afterwards.
	 */
	public void release(){
		items = null;
		inflater = null;
		pg = null;
	}
	
	/**
	 * No progress bars, so paging is off.
	 */
	public VideoListAdapter(Context context , List<Record> items) {
		super();
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public VideoListAdapter(Context context , List<Record> items,boolean playwindow) {
		super();
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.playwindow = playwindow ;
	}

	public void setList(List<Record> items) {
		this.items = items;
	}
	
	public List<Record> getList() {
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
	
	/**
	 * Repaints at once so the highlight moves to the new row.
	 */
	public void setSelectIndex(int index) {
		selectindex = index ;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;

		if (items != null) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.videolistitemlayout, null);
		}
		
		// Both branches set a background so a recycled row does not keep the old highlight.
		if (selectindex == position) {
			convertView.setBackgroundColor(AppEngine.getInstance().getResource().getColor(R.color.listSelectcolor));
		} else {
			convertView.setBackgroundDrawable(AppEngine.getInstance().getResource().getDrawable(R.drawable.listback));
		}
		
		ImageView  itemImage =(ImageView) convertView.findViewById(R.id.itemImage);
		
		if (itemImage != null) {
			if (items.get(position).isSdrecord()) {
				itemImage.setImageResource(R.drawable.videosd);
			} else {
				itemImage.setImageResource(R.drawable.videoyun);
			}
		}
		
		ImageView  selectitem =(ImageView) convertView.findViewById(R.id.selectitem);
		
		// The marker is only ever hidden; without playwindow the layout's own visibility stays.
		if (playwindow ) {
			if (selectitem != null) {
				selectitem.setVisibility(View.GONE);
			}
		} 
		
		TextView  textView =(TextView) convertView.findViewById(R.id.videoname);
		// For example, position 0 is labelled with the video string followed by 1.
		textView.setText(AppEngine.getInstance().getResource().getString(R.string.video) + (position+1));
		
		TextView  videotime =(TextView) convertView.findViewById(R.id.videotime);
		// If either time is null this text stands, with "null" in place of the missing time.
		videotime.setText(items.get(position).getStartTime() + "-" + items.get(position).getEndTime());
		
		if (items.get(position).getStartTime() != null && items.get(position).getEndTime() != null) {
		
			// When the start time has a space, both times are cut to their second space-separated
			// field, so "d 10:00" and "d 10:30" give "10:00-10:30".
			if (items.get(position).getStartTime().indexOf(" ") != -1) {
				videotime.setText(items.get(position).getStartTime().split(" ")[1]+ "-" + items.get(position).getEndTime().split(" ")[1]);
			} else {
				videotime.setText(items.get(position).getStartTime() + "-" + items.get(position).getEndTime());
			}
		}
		
		
		result = convertView;
		}
		return result;
	}
	
	public void addItem(Record item){
		if( this.items != null){
			this.items.add(item);
		}
	}

	public boolean isLoading() {
		return isLoading;
	}
	
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(this.getCount() == 0 || this.pg == null)
			return ;
		
		// While a load runs, the flags stay frozen, so the coming idle event cannot start a second
		// one.
		if (isLoading) {
			return;
		}
		// True while the first item shows. onScrollStateChanged also checks that the first
		// child's top is at 0.
		isFirstItemShow = firstVisibleItem == 0 ;
		
		// For example, first 10 plus visible 5 gives 15, which meets a total of 15 and marks the
		// last row.
		int lastItemIndex = firstVisibleItem + visibleItemCount;
		LogUtil.d(lastItemIndex);
		LogUtil.d("firstVisibleItem"+firstVisibleItem);
		LogUtil.d(visibleItemCount);
		
		
		if (lastItemIndex >= totalItemCount ) {
			islastrow = true;
		}else{
			islastrow = false;
		}
		
		
	}
	
	public void addFooterView(){
		pg.setVisibility(View.VISIBLE);
	}
	
	public void addHeadView(){
		headpg.setVisibility(View.VISIBLE);
	}
	
	public void removeFooterView(){
		pg.setVisibility(View.GONE);
	}
	
	public void removeHeadView(){
		headpg.setVisibility(View.GONE);
	}
	
	/**
	 * Asks for the next page when the bottom showed and refreshes otherwise; it runs on the
	 * calling thread, with no worker.
	 */
	public void loadData(){
		if (islastrow) {
			VideoSearchModel.getInstance().reaquestVideoListNextPage();
		} else {
			// 刷新第一页
		VideoSearchModel.getInstance().requestRefreshVideoList();
		isFirstItemShow = false;
		}
	}
	
	public void notifyRefresh() {
		removeFooterView();
		removeHeadView();
		notifyDataSetChanged();
		isLoading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(pg == null){
			return;
		}	
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			// 从ListView的第一项滑动并释放，则加载第一页
			if(isFirstItemShow && view.getChildAt(0).getTop() == 0) {
				LogUtil.d("isFirstItemShow");
				isLoading = true;
				// A short list shows both ends at once, so this keeps loadData on the refresh
				// branch.
				islastrow = false;// a short list shows both ends: refresh, not the next page
				addHeadView();
				loadData();
			} else if(islastrow){
				LogUtil.d(VideoSearchModel.getInstance().getCurrPage()+"islastrow"+VideoSearchModel.getInstance().getTotlePage());
				// When the total is known and reached, for example total 3 with current 3, only
				// the toast shows and isLoading stays false; a total of 0 always requests.
				if (VideoSearchModel.getInstance().getTotlePage() > 0 && VideoSearchModel.getInstance().getTotlePage() == VideoSearchModel.getInstance().getCurrPage()) {
					MyToast.makeText(R.string.pagetip).show();
				} else {
				addFooterView();

				isLoading = true;
				loadData();
				// Cleared so that a repeat idle event does not ask for another page.
				islastrow = false;
				}
			}
		}
	}
}
