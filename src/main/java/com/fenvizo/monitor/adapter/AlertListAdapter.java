/*
 * Renders alarm rows (rank icon, recording buttons, name with type, memo, time) and also acts as
 * the list's scroll listener for paging through AlertSeachModel. onScroll records whether the
 * first item or the last row is showing. When scrolling stops, a top position starts a refresh
 * with the header bar shown, and a bottom position starts a next-page request with the footer bar
 * shown unless the last page is already loaded. isLoading stops that tracking until notifyRefresh
 * hides both bars and redraws. Built without progress bars, the adapter only renders and ignores
 * scrolling.
 */
package com.fenvizo.monitor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvizo.monitor.dataobject.AlarmMessage;
import com.fenvizo.monitor.model.AlertSeachModel;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.StringUtils;
import com.drasalor.R;

import java.util.List;

public class AlertListAdapter extends BaseAdapter implements OnScrollListener {

	private List<AlarmMessage> items;
	private boolean frompush;
	private LayoutInflater inflater;
	private ProgressBar pg;
	private ProgressBar headpg;
	/** 视频名字括号左边 */
	private String kuohuleft = "(";
	/** 视频名字括号右边 */
	private String kuohuright = ")";
	/**
	 * Decoded once per adapter and shared by every row.
	 */
	private Bitmap bm1 = ImageUtils.CreatImage(R.drawable.alerticon3);
	private Bitmap bm2 = ImageUtils.CreatImage(R.drawable.alerticon1);
	private Bitmap bm3 = ImageUtils.CreatImage(R.drawable.alerticon2);

	/**
	 * After release getCount is 0, getView returns null and both scroll callbacks return at once.
	 */
	public void release() {
		items = null;
		inflater = null;
		pg = null;
	}

	View.OnClickListener listener;

	/***
	 * 带加载进度条的报警列表
	 * */
	public AlertListAdapter(Context context, List<AlarmMessage> items,
			ProgressBar pg, ProgressBar headpg, boolean frompush,
			View.OnClickListener listener) {
		this.items = items;
		this.headpg = headpg;
		this.frompush = frompush;
		this.pg = pg;
		this.listener = listener;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * With pg left null both scroll callbacks return early, so this form never triggers loading,
	 * and no click listener is set.
	 */
	public AlertListAdapter(Context context, List<AlarmMessage> items,
			boolean frompush) {
		this.items = items;
		this.frompush = frompush;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Does not redraw; notifyRefresh or notifyDataSetChanged has to follow.
	 */
	public void setList(List<AlarmMessage> items) {
		LogUtil.d("setList");
		this.items = items;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (items == null) {
			return null;
		}
		if (convertView == null) {
			// 使用自定义的list_items作为Layout
			convertView = inflater.inflate(R.layout.alertlistitemlayout, null);

		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.itemImage);
		// Rank 1 shows bm1, rank 2 bm2, and any other rank bm3.
		if (items.get(position).getRankCode() == 1) {
			iv.setImageBitmap(bm1);
		} else if (items.get(position).getRankCode() == 2) {
			iv.setImageBitmap(bm2);
		} else {
			iv.setImageBitmap(bm3);

		}

		ImageView selectitem = (ImageView) convertView
				.findViewById(R.id.selectitem);
		ImageView selectitemboth = (ImageView) convertView
				.findViewById(R.id.selectitemboth);
		// Rows are recycled, so every branch sets the visibility of the buttons again.
		if (frompush) {
			selectitem.setImageResource(R.drawable.devicecontrolimage);
			selectitem.setVisibility(View.VISIBLE);
		} else {

			if (items.get(position).getHasRecord() == 0
					&& items.get(position).getHasSdRecord() == 0) {
				selectitem.setVisibility(View.GONE);
				selectitemboth.setVisibility(View.GONE);
			} else if (items.get(position).getHasRecord() == 1
					&& items.get(position).getHasSdRecord() == 1) {// 当前记录有存儲卡與雲存儲錄像 那麽選擇按鈕就要有兩種
				selectitemboth.setVisibility(View.VISIBLE);
				selectitemboth.setImageResource(R.drawable.alertyunbt);
				selectitem.setImageResource(R.drawable.alertsdbt);
				selectitem.setTag(position);
				// Keeps the two buttons' tags distinct: at position 3 selectitem gets 3 and
				// selectitemboth -3; at position 0 selectitemboth gets the String "0", since -0
				// would equal selectitem's 0.
				if(position==0){
				selectitemboth.setTag("0");
				}else{
				selectitemboth.setTag(-position);//上面加佔位符 否則setTag不能是0和-0
				}
				selectitem.setFocusable(true);
				selectitemboth.setFocusable(true);
				selectitem.setOnClickListener(listener);
				selectitemboth.setOnClickListener(listener);
				selectitem.setVisibility(View.VISIBLE);
			} else if (items.get(position).getHasRecord() == 1) {
				// Single-record rows hide selectitemboth and route the one visible button through
				// the same listener, tagged with the position.
				selectitem.setFocusable(false);
				selectitem.setTag(position);
				selectitem.setImageResource(R.drawable.alertyunbt);
				selectitem.setOnClickListener(listener);
				selectitemboth.setVisibility(View.GONE);
				selectitem.setVisibility(View.VISIBLE);
			} else if (items.get(position).getHasSdRecord() == 1) {
				selectitem.setFocusable(false);
				selectitem.setTag(position);
				selectitem.setOnClickListener(listener);
				selectitem.setImageResource(R.drawable.alertsdbt);
				selectitemboth.setVisibility(View.GONE);
				selectitem.setVisibility(View.VISIBLE);
			}
		}
		TextView videoname = (TextView) convertView
				.findViewById(R.id.videoname);
		// E.g. nickname "Door" and type name "Motion" show as "Door(Motion)".
		videoname.setText(items.get(position).getNickname() + kuohuleft
				+ items.get(position).getTypeName() + kuohuright);
		TextView remark = (TextView) convertView.findViewById(R.id.remark);
		// An empty memo falls back to the nomark string.
		if (StringUtils.isEmpty(items.get(position).getAlarmMemo())) {
			remark.setText(R.string.nomark);
		} else {
			remark.setText(items.get(position).getAlarmMemo());
		}
		TextView videotime = (TextView) convertView
				.findViewById(R.id.videotime);
		videotime.setText(items.get(position).getAlarmTime());
		return convertView;
	}

	public void addItem(AlarmMessage item) {
		// Does nothing while the list is null and never redraws.
		if (items != null) {
			items.add(item);
		}
	}

	private boolean isLoading;

	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * 是否达到了最后一个视频
	 * */
	private boolean islastrow;
	/***是否在加载的时候 显示的是第一个可视化视频*/
	private boolean isFirstItemShow;
	private int j;

	/**
	 * Nothing is recorded while the adapter is empty, has no footer bar, or is loading.
	 * isFirstItemShow follows whether the first item is showing; loadData also clears it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (getCount() == 0) {
			return;
		}
		if (pg == null) {
			return;
		}
		if (isLoading) {
			return;
		}
		isFirstItemShow = firstVisibleItem == 0;
		// Example: firstVisibleItem 15 and visibleItemCount 5 with totalItemCount 20 give 20 >=
		// 20, so islastrow becomes true.
		int lastItemIndex = firstVisibleItem + visibleItemCount;
		LogUtil.d(lastItemIndex);
		LogUtil.d("firstVisibleItem"+firstVisibleItem);
		LogUtil.d(visibleItemCount);
		if (lastItemIndex >= totalItemCount) {
			islastrow = true;
		} else {
			islastrow = false;
		}
	}

	public void addFooterView() {
		// Only toggles visibility, so the bar keeps its place in the layout.
		pg.setVisibility(View.VISIBLE);

	}

	public void addHeadView() {
		headpg.setVisibility(View.VISIBLE);

	}

	public void removeFooterView() {
		pg.setVisibility(View.GONE);
	
	}

	public void removeHeadView(){
		headpg.setVisibility(View.GONE);
	}
	public void loadData() {
		LogUtil.d(isFirstItemShow);
		// The flags set before the call pick the request: islastrow asks for the next page,
		// anything else asks for a refresh.
		if (islastrow) {
			AlertSeachModel.getInstance().reaquestAlertListNextPage();
		} else {

			AlertSeachModel.getInstance().requestRefreshAlertList();
			isFirstItemShow = false;
		}
	}

	/***刷新完视图之后的收尾工作 把loading 视图去掉 并不事件 重新回到静态不自动加载状态*/
	public void notifyRefresh() {
		LogUtil.d("notifyRefresh");
		removeFooterView();
		removeHeadView();
		notifyDataSetChanged();
		// Cleared last, so onScroll records positions again only after the views are updated.
		isLoading = false;
	}

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (pg == null) {
			return;
		}
		// Loads start only once scrolling has stopped.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {// 滚动停止

			// getTop()==0 requires the first row to sit fully at the top, not just be partly
			// visible; islastrow is cleared before loadData so a short list that is both first and
			// last refreshes instead of paging.
			if (isFirstItemShow &&view.getChildAt(0).getTop()==0) {//如果是第一个视频
				LogUtil.d("onScrollStateChangedisFirstItemShow");
				isLoading=true;
				islastrow=false;//既满足第一个又满足最后一个 broken
				addHeadView();
				loadData();
			
			}else if (islastrow ) {//如果是最后一个视频
				LogUtil.d(AlertSeachModel.getInstance().getCurrPage()+"onScrollStateChangedislastrow"+AlertSeachModel.getInstance().getTotlePage());
				// With totalPage 3 and currPage 3 a toast is shown and nothing loads; a totalPage
				// of 0 always loads.
				if(AlertSeachModel.getInstance().getTotlePage()>0&&AlertSeachModel.getInstance().getTotlePage()==AlertSeachModel.getInstance().getCurrPage())
				{//碰到最后一页
					MyToast.makeText(R.string.pagetip).show();
				}else{
				addFooterView();
				isLoading=true;
				loadData();
				// Cleared only after loadData, so that call still takes the next-page branch.
				islastrow=false;//既满足第一个又满足最后一个 broken
				}
				
			}
		}
	}

}
