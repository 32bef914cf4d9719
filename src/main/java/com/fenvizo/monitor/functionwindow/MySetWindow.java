/*
 * Builds the settings screen that shows the logged-in user's account details and quota usage. init
 * reads dimension and color resources and adds a title bar whose click calls AppEngine.onBack. It
 * then takes the first entry of each list in the user's UserSet before initSet builds the body.
 * initinfo adds three name/value rows (real name, main phone, set name). initDetail adds a card
 * with SMS, alert and storage sections, each showing a remaining figure, a progress bar sized by
 * countpercent and a used/total line. Views stack in the order they are added, so the rows sit
 * above the card.
 */
package com.fenvizo.monitor.functionwindow;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvizo.monitor.dataobject.BusinessService;
import com.fenvizo.monitor.dataobject.PackageSet;
import com.fenvizo.monitor.dataobject.ProductPackage;
import com.fenvizo.monitor.dataobject.UserSet;
import com.fenvizo.monitor.dataobject.UserStatis;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.listener.TitleBarListener;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.UserDetailModel;
import com.fenvizo.monitor.ui.TitleBar;
import com.fenvizo.monitor.util.ImageUtils;
import com.fenvizo.monitor.util.OtherUtils;
import com.drasalor.R;

public class MySetWindow extends BaseWindow {
	/**
	 * These four hold the first entries of the UserSet lists, chosen in init. Any of them stays
	 * null when its list is missing or empty, and initinfo and initDetail then fall back to blank
	 * text or zero counts.
	 */
	UserSet us = null;
	ProductPackage productPackage;
	PackageSet packageSet;
	BusinessService businessService;
	UserStatis userStatis;
	/**
	 * Pixel text sizes read in init: smalltextsize is used for section labels and units, and
	 * text11size for the used/total lines.
	 */
	private float smalltextsize;
	private float text11size;

	public MySetWindow(Context context) {
		super(context);
	}

	@Override
	public void release() {
		us = null;
		productPackage = null;
		packageSet = null;
		businessService = null;
		userStatis = null;
		super.release();
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so the touch is not consumed here.
		return false;
	}

	@Override
	public void init() {
		// mergeleft, textcolor and textsize are inherited fields. mergeleft is the base unit for
		// every margin and padding set below.
		mergeleft = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.settingleftmarge);
		textcolor = AppEngine.getInstance().getResource()
				.getColor(R.color.listtextcolor);
		smalltextsize = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.aboutmailtextsize);
		text11size = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.textsize11sp);
		textsize = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.listtextsize);
		initTitleBar();
		// Each list contributes only its first element; later elements are ignored.
		us = UserDetailModel.getInstance().getUserPackageResult().getUserSet();
		if (us != null) {
			if (us.getPackageSetList() != null
					&& us.getPackageSetList().size() > 0)
				packageSet = us.getPackageSetList().get(0);
			if (us.getProductPackageList() != null
					&& us.getProductPackageList().size() > 0)
				productPackage = us.getProductPackageList().get(0);
			if (us.getServiceList() != null && us.getServiceList().size() > 0)
				businessService = us.getServiceList().get(0);
			if (us.getUserStatisList() != null
					&& us.getUserStatisList().size() > 0)
				userStatis = us.getUserStatisList().get(0);
		}
		initSet();
	}

	private void initTitleBar() {
		// The title bar spans the engine's full width and is added through addComponentView rather
		// than addView like the body content.
		TitleBar tb = new TitleBar(AppEngine.getInstance().getContext());
		tb.setWidth(AppEngine.getInstance().getWidth());
		tb.setBackColor(AppEngine.getInstance().getResource()
				.getColor(R.color.titlebackcolor));
		tb.setHeight(AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.titlebarheight));
		tb.setTitle(AppEngine.getInstance().getResource()
				.getString(R.string.set));
		tb.setTextSize(textsize);
		tb.setLeftBitmap(ImageUtils.CreatImage(R.drawable.titleback),
				ImageUtils.CreatImage(R.drawable.titlebackselect));
		// The listener ignores isleftbutton, so a title click on either side goes back.
		tb.setListener(new TitleBarListener() {

			@Override
			public void onTitleClick(boolean isleftbutton) {
				AppEngine.getInstance().onBack();

			}
		});
		this.addComponentView(tb);
	}

	private void initDetail() {
		// The outer horizontal layout fills the parent and centers the vertical card. The card
		// takes its side margins from mergeleftset and its background from setbg.
		LinearLayout detailloutayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		detailloutayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams detailloutayoutp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		detailloutayoutp.gravity = Gravity.CENTER;
		LinearLayout detaillayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		detaillayout.setBackgroundResource(R.drawable.setbg);
		detaillayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams detaillayoutp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		detaillayoutp.leftMargin = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.mergeleftset);
		detaillayoutp.rightMargin = AppEngine.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.mergeleftset);
		detaillayoutp.gravity = Gravity.CENTER;
		detailloutayout.addView(detaillayout, detaillayoutp);
		this.addView(detailloutayout, detailloutayoutp);

		View linev = new View(AppEngine.getInstance().getContext());
		linev.setBackgroundColor(AppEngine.getInstance().getResource()
				.getColor(R.color.linecolor));
		// These params describe a full-width line of lineheight with a top margin of twice
		// mergeleft. Both separators inside the card share them, so changing them moves both.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource().getDimensionPixelSize(R.dimen.lineheight));
		p.topMargin = mergeleft * 2;
		p.leftMargin = mergeleft;
		p.rightMargin = mergeleft;
		// Remaining SMS is the total minus the used count, computed only when both objects exist;
		// otherwise it stays 0. For example, 200 total and 30 used shows 170.
		int smsnum = 0;
		if (businessService != null && userStatis != null) {
			int allsms = businessService.getSmsNumber();
			int usedsms = userStatis.getSmsUsedNumber();
			smsnum = allsms - usedsms;
		}
		// The label row holds the label text, then the remaining number in the larger
		// usernametextsize and setcolor, then the unit.
		LinearLayout textlayout = new LinearLayout(AppEngine.getInstance()
				.getContext());
		textlayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView tvsms = new TextView(AppEngine.getInstance().getContext());
		tvsms.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextsize);
		tvsms.setText(AppEngine.getInstance().getResource()
				.getString(R.string.smsnum));
		tvsms.setTextColor(textcolor);
		TextView tvsms1 = new TextView(AppEngine.getInstance().getContext());
		tvsms1.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppEngine.getInstance()
				.getResource().getDimensionPixelSize(R.dimen.usernametextsize));
		tvsms1.setText(String.valueOf(smsnum));
		tvsms1.setTextColor(AppEngine.getInstance().getResource()
				.getColor(R.color.setcolor));
		TextView tvsms2 = new TextView(AppEngine.getInstance().getContext());
		tvsms2.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextsize);
		tvsms2.setText(AppEngine.getInstance().getResource()
				.getString(R.string.mmsunit));
		tvsms2.setTextColor(textcolor);

		textlayout.addView(tvsms);
		textlayout.addView(tvsms1);
		textlayout.addView(tvsms2);
		LinearLayout.LayoutParams tvsmsp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// This first section's row sits six mergeleft units down; the later label rows get only
		// one unit.
		tvsmsp.topMargin = 6 * mergeleft;
		tvsmsp.bottomMargin = mergeleft;
		tvsmsp.leftMargin = 4 * mergeleft;
		detaillayout.addView(textlayout, tvsmsp);
		// Used and total are read independently here, so a missing object just contributes 0.
		// These same variables are reused later for the alert section.
		int usednumber = 0;
		if (userStatis != null) {
			usednumber = userStatis.getSmsUsedNumber();
		}
		int allnumber = 0;
		if (businessService != null) {
			allnumber = businessService.getSmsNumber();
		}
		LayoutInflater inflater = (LayoutInflater) AppEngine.getInstance()
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each section inflates its own copy of setseekbaritem. The seekbar_self view inside it is
		// driven as a plain ProgressBar and made non-clickable, so it only displays usage.
		View v = inflater.inflate(R.layout.setseekbaritem, null);
		ProgressBar sb = (ProgressBar) v.findViewById(R.id.seekbar_self);
		// With 30 used of 200 the bar shows 15; with a total of 0 it shows full.
		sb.setProgress(countpercent(usednumber, allnumber));
		sb.setClickable(false);
		LinearLayout.LayoutParams sbp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		sbp.leftMargin = 4 * mergeleft;
		sbp.rightMargin = 4 * mergeleft;
		detaillayout.addView(v, sbp);
		// The used/total line is built as hasuse text, used count and unit, a slash, then total
		// and unit, on mainbackcolor with padding on every side.
		TextView smstv = new TextView(AppEngine.getInstance().getContext());
		smstv.setText(AppEngine.getInstance().getResource()
				.getString(R.string.hasuse)
				+ String.valueOf(usednumber)
				+ AppEngine.getInstance().getResource()
						.getString(R.string.mmsunit)
				+ "/"
				+ String.valueOf(allnumber)
				+ AppEngine.getInstance().getResource()
						.getString(R.string.mmsunit));
		smstv.setTextSize(TypedValue.COMPLEX_UNIT_PX, text11size);
		smstv.setTextColor(textcolor);
		smstv.setBackgroundColor(AppEngine.getInstance().getResource()
				.getColor(R.color.mainbackcolor));
		LinearLayout.LayoutParams smstvp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		smstvp.leftMargin = 4 * mergeleft;
		smstvp.rightMargin = 4 * mergeleft;
		smstvp.topMargin = mergeleft;
		smstvp.bottomMargin = mergeleft;
		smstv.setPadding(mergeleft, mergeleft, mergeleft, mergeleft);
		detaillayout.addView(smstv, smstvp);
		View linev1 = new View(AppEngine.getInstance().getContext());
		linev1.setBackgroundColor(AppEngine.getInstance().getResource()
				.getColor(R.color.linecolor));
		detaillayout.addView(linev1, p);
		// Remaining alerts are the trigger record number minus the alarm used count, again
		// computed only when both objects exist.
		int alertnum = 0;
		if (businessService != null && userStatis != null) {
			int allsms = businessService.getTriggerRecordNumber();
			int usedsms = userStatis.getAlarmUsedNumber();
			alertnum = allsms - usedsms;
		}
		LinearLayout.LayoutParams tvalertp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tvalertp.topMargin = mergeleft;
		tvalertp.bottomMargin = mergeleft;
		tvalertp.leftMargin = 4 * mergeleft;
		LinearLayout textlayout1 = new LinearLayout(AppEngine.getInstance()
				.getContext());
		textlayout1.setOrientation(LinearLayout.HORIZONTAL);
		TextView tvsms3 = new TextView(AppEngine.getInstance().getContext());
		tvsms3.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextsize);
		tvsms3.setText(AppEngine.getInstance().getResource()
				.getString(R.string.alerttime));
		tvsms3.setTextColor(textcolor);
		TextView tvsms11 = new TextView(AppEngine.getInstance().getContext());
		tvsms11.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppEngine
				.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.usernametextsize));
		tvsms11.setText(String.valueOf(alertnum));
		tvsms11.setTextColor(AppEngine.getInstance().getResource()
				.getColor(R.color.setcolor));
		TextView tvsms21 = new TextView(AppEngine.getInstance().getContext());
		tvsms21.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextsize);
		tvsms21.setText(AppEngine.getInstance().getResource()
				.getString(R.string.mmsunit));
		tvsms21.setTextColor(textcolor);

		textlayout1.addView(tvsms3);
		textlayout1.addView(tvsms11);
		textlayout1.addView(tvsms21);

		detaillayout.addView(textlayout1, tvalertp);
		// allnumber and usednumber still hold the SMS figures here, so they are reassigned to the
		// alert figures before they drive the second bar and its line.
		if (businessService != null)
			allnumber = businessService.getTriggerRecordNumber();
		else
			allnumber = 0;
		if (userStatis != null)
			usednumber = userStatis.getAlarmUsedNumber();
		else
			usednumber = 0;

		// Reuses the inflater from the SMS section for the second bar.
		View alertv = inflater.inflate(R.layout.setseekbaritem, null);
		ProgressBar alertsb = (ProgressBar) alertv
				.findViewById(R.id.seekbar_self);
		alertsb.setProgress(countpercent(usednumber, allnumber));
		alertsb.setClickable(false);
		LinearLayout.LayoutParams alertsbp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		alertsbp.leftMargin = 4 * mergeleft;
		alertsbp.rightMargin = 4 * mergeleft;
		detaillayout.addView(alertv, alertsbp);
		TextView alerttv = new TextView(AppEngine.getInstance().getContext());
		alerttv.setText(AppEngine.getInstance().getResource()
				.getString(R.string.hasuse)
				+ String.valueOf(usednumber)
				+ AppEngine.getInstance().getResource()
						.getString(R.string.mmsunit)
				+ "/"
				+ String.valueOf(allnumber)
				+ AppEngine.getInstance().getResource()
						.getString(R.string.mmsunit));
		alerttv.setTextSize(TypedValue.COMPLEX_UNIT_PX, text11size);
		alerttv.setTextColor(textcolor);
		alerttv.setBackgroundColor(AppEngine.getInstance().getResource()
				.getColor(R.color.mainbackcolor));
		LinearLayout.LayoutParams alerttvp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		alerttvp.leftMargin = 4 * mergeleft;
		alerttvp.rightMargin = 4 * mergeleft;
		alerttvp.topMargin = mergeleft;
		alerttvp.bottomMargin = mergeleft;
		alerttv.setPadding(mergeleft, mergeleft, mergeleft, mergeleft);
		detaillayout.addView(alerttv, alerttvp);

		View linev2 = new View(AppEngine.getInstance().getContext());
		linev2.setBackgroundColor(AppEngine.getInstance().getResource()
				.getColor(R.color.linecolor));
		detaillayout.addView(linev2, p);
		// Storage figures are floats. The remaining amount is passed through OtherUtils.MB2GB
		// before display, as are the used and total amounts in the line further down.
		float allstore = 0;
		if (businessService != null)
			allstore = businessService.getRecordSpace();
		float usedstore = 0;
		if (userStatis != null)
			usedstore = userStatis.getDiskSpaceUsedNumber();
		String storenum = OtherUtils.MB2GB(allstore - usedstore);
		LinearLayout textlayout2 = new LinearLayout(AppEngine.getInstance()
				.getContext());
		textlayout2.setOrientation(LinearLayout.HORIZONTAL);
		TextView tvsms4 = new TextView(AppEngine.getInstance().getContext());
		tvsms4.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextsize);
		tvsms4.setText(AppEngine.getInstance().getResource()
				.getString(R.string.storespace));
		tvsms4.setTextColor(textcolor);
		TextView tvsms12 = new TextView(AppEngine.getInstance().getContext());
		tvsms12.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppEngine
				.getInstance().getResource()
				.getDimensionPixelSize(R.dimen.usernametextsize));
		tvsms12.setText(storenum);
		tvsms12.setTextColor(AppEngine.getInstance().getResource()
				.getColor(R.color.setcolor));
		TextView tvsms22 = new TextView(AppEngine.getInstance().getContext());
		tvsms22.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextsize);
		tvsms22.setText(AppEngine.getInstance().getResource()
				.getString(R.string.storeunit));
		tvsms22.setTextColor(textcolor);

		textlayout2.addView(tvsms4);
		textlayout2.addView(tvsms12);
		textlayout2.addView(tvsms22);
		LinearLayout.LayoutParams tvstorep = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tvstorep.topMargin = mergeleft;
		tvstorep.bottomMargin = mergeleft;
		tvstorep.leftMargin = 4 * mergeleft;
		detaillayout.addView(textlayout2, tvstorep);
		View storev = inflater.inflate(R.layout.setseekbaritem, null);
		ProgressBar storesb = (ProgressBar) storev
				.findViewById(R.id.seekbar_self);
		// Uses the float overload of countpercent: 512 used of 2048 gives 25.
		storesb.setProgress(countpercent(usedstore, allstore));
		storesb.setClickable(false);
		LinearLayout.LayoutParams storesbp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		storesbp.leftMargin = 4 * mergeleft;
		storesbp.rightMargin = 4 * mergeleft;
		detaillayout.addView(storev, storesbp);
		TextView storetv = new TextView(AppEngine.getInstance().getContext());
		storetv.setText(AppEngine.getInstance().getResource()
				.getString(R.string.hasuse)
				+ OtherUtils.MB2GB(usedstore)
				+ AppEngine.getInstance().getResource()
						.getString(R.string.storeunit)
				+ "/"
				+ OtherUtils.MB2GB(allstore)
				+ AppEngine.getInstance().getResource()
						.getString(R.string.storeunit));
		storetv.setTextSize(TypedValue.COMPLEX_UNIT_PX, text11size);
		storetv.setTextColor(textcolor);
		storetv.setBackgroundColor(AppEngine.getInstance().getResource()
				.getColor(R.color.mainbackcolor));
		LinearLayout.LayoutParams storetvp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		storetvp.leftMargin = 4 * mergeleft;
		storetvp.rightMargin = 4 * mergeleft;
		storetvp.topMargin = mergeleft;
		storetvp.bottomMargin = mergeleft;
		storetv.setPadding(mergeleft, mergeleft, mergeleft, mergeleft);
		detaillayout.addView(storetv, storetvp);
	}

	/**
	 * 计算百分比
	 * 
	 * @param curr
	 *            当前值
	 * @param max
	 *            最大值
	 * @return 当前百分比
	 */
	private int countpercent(int curr, int max) {
		// A zero total counts as fully used, so the bar shows 100.
		if (max == 0)
			return 100;
		// Caps the result at 100 when usage meets or exceeds the total.
		if (curr >= max)
			return 100;
		// Integer division truncates: 2 of 3 gives 66.
		return curr * 100 / max;
	}

	/**
	 * Follows the same rules as the int version for float amounts. The cast truncates, so 1.5 of 4
	 * gives 37.
	 */
	private int countpercent(float curr, float max) {
		if (max == 0)
			return 100;
		if (curr >= max)
			return 100;
		return (int) (100 * curr / max);
	}

	/**
	 * The info rows are added before the detail card, so they appear above it.
	 */
	private void initSet() {
		initinfo();
		initDetail();
	}

	/**
	 * Adds a separator directly to the window under each info row, inset by mergeleft on both
	 * sides and lineheight tall, with no top margin.
	 */
	private void drawLine() {
		View v = new View(AppEngine.getInstance().getContext());
		v.setBackgroundColor(AppEngine.getInstance().getResource()
				.getColor(R.color.linecolor));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, AppEngine.getInstance()
						.getResource().getDimensionPixelSize(R.dimen.lineheight));
		p.leftMargin = mergeleft;
		p.rightMargin = mergeleft;
		this.addView(v, p);
	}

	/**
	 * Builds three rows from mysetlistlayout. In each, itemtext holds the label and itemunber
	 * holds the value in setcolor, all at textsize on mainbackcolor.
	 */
	private void initinfo() {
		LayoutInflater inflater = (LayoutInflater) AppEngine.getInstance()
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vusername = inflater.inflate(R.layout.mysetlistlayout, null);
		TextView tvleft = (TextView) vusername.findViewById(R.id.itemtext);
		tvleft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		tvleft.setText(R.string.realname);
		TextView tvright = (TextView) vusername.findViewById(R.id.itemunber);
		tvright.setTextColor(AppEngine.getInstance().getResource()
				.getColor(R.color.setcolor));
		tvright.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		// The name comes from LoginModel, not from the UserSet.
		tvright.setText(LoginModel.getInstance().getUserName());
		vusername
				.setBackgroundColor(AppEngine.getInstance().getContext()
						.getResources().getColor(R.color.mainbackcolor));
		this.addView(vusername);
		drawLine();
		View vphone = inflater.inflate(R.layout.mysetlistlayout, null);
		TextView tvleft1 = (TextView) vphone.findViewById(R.id.itemtext);
		tvleft1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		tvleft1.setText(R.string.telmunber);
		TextView tvright1 = (TextView) vphone.findViewById(R.id.itemunber);
		tvright1.setTextColor(AppEngine.getInstance().getResource()
				.getColor(R.color.setcolor));
		tvright1.setText(LoginModel.getInstance().getUserInfo().getMainPhone());
		tvright1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		vphone.setBackgroundColor(AppEngine.getInstance().getContext()
				.getResources().getColor(R.color.mainbackcolor));
		this.addView(vphone);
		drawLine();
		View vsetname = inflater.inflate(R.layout.mysetlistlayout, null);
		TextView tvleft2 = (TextView) vsetname.findViewById(R.id.itemtext);
		tvleft2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		tvleft2.setText(R.string.setname);
		TextView tvright2 = (TextView) vsetname.findViewById(R.id.itemunber);
		tvright2.setTextColor(AppEngine.getInstance().getResource()
				.getColor(R.color.setcolor));
		tvright2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		// Without a package set, the value keeps whatever text the layout gives it.
		if (packageSet != null)
			tvright2.setText(packageSet.getSetName());
		vsetname.setBackgroundColor(AppEngine.getInstance().getContext()
				.getResources().getColor(R.color.mainbackcolor));
		this.addView(vsetname);
		drawLine();
	}

	@Override
	public boolean onBackEvent() {
		return false;
	}

}
