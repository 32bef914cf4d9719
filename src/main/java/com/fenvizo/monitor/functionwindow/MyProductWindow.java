/*
 * Shows the user's product package: a title bar named after the first package and a list of that
 * package's products with their bought counts. Both parts read UserDetailModel's package result,
 * which must already be loaded. initDetaiList fills the title and number arrays, and getData turns
 * them into SimpleAdapter rows.
 */
package com.fenvizo.monitor.functionwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenvizo.monitor.dataobject.Product;
import com.fenvizo.monitor.dataobject.ProductPackage;
import com.fenvizo.monitor.dataobject.UserPackageResult;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.model.UserDetailModel;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.StringUtils;
import com.drasalor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyProductWindow extends BaseWindow {

	/**
	 * Parallel arrays with one entry per product of the first package. They stay null when there
	 * are no products and are cleared on release.
	 */
	private String[] title;
	private String[] number;

	public void release() {
		title = null;
		number = null;
		super.release();
	}

	public MyProductWindow(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void init() {

		initTitleBar();
		initDetaiList();

	}

	/**
	 * The title falls back to the producttitle string when there is no package or the first
	 * package has an empty name; only the first package is ever used.
	 */
	private void initTitleBar() {
		UserPackageResult upr = UserDetailModel.getInstance()
				.getUserPackageResult();
		List<ProductPackage> info = upr.getUserSet().getProductPackageList();
		TitleBar tb = new TitleBar(AppEngine.getInstance().getContext());
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setBackColor(AppEngine.getInstance().getResource()
				.getColor(R.color.titlebackcolor));
		tb.setHeight(AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.titlebarheight));

		if (info != null && info.size() > 0)
			if (!StringUtils.isEmpty(info.get(0).getPackageName())) {
				tb.setTitle(info.get(0).getPackageName());
			} else {
				tb.setTitle(AppEngine.getInstance().getResource()
						.getText(R.string.producttitle).toString());
			}
		else
			tb.setTitle(AppEngine.getInstance().getResource()
					.getText(R.string.producttitle).toString());
		tb.setTextSize(textsize);
		tb.setLeftBitmap(
				ImageUtils.CreatImage(R.drawable.titleback),
				ImageUtils
						.CreatImage(R.drawable.titlebackselect));

		// isleftbutton is ignored, so any title bar button goes back.
		tb.setListener(new TitleBarListener() {

			@Override
			public void onTitleClick(boolean isleftbutton) {
				AppEngine.getInstance().onBack();
			}
		});

		this.addComponentView(tb);

	}

	private void initDetaiList() {
		String buynum = AppEngine.getInstance().getResource()
				.getString(R.string.buynumber);
		UserPackageResult upr = UserDetailModel.getInstance()
				.getUserPackageResult();
		LogUtil.d("ProductPackage:"
				+ (UserDetailModel.getInstance().getUserPackageResult()
						.getUserSet().getProductPackageList() == null));
		List<ProductPackage> info = upr.getUserSet().getProductPackageList();
		LogUtil.d("ProductPackage:" + (info == null));

		// Only the first package's products are listed. A null or empty list leaves both arrays
		// null, and the ListView is still added with no rows.
		if (info != null && info.size() > 0) {
			List<Product> list = info.get(0).getProductList();
			if (list != null) {
				int size = list.size();
				if (size > 0) {
					title = new String[size];
					number = new String[size];
					for (int i = 0; i < size; i++) {
						title[i] = list.get(i).getProductName();
					}
					for (int i = 0; i < size; i++) {
						// Each count is prefixed by the buynumber string; for example, a count of
						// 3 becomes that string followed by "3".
						number[i] = buynum
								+ String.valueOf(list.get(i)
										.getProductNumber());
					}
				}
			}
		}

		ListView lv = new ListView(AppEngine.getInstance().getContext());

		lv.setDivider(new ColorDrawable(AppEngine.getInstance().getResource()
				.getColor(R.color.listlinecolor)));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(0);
		lv.setSelector(new ColorDrawable(0));
		// The keys "title" and "number" fill the itemtext and itemunber views in each row.
		SimpleAdapter adapter = new SimpleAdapter(AppEngine.getInstance()
				.getContext(), getData(), R.layout.myproductlistlayout,
				new String[] { "title", "number" }, new int[] {
						R.id.itemtext, R.id.itemunber });
		lv.setAdapter(adapter);
		LinearLayout.LayoutParams userinfolisttp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.addView(lv, userinfolisttp);
	}

	/**
	 * Builds one map per product. number must be as long as title, which initDetaiList ensures by
	 * sizing both from the same list.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (title != null && title.length > 0) {
			for (int i = 0; i < title.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", title[i]);
				map.put("number", number[i]);
				list.add(map);
			}
		} else {
			return list;
		}
		return list;
	}

	/**
	 * Returns false, so back is not consumed here.
	 */
	public boolean onBackEvent() {

		return false;
	}

}
