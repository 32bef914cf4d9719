package com.fenvizo.monitor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.drasalor.R;

import java.util.List;
import java.util.Map;

/**
 * The 3x3 pan/tilt grid. SimpleAdapter binds each cell's "ItemImage"; when the device has no
 * pan/tilt the cells are disabled and dimmed. A null data list gives an empty grid.
 */
public class GirdAdapter extends SimpleAdapter {
	List<? extends Map<String, ?>> data;
	boolean enable;

	public GirdAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, boolean enable) {
		super(context, data, resource, from, to);
		this.data = data;
		this.enable = enable;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		View iv = v.findViewById(R.id.numberimage);
		if (iv != null) {
			iv.setEnabled(enable);
			iv.setAlpha(enable ? 1f : 0.4f);
		}
		return v;
	}
}
