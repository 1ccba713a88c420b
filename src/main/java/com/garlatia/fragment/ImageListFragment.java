/*
 * Lists the files under Config.UserImageDir as a grid of images and mp4 videos, opens a tapped
 * entry, and deletes the checked ones. onCreateView starts LoadThread, which fills the static
 * items list off the main thread and posts MSG_LIST_LOADED or MSG_LOAD_FAILED to ListHandler. On
 * success ListHandler binds a fresh MediaGridAdapter to items, closes the progress dialog and
 * starts ThumbnailTask, which fills each item's bitmap in the background and refreshes the grid
 * after each one. Deleting copies the adapter's checked states into items, runs DeleteTask, then
 * reloads the list.
 */
package com.garlatia.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.eyeview.R;
import com.garlatia.AcImageViewer;
import com.garlatia.AcVideoPlayback;
import com.garlatia.AcVideoPlayback2;
import com.garlatia.AppMain;
import com.garlatia.adapter.MediaGridAdapter;
import com.garlatia.entity.Config;
import com.garlatia.entity.MediaListItem;
import com.garlatia.utils.FileUtils;
import com.garlatia.utils.PermissionUtil;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageListFragment extends Fragment {

	private Button deleteButton;
	private Button backButton;
	private SlidingMenu slidingMenu;
	private Handler handler;
	private FragmentActivity activity;
	private ProgressDialog progressDialog;

	private GridView gridView;
	private MediaGridAdapter adapter;

	private View rootView;

	/**
	 * Two distinct message codes; ListHandler tells a finished load from a failed one by msg.what
	 * alone.
	 */
	private final int MSG_LIST_LOADED = 8888;
	private final int MSG_LOAD_FAILED = 8889;
	private boolean selectMode = false;
	/**
	 * Filled from the display metrics in initView and passed to every MediaGridAdapter built after
	 * a load.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private AppMain appMain;

	/**
	 * One list shared by all instances and replaced by each loadImages call; grid positions, click
	 * handling, thumbnails and deletion all index it directly.
	 */
	public static List<MediaListItem> items;

	/**
	 * Static, set again to reload (logout). A fragment that never loaded (no progressDialog yet)
	 * loads once; its later view creations reuse the existing rootView and list.
	 */
	public static boolean firstLoad = true;
	com.garlatia.ui.component.ProgressMessageDialog deleteDialog;

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		// The application context must be an AppMain, or this cast throws ClassCastException.
		appMain = (AppMain) activity.getApplicationContext();
		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated once per fragment instance and reused; a reused view still attached
		// to its old parent must be detached first, because Android throws IllegalStateException
		// when adding a view that already has a parent.
		if (rootView == null)
			initView(inflater, container);
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
			Log.i("slide", "JobFragment-removeView");
		}

		if (firstLoad || progressDialog == null) {
			startLoading();
			firstLoad = false;
		}

		return rootView;
	}

	protected void initView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.ac_image_list, container, false);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// The handler is created here, on the main thread, before startLoading can run, so
		// LoadThread always has a handler to post to and its results are applied on the main
		// thread.
		handler = new ListHandler();
		backButton = rootView.findViewById(R.id.back_btn);
		backButton.setBackgroundResource(R.drawable.playview_menu);
		backButton.setOnClickListener(new ButtonClickListener());

		deleteButton = rootView.findViewById(R.id.menu_btn1);
		deleteButton.setOnClickListener(new ButtonClickListener());

	}

	void startLoading() {
		// The dialog is built once and reused by later loads; it cannot be cancelled, so it stays
		// up until ListHandler dismisses it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setTitle(getString(R.string.loading_list));
			progressDialog.setMessage(getString(R.string.wait_list));
		}
		progressDialog.show();

		new LoadThread().start();
	}

	class ListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LIST_LOADED) {
				// A new adapter is bound on every load, so the grid always reflects the current
				// items list even when that list is empty.
				adapter = new MediaGridAdapter(activity, items,
						screenWidth, screenHeight);
				if (items.size() == 0) {
					Toast.makeText(activity, R.string.none_files,
							Toast.LENGTH_SHORT).show();
				}
				gridView = rootView
						.findViewById(R.id.menu_gridView);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new ItemClickListener());
				adapter.setSelectMode(selectMode);
				progressDialog.dismiss();
				// Thumbnails start only once the grid is bound; until then each item's bmp is
				// null.
				new ThumbnailTask().execute();
			} else if (msg.what == MSG_LOAD_FAILED) {
				Toast.makeText(activity, "无法创建访问SD卡内容", Toast.LENGTH_SHORT)
						.show();
				progressDialog.dismiss();
			}

			super.handleMessage(msg);
		}
	}

	class LoadThread extends Thread {
		@Override
		public void run() {
			loadImages();
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid position indexes items directly, which holds because the adapter was built
			// from that same list.
			if (!items.get(position).isVideo) {
				Intent intent =new Intent(activity,AcImageViewer.class);
				intent.putExtra("position", position);
				startActivity(intent);
			} else {
				openVideo(items.get(position).getFileName());
			}
		}
	}
	
	class ThumbnailTask extends AsyncTask<Void, Void, Void> {

		Bitmap defaultThumb;

		@Override
		protected Void doInBackground(Void... params) {
			// A video whose file no longer exists keeps a null bitmap; a video with no extractable
			// frame gets the fallback drawable, decoded once per task and shared by all such
			// items.
			for (int i = 0; i < items.size(); ++i) {
				MediaListItem item = items.get(i);
				if (item.isVideo) {
					File file = new File(item.fileName);
					if (file.exists()) {
						Bitmap bmp = ThumbnailUtils.createVideoThumbnail(
								item.fileName, MediaStore.Images.Thumbnails.MICRO_KIND);
						if (bmp == null) {
							if (defaultThumb == null)
								defaultThumb = BitmapFactory.decodeResource(
										activity.getResources(),
										R.drawable.main_category_record);
							item.bmp = defaultThumb;
						} else {
							item.bmp = bmp;
						}
					}
				} else {
					item.bmp = PermissionUtil.getImageThumbnail(item.fileName);
				}
				// Each publishProgress reaches onProgressUpdate on the main thread, so thumbnails
				// appear one by one instead of all at the end.
				publishProgress();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			adapter.notifyDataSetChanged();
		}
	}

	public void openVideo(String file) {
		// A file name containing "_new" anywhere goes to AcVideoPlayback2; every other name goes
		// to AcVideoPlayback, and both receive it as the "fileName" extra.
		if (file.contains("_new")) {
			Intent intent = new Intent(activity,
					AcVideoPlayback2.class);
			intent.putExtra("fileName", file);
			System.out.println("发过去的的：：~~~！~" + file);
			startActivity(intent);
		} else {
			Intent intent = new Intent(activity,
					AcVideoPlayback.class);
			intent.putExtra("fileName", file);
			System.out.println("发过去的的：：~~~！~" + file);
			startActivity(intent);

		}
	}

	public void openImage(String fileName) {
		
		System.out.println("文件名：" + fileName);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)), "image/*");
		startActivity(intent);

	}

	/**
	 * Appends to the shared items list, which must already exist; loadImages creates it just
	 * before calling this.
	 */
	public void addItem(Bitmap bmp, String fileName, String desc,
			boolean isVideo) {
		MediaListItem item = new MediaListItem();
		item.bmp = bmp;
		item.fileName = fileName;
		item.description = desc;
		item.isVideo = isVideo;

		items.add(item);
	}

	public void loadImages() {
		items = new ArrayList<MediaListItem>();
		// The list is replaced before the directory check, so a failed check leaves an empty list.
		if (!FileUtils.checkDir(Config.UserImageDir)) {
			handler.sendEmptyMessage(MSG_LOAD_FAILED);
			return;
		}

		List<String> files = FileUtils
				.listFiles(Config.UserImageDir);
		for (int i = 0; i < files.size(); ++i) {
			String pathString = files.get(i);
			// The description is the part after the last '/', so "/a/b/clip.mp4" gives "clip.mp4";
			// isVideo is true whenever "mp4" appears anywhere in the path.
			addItem(null, pathString,
					pathString.substring(pathString.lastIndexOf("/") + 1),
					pathString.contains("mp4"));
		}

		Message msg = Message.obtain();
		msg.what = MSG_LIST_LOADED;
		handler.sendMessage(msg);
	}

	/**
	 * Compares case-insensitively, returns the first match, or null if nothing matches.
	 */
	public MediaListItem findByFileName(String fileName) {
		for (int i = 0; i < items.size(); ++i) {
			MediaListItem item = items.get(i);
			if (item.fileName.equalsIgnoreCase(fileName))
				return item;
		}

		return null;
	}

	public boolean deleteFile(int index) {

		System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
		File file = new File(items.get(index).fileName);
		// File.delete returns false when the file was not removed, and that result is passed up to
		// DeleteTask.
		return file.delete();

	}

	public class ButtonClickListener implements View.OnClickListener {

		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.menu_btn: // 左上角 功能菜单
				if (slidingMenu != null) {
					slidingMenu.toggle();
				}
				break;

			case R.id.menu_btn1: // 删除所选的文件
				boolean anySelected = false;
				// checkedStates is indexed like items, so each flag is copied onto the item at the
				// same grid position.
				for (int i = 0; i < adapter.checkedStates.length; i++) {
					Log.w("isSelected", i + "isSelected:"
							+ adapter.checkedStates[i]);
					items.get(i).isSelected = adapter.checkedStates[i];
					if (adapter.checkedStates[i])
						anySelected = true;
				}
				// DeleteTask runs only when at least one box is checked; otherwise a hint toast is
				// shown.
				if (anySelected) {
					new DeleteTask().execute();
				} else {
					Toast.makeText(activity, R.string.tips_select,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.back_btn: // 功能菜单
				if (slidingMenu != null) {
					slidingMenu.toggle();
				} else {
					activity.finish();
				}
				break;
			}
		}
	}

	public class DeleteTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return deleteSelected(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDeleted(result);
		}

		/**
		 * Deletes every flagged file. Then it empties items and reports whether every delete
		 * succeeded.
		 */
		protected Boolean deleteSelected(Void... params) {
			// deleteFile is called before the && so every flagged file is still attempted after a
			// failure: if index 1 fails and index 3 succeeds, the result stays false.
			boolean deleted = true;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).isSelected) {
					deleted = deleteFile(i) && deleted;
				}
			}
			// The list is emptied because onDeleted rebuilds it from disk.
			items.clear();
			return deleted;
		}

		@Override
		protected void onPreExecute() {
			// Created on first use and reused by later deletions.
			if (deleteDialog == null)
				deleteDialog = new com.garlatia.ui.component.ProgressMessageDialog(
						activity);
			deleteDialog.show();
			super.onPreExecute();
		}

		protected void onDeleted(Boolean result) {
			deleteDialog.dismiss();
			Toast.makeText(activity, activity.getString(result ? R.string.delete_success : R.string.delete_failed),
					Toast.LENGTH_SHORT).show();
			// loadImages is called directly from onPostExecute, so it lists the directory on the
			// main thread and posts MSG_LIST_LOADED, which rebuilds the grid.
			loadImages();
			super.onPostExecute(result);

		}

	}
}
