/*
 * Multi-choice list dialog: the list and initial check flags go into a MultiChoicAdapter, which
 * both fills the inherited list view and handles its item clicks, reporting each toggle to the
 * given listener.
 */
package com.fenvizo.monitor.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.fenvizo.monitor.adapter.MultiChoicAdapter;
import com.drasalor.R;

import java.util.List;

public class MultiChoicDialog extends AbstractChoickDialog {
	private MultiChoicAdapter<String> mMultiChoicAdapter;
	
	DialogInterface.OnMultiChoiceClickListener listener;
	public MultiChoicDialog(Context context,List<String> list,boolean[] flag,DialogInterface.OnMultiChoiceClickListener listener) {
		super(context,list);
		this.listener=listener;
		// Runs after the listener is stored, because initData hands that listener to the adapter.
		initData(flag);
	}
	
	/**
	 * 初始化数据
	 */
	protected void initData(boolean []flag) {
		mMultiChoicAdapter = new MultiChoicAdapter<String>(mContext, mList,flag, R.drawable.selector_checkbox1);
		//设置多选监听
		mMultiChoicAdapter.setOnMultiChoiceClickListener(listener);
		mListView.setAdapter(mMultiChoicAdapter);
		mListView.setOnItemClickListener(mMultiChoicAdapter);
	}
	
	/**
	 * 返回选定的数据项
	 */
	public boolean[] getSelectItem(){
		return mMultiChoicAdapter.getSelectItem();
	}
}
