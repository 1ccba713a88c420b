/*
 * Shows MediaListItem thumbnails in a grid, each cell with a video badge and a checkbox whose
 * state lives in checkedStates, an array indexed by position in parallel with items. The
 * overridden notifyDataSetChanged reallocates that array at the current item count and so clears
 * every check, which means setShowDelete also clears the selection. setAllChecked and
 * setSelectMode, which only invalidates, keep it.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.eyeview.R;
import com.garlatia.entity.MediaListItem;

import java.io.File;
import java.util.List;

public class MediaGridAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	public List<MediaListItem> items;
	public boolean[] checkedStates;
	public boolean selectMode;
	public static final int MAX_SELECT_COUNT = 10;

	public List<MediaListItem> getItems() {
		return items;
	}
	/**
	 * checkedStates keeps its old length until notifyDataSetChanged reallocates it, and getView
	 * indexes it by position.
	 */
	public void setItems(List<MediaListItem> items) {
		this.items = items;
	}
	public MediaGridAdapter(Context context, List<MediaListItem> items, int dvrType, int chn) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		// items must be non-null, and the check array starts at its size with nothing checked.
		this.checkedStates = new boolean[items.size()];
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}
	
	public boolean isSelectMode() {
		return selectMode;
	}
	public void setSelectMode(boolean mode) {
		this.selectMode = mode;
		notifyDataSetInvalidated();
	}

	private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener{
		
		private int pos;
		
		public CheckChangeListener(int pos) {
			this.pos = pos;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			checkedStates[pos] = isChecked;
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		checkedStates = new boolean[items.size()];
		super.notifyDataSetChanged();
	}
	
	public class ViewHolder{
		CheckBox checkBox;
		ImageView imageView;
		ImageView videoIcon;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		View theView;
		if(view == null){
			holder = new ViewHolder();
			
			theView = inflater.inflate(R.layout.grid_photos, null);
			
			holder.checkBox = theView.findViewById(R.id.gp_ck);
			holder.imageView = theView.findViewById(R.id.gp_img);
			
			holder.videoIcon = theView.findViewById(R.id.video_img);
			theView.setTag(holder);
		} else {
			theView = view;
			holder = (ViewHolder) view.getTag();
		}
		MediaListItem item = items.get(position);
		// Both branches set the visibility, so a recycled cell drops the badge of the item it
		// showed before.
		if (item.isVideo) {
			holder.videoIcon.setVisibility(View.VISIBLE);
		} else {
			holder.videoIcon.setVisibility(View.GONE);
		}

		holder.imageView.setImageBitmap(item.bmp);

		// The listener is swapped before setChecked, so the change a recycled checkbox fires
		// writes into this position's own slot; in the other order the previous row's listener
		// would overwrite that row's state.
		holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(position));
		holder.checkBox.setChecked(checkedStates[position]);
		
		return theView;
	}
	
	/**
	 * Returns the live array; after the next notifyDataSetChanged the adapter uses a new one and
	 * this reference no longer tracks it.
	 */
	public boolean[] getCheckedStates(){
		return this.checkedStates;
	}
	
	public void setAllChecked(boolean checked){
		for (int i = 0; i < checkedStates.length; i++) {
			checkedStates[i] = checked;
		}
		// refresh without resetting the states just set
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	public void showDeleteMode(){
		setShowDelete(true);
	}
	
	public void hideDeleteMode(){
		setShowDelete(false);
	}
	
	public void setShowDelete(boolean isShowDelete) {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).isShowDelete = isShowDelete;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Uses File.getParent: "/sdcard/a/b.jpg" gives "/sdcard/a", and a path with no parent gives
	 * null.
	 */
	public String getParentPath(String path) {
		File file = new File(path);
		return file.getParent();
	}
}
