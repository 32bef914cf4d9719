package com.fenvizo.monitor.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Base of the choice dialogs: a title, the list mListView over mList and an OK button, built in
 * code. Subclasses set the list's adapter. OK calls the listener given to setOnOKButtonListener
 * with BUTTON_POSITIVE, then closes the dialog.
 */
public abstract class AbstractChoickDialog extends Dialog {

	protected Context mContext;
	protected List<String> mList;
	protected ListView mListView;
	private TextView mTitle;
	private DialogInterface.OnClickListener mOKListener;

	public AbstractChoickDialog(Context context, List<String> list) {
		super(context);
		mContext = context;
		mList = list;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
	}

	private void initView() {
		int pad = (int) (mContext.getResources().getDisplayMetrics().density * 10);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		mTitle = new TextView(mContext);
		mTitle.setTextSize(18);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setPadding(0, 0, 0, pad);
		mTitle.setVisibility(View.GONE);
		layout.addView(mTitle, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mListView = new ListView(mContext);
		layout.addView(mListView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		Button ok = new Button(mContext);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOKListener != null) {
					mOKListener.onClick(AbstractChoickDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
				dismiss();
			}
		});
		layout.addView(ok, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
	}

	@Override
	public void setTitle(CharSequence title) {
		if (mTitle == null) {
			return;
		}
		mTitle.setText(title);
		mTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setOnOKButtonListener(DialogInterface.OnClickListener listener) {
		mOKListener = listener;
	}
}
