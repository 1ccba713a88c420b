/*
 * Shows an array of names as a list, building a new ChoiceListItemView for every row without
 * reusing convertView; getItem gives null and every item id is 0.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SensorTypeAdapter extends BaseAdapter {
	private String[] names;
	private Context context;
	public SensorTypeAdapter(Context context, String[] names) {
		this.context = context;
		this.names = names;
	}
	
	@Override
	public int getCount() {
		// The row count follows the array length, so names must be non-null.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChoiceListItemView view = new ChoiceListItemView(context, null);
		view.setName(names[position]);
		return view;
	}

}
