/*
 * Fills a nine-cell temperature grid through SimpleAdapter, labelling each cell's button by its
 * position: 11°C to 19°C when cold is set, 22°C to 30°C otherwise. Each button's id is set to its
 * position, all buttons share one ButtonListener, and the background follows the row map's
 * "ItemImage" flag.
 */
package com.fenvizo.monitor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.fenvizo.monitor.listener.ButtonListener;
import com.drasalor.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirGirdAdapter extends SimpleAdapter {
	boolean cold;
	/**
	 * Each row must be a HashMap<String, Boolean> with an "ItemImage" entry, because getView casts
	 * it and unboxes that value.
	 */
	List<? extends Map<String, ?>> data;
	ButtonListener listener;

	public AirGirdAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, boolean cold, ButtonListener listener) {
		super(context, data, resource, from, to);
		this.data = data;
		this.cold = cold;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if (convertView == null) {
			// the cell keeps its button, whose id is renumbered below
			v.setTag(v.findViewById(R.id.numberimage));
		}
		// On a reused cell the tag is the button stored when that cell was first built, so no
		// lookup is repeated.
		Button button = (Button) v.getTag();
		if (button != null) {
			// Reassigned on every bind because a recycled cell may have held another position.
			button.setId(position);
			button.setOnClickListener(listener);
			@SuppressWarnings("unchecked")
			HashMap<String, Boolean> mHashMap = (HashMap<String, Boolean>) data
					.get(position);
			// The label is a base plus the position: position 4 gives "15°C" when cold and "26°C"
			// otherwise; positions above 8 keep whatever text the button had.
			if (cold) {
				switch (position) {
				case 0:
					button.setText("11°C");
					break;
				case 1:
					button.setText("12°C");
					break;
				case 2:
					button.setText("13°C");
					break;
				case 3:
					button.setText("14°C");
					break;
				case 4:
					button.setText("15°C");
					break;
				case 5:
					button.setText("16°C");
					break;
				case 6:
					button.setText("17°C");
					break;
				case 7:
					button.setText("18°C");
					break;
				case 8:
					button.setText("19°C");
					break;
				}
			} else {
				switch (position) {
				case 0:
					button.setText("22°C");
					break;
				case 1:
					button.setText("23°C");
					break;
				case 2:
					button.setText("24°C");
					break;
				case 3:
					button.setText("25°C");
					break;
				case 4:
					button.setText("26°C");
					break;
				case 5:
					button.setText("27°C");
					break;
				case 6:
					button.setText("28°C");
					break;
				case 7:
					button.setText("29°C");
					break;
				case 8:
					button.setText("30°C");
					break;
				}
			}
			// The highlighted background is applied only when "ItemImage" maps to true; a reused
			// cell gets the layout's background back otherwise.
			if (mHashMap != null) {
				if (mHashMap.get("ItemImage")) {
					button.setBackgroundResource(R.drawable.controlbts);
				} else {
					button.setBackgroundResource(R.drawable.controlbt);
				}
			}

		}

		return v;

	}
}
