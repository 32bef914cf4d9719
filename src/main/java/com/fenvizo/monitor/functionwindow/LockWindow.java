/*
 * Shows a four-digit PIN pad that either records a new lock code or checks an entered one against
 * the stored code. init lays out four input boxes and a grid of digit images, while initButton
 * adds one text button that deletes the last digit or, with nothing entered, calls UnLockWindow.
 * Entered digits live only in the textview boxes, and textindex counts how many are filled. The
 * set flag, fixed at construction, chooses between saving the code with setLockPass and comparing
 * it with getLockPassWord once the fourth digit arrives.
 */
package com.fenvizo.monitor.functionwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.ui.MyToast;
import com.fenvizo.monitor.util.ImageUtils;
import com.drasalor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LockWindow extends BaseWindow {
    /**
     * Maps grid positions to digit images: positions 0 to 8 show one to nine, position 9 holds 0
     * for the blank cell, and position 10 shows zero. initNumberItem and onItemClick both rely on
     * this order.
     */
    private static final int[] imageResId = new int[] {
        R.drawable.numberone,
        R.drawable.numbertwo,
        R.drawable.numberthree,
        R.drawable.numberfour,
        R.drawable.numberfive,
        R.drawable.numbersix,
        R.drawable.numberseven,
        R.drawable.numbereight,
        R.drawable.numbernine,
        0,
        R.drawable.numberzero
    };
    TextView[] textview;
    GridView mGridView;
    /**
     * Count of filled boxes, 0 to 4. It is also the index of the next box to fill, and minus one
     * it is the index of the last filled box.
     */
    private int textindex;
    /**
     * True when the window records a new code, false when it checks one against the stored code.
     */
    private boolean set;
    /**
     * The delete or cancel button that both click listeners update, switching its text and
     * visibility as textindex changes.
     */
    TextView tv;
    public LockWindow(Context context, boolean set) {
        super(context);
        // Assigned before initButton, which reads it to pick the button's starting label and
        // visibility.
        this.set = set;
        initButton();
    }

    @Override
    public void onClick(View v) {
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so touches are not consumed here.
        return false;
    }

    @Override
    public void init() {
        setBackgroundColor(AppEngine.getInstance().getResource().getColor(R.color.lockbackcolor));
        textcolor = AppEngine.getInstance().getResource().getColor(R.color.maintextcolor);
        Bitmap bm = ImageUtils.CreatImage(R.drawable.lockinputbg);
        // Splits the width left over after four input-box widths into five equal gaps, for example
        // width 720 and a 150-pixel box give (720 - 600) / 5 = 24. initInputItem uses this as each
        // box's left margin and initNumberItem as the grid's top margin.
        mergeleft = (AppEngine.getInstance().getWidth() - bm.getWidth() * 4) / 5;
        mergeright = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.lockleftmerge);
        mergetop = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.locktopmerge);
        textsize = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.locktextsize);
        // The inputs are added before the grid in this container's child order, and initInputItem
        // also creates the textview array that the grid listener writes to.
        this.initInputItem();
        this.initNumberItem();
    }
    private void initButton()
    {
         tv = new TextView(AppEngine.getInstance().getContext());
        // In set mode the button starts labelled as cancel and is shown. In check mode it starts
        // hidden with the delete label, since there is nothing to delete yet.
        if(set)
            tv.setText(R.string.quxiao);
        else
        {
            tv.setText(R.string.del);
            tv.setVisibility(View.GONE);
        }
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.textsize));
        tv.setTextColor(AppEngine.getInstance().getResource().getColor(R.color.defulttextcolor));
        LinearLayout.LayoutParams p = new  LinearLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,AbsoluteLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
        p.rightMargin = mergeright;
        p.topMargin = mergeleft;
        tv.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0) {
                    // With digits entered, this clears the last filled box and steps textindex
                    // back, and once the boxes are empty the button returns to its starting state.
                    // With nothing entered, the click calls UnLockWindow instead.
                    if(textindex>0)
                    {
                        textview[textindex-1].setText("");
                        textindex--;
                        if(textindex == 0)
                        {
                             if(set)
                                 tv.setText(R.string.quxiao);
                             else
                                 tv.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        WindowManager.getInstance().UnLockWindow();
                    }
                }
            });
        this.addView(tv, p);
    }
    private void initNumberItem()
    {
        View layout = LayoutInflater.from(AppEngine.getInstance().getContext()).inflate(R.layout.locknumber,null);
        mGridView = (GridView) layout.findViewById(R.id.gridview);
        ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < imageResId.length; i++) {
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            // Index 9 gets a map with no ItemImage key, so SimpleAdapter binds nothing to that
            // cell and it stays blank.
            if (i != 9)
            {
                mHashMap.put("ItemImage", imageResId[i]);
            }
            mArrayList.add(mHashMap);
        }
        // A transparent selector keeps the grid from drawing its default highlight on pressed
        // cells.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        SimpleAdapter mSimpleAdapter = new SimpleAdapter(AppEngine.getInstance().getContext(), mArrayList,R.layout.locknumberitem,
            new String[] { "ItemImage" }, new int[] { R.id.numberimage});
        mGridView.setAdapter(mSimpleAdapter);
        mGridView.setGravity(Gravity.CENTER);
        mGridView.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // The 10th cell is empty; the 11th cell is the digit zero
                if (position + 1 == 10){
                    }
                  else
                  {
                      // Converts the cell position to its digit: positions 0 to 8 give one to
                      // nine, and position 10 gives 11 - 11 = 0.
                      int number = position + 1  > 9 ? position + 1  - 11 : position + 1;
                      // Taps after the fourth digit are ignored until textindex is reset.
                      if(textindex < 4)
                      {
                          textview[textindex].setText(String.valueOf(number));
                          textindex++;
                          if(textindex == 4)
                          {
                              // Joins the four boxes in order, for example taps on positions 0, 1,
                              // 10 and 3 yield "1204".
                              String result = new StringBuilder()
                              .append(textview[0].getText().toString())
                              .append(textview[1].getText())
                              .append(textview[2].getText())
                              .append(textview[3].getText())
                              .toString();
                              if(set)
                              {
                                  // Set mode stores the code, shows it in a toast, then makes the
                                  // lock dialog cancelable before cancelling it. Returning skips
                                  // the button update below.
                                  AppEngine.getInstance().setLockPass(result);
                                  MyToast.makeText(new StringBuilder().append(AppEngine.getInstance().getResource().getString(R.string.save)).append(result).toString()).show();
                                  WindowManager.getInstance().getLockDialog().setCancelable(true);
                                  WindowManager.getInstance().getLockDialog().cancel();
                                  return;
                              }
                              else
                              {
                                  // Check mode compares the entry with the stored code, and on a
                                  // match it calls UnLockWindow and resets the count.
                                  if(result.equals(AppEngine.getInstance().getLockPassWord()))
                                  {
                                      WindowManager.getInstance().UnLockWindow();
                                      textindex = 0;
                                      return;
                                  }
                                  else
                                  {
                                      // On a mismatch all four boxes are cleared and the count is
                                      // reset so a fresh code can be entered. The button is
                                      // hidden, and the check below leaves it hidden because
                                      // textindex is now 0 and set is false.
                                      MyToast.makeText(R.string.passerror).show();
                                      textview[0].setText("");
                                      textview[1].setText("");
                                      textview[2].setText("");
                                      textview[3].setText("");
                                      textindex = 0;
                                      tv.setVisibility(View.GONE);
                                  }
                              }
                          }
                          // After a digit that did not end the flow, the button becomes a delete
                          // button.
                          if(textindex>0)
                          {
                              tv.setVisibility(View.VISIBLE);
                              tv.setText(R.string.del);
                          }
                          else if(set)
                              tv.setVisibility(View.GONE);
                      }
                  }
            }
        });
       LinearLayout.LayoutParams ayoutp = new LinearLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,AbsoluteLayout.LayoutParams.WRAP_CONTENT);
       // Reuses the horizontal gap computed in init as the space above the grid.
       ayoutp.topMargin = mergeleft;
       this.addView(layout, ayoutp);
    }
    private void initInputItem()
    {
        LinearLayout inputlayout = new LinearLayout(AppEngine.getInstance().getContext());
        inputlayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams inputlayoutp = new LinearLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,AbsoluteLayout.LayoutParams.WRAP_CONTENT);
        // The container's left margin places the first box, and each later box adds its own equal
        // margin, so the boxes are spaced by the gap from init.
        inputlayoutp.leftMargin  = mergeleft;
        inputlayoutp.topMargin = mergetop;
        this.addView(inputlayout, inputlayoutp);
        LinearLayout.LayoutParams tv1p = new  LinearLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT);
        TextView tv1  = new TextView(AppEngine.getInstance().getContext());
        tv1.setBackgroundDrawable(AppEngine.getInstance().getResource().getDrawable(R.drawable.lockinputbg));
        tv1.setGravity(Gravity.CENTER);
        // Each box gets the password input type, which asks the TextView to mask its digits.
        tv1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tv1.setTextColor(textcolor);
        inputlayout.addView(tv1, tv1p);
        LinearLayout.LayoutParams tv2p = new  LinearLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT);
        tv2p.leftMargin = mergeleft;
        TextView tv2  = new TextView(AppEngine.getInstance().getContext());
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tv2.setTextColor(textcolor);
        tv2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tv2.setBackgroundDrawable(AppEngine.getInstance().getResource().getDrawable(R.drawable.lockinputbg));
        inputlayout.addView(tv2, tv2p);
        LinearLayout.LayoutParams tv3p = new  LinearLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT);
        tv3p.leftMargin = mergeleft;
        TextView tv3  = new TextView(AppEngine.getInstance().getContext());
        tv3.setGravity(Gravity.CENTER);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tv3.setTextColor(textcolor);
        tv3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tv3.setBackgroundDrawable(AppEngine.getInstance().getResource().getDrawable(R.drawable.lockinputbg));
        inputlayout.addView(tv3, tv3p);
        LinearLayout.LayoutParams tv4p = new  LinearLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT);
        tv4p.leftMargin = mergeleft;
        TextView tv4  = new TextView(AppEngine.getInstance().getContext());
        tv4.setGravity(Gravity.CENTER);
        tv4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tv4.setTextColor(textcolor);
        tv4.setBackgroundDrawable(AppEngine.getInstance().getResource().getDrawable(R.drawable.lockinputbg));
        inputlayout.addView(tv4, tv4p);
        // The array order fixes which box each value of textindex fills, from left to right.
        textview = new TextView[4];
        textview[0] = tv1;
        textview[1] = tv2;
        textview[2] = tv3;
        textview[3] = tv4;
    }
    @Override
    public boolean onBackEvent() {
        return false;
    }

}
