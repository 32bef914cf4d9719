package com.fenvizo.monitor.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of text with a check box, for MultiChoicDialog. The checked states are kept by index in
 * the flag array given (a new one when it is missing or short). A row click toggles its state and
 * tells the OnMultiChoiceClickListener, with a null dialog.
 */
public class MultiChoicAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context mContext;
	private List<T> mList;
	private boolean[] mSelect;
	private int mCheckBoxRes;
	private DialogInterface.OnMultiChoiceClickListener mListener;

	public MultiChoicAdapter(Context context, List<T> list, boolean[] flag, int checkBoxRes) {
		mContext = context;
		mList = list;
		mCheckBoxRes = checkBoxRes;
		int size = getCount();
		if (flag != null && flag.length >= size) {
			mSelect = flag;
		} else {
			mSelect = new boolean[size];
			for (int i = 0; flag != null && i < flag.length; i++) {
				mSelect[i] = flag[i];
			}
		}
	}

	public void setOnMultiChoiceClickListener(DialogInterface.OnMultiChoiceClickListener listener) {
		mListener = listener;
	}

	/**
	 * The checked state of each item, by index.
	 */
	public boolean[] getSelectItem() {
		return mSelect;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			int pad = (int) (mContext.getResources().getDisplayMetrics().density * 10);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.text = new TextView(mContext);
			holder.text.setTextSize(16);
			row.addView(holder.text, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			holder.check = new CheckBox(mContext);
			if (mCheckBoxRes != 0) {
				holder.check.setButtonDrawable(mCheckBoxRes);
			}
			// the row takes the click, not the box
			holder.check.setFocusable(false);
			holder.check.setClickable(false);
			row.addView(holder.check, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(String.valueOf(mList.get(position)));
		holder.check.setChecked(mSelect[position]);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mSelect[position] = !mSelect[position];
		Object tag = view.getTag();
		if (tag instanceof ViewHolder) {
			((ViewHolder) tag).check.setChecked(mSelect[position]);
		}
		if (mListener != null) {
			mListener.onClick(null, position, mSelect[position]);
		}
	}

	static class ViewHolder {
		TextView text;
		CheckBox check;
	}
}
