/*
 * Shows stored pictures as a grid and lets the user open or delete them. initmain inflates the
 * photowall layout and feeds the names from FileUtils.getFileName into a PhotoWallAdapter. A tap
 * switches to the picture-view window with the tapped position. A long press records the item's
 * position in deleteindex and offers one delete entry, and onContextItemSelected then passes that
 * saved index to the adapter. release lets the adapter free its resources before the base class
 * releases the window.
 */
package com.fenvizo.monitor.functionwindow;

import android.content.Context;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.fenvizo.monitor.adapter.PhotoWallAdapter;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.FileUtils;
import com.fenvizo.monitor.util.ImageUtils;
import com.drasalor.R;

import java.util.List;

public class PhotoWallWindow extends BaseWindow {

	private GridView mGridView;
	/**
	 * Position of the long-pressed item. It is set when the context menu is built and read when
	 * its entry is chosen.
	 */
	private int deleteindex;
	private PhotoWallAdapter adapter;

	public PhotoWallWindow(Context context) {
		super(context);
	}

	@Override
	public void release() {
		mGridView = null;
		if (adapter != null) {
			adapter.realease();
			adapter = null;
		}
		
		super.release();
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void init() {
		
		initTitleBar();
		initmain();
	}

	private void initTitleBar() {
		TitleBar tb = new TitleBar(AppEngine.getInstance().getContext());
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setBackColor(AppEngine.getInstance().getResource().getColor(R.color.titlebackcolor));
		tb.setHeight(AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.titlebarheight));
		tb.setTitle(AppEngine.getInstance().getResource().getText(R.string.snapshot).toString());
		tb.setTextSize(textsize);
		tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleback),ImageUtils.CreatImage(R.drawable.titlebackselect));
		// The listener ignores which side was tapped, so any title click goes back.
		tb.setListener(new TitleBarListener() {
			@Override
			public void onTitleClick(boolean isleftbutton) {
				AppEngine.getInstance().onBack();
			}
		});
		this.addComponentView(tb);
	}
	
	private void initmain(){
		View layout = LayoutInflater.from(AppEngine.getInstance().getContext())
		.inflate(R.layout.photowall, null);
		this.addView(layout);
		mGridView = (GridView) layout.findViewById(R.id.gridview);
		List<String> fileNames=FileUtils.getFileName();
		// When there are no file names, no adapter is created and the grid stays empty.
		if(fileNames!=null){
			adapter=new PhotoWallAdapter(AppEngine.getInstance().getContext(), 0, fileNames, mGridView);
			mGridView.setAdapter(adapter);
		}
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position goes as an Integer, so the overload that hands it to window 9 is taken.
				WindowManager.getInstance().SwitchToWindow(WindowManager.WINOWID_PICTUREVIEW, (Integer) position);
			}
		});
		mGridView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenuInfo menuInfo) {
				
				AdapterContextMenuInfo info=(AdapterContextMenuInfo)menuInfo;
				// Saved because onContextItemSelected deletes by this index rather than by the
				// item's own menu info.
				deleteindex=info.position;
				// Group 0, item id 0, order 0; id 0 is the value onContextItemSelected matches.
				menu.add(0, 0, 0, AppEngine.getInstance().getResource().getString(R.string.delete));
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		boolean isret=false;
		switch (item.getItemId()) {
		// Only the delete entry is handled; any other id makes the method return false.
		case 0:
			adapter.delete(deleteindex);
			isret=true;
			break;
		}
		return isret;
	}
	
	@Override
	public boolean onBackEvent() {
		return false;
	}

}
