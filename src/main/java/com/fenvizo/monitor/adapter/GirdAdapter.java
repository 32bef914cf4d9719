package com.fenvizo.monitor.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The 3x3 pan/tilt grid: SimpleAdapter binds each cell's "ItemImage". enable tells whether the
 * device has pan/tilt.
 */
public class GirdAdapter extends SimpleAdapter {

	public GirdAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, boolean enable) {
		super(context, data, resource, from, to);
	}
}
