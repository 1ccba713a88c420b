/*
 * Shows the image entries of ImageListFragment.items full screen, skipping videos, with zoom on
 * touch and previous/next buttons that wrap around. A picture handed over through the static
 * shared drawable is shown at once. Otherwise a background thread builds the image-only list,
 * loads and scales the chosen picture, and posts PHOTO_MESSAGE. Loads from that thread, from the
 * buttons and from a deletion all end in the same handler, which puts currentBitmap on screen,
 * reattaches the zoom controller and refreshes the counter. Once the list exists, position indexes
 * the image-only list.
 */
package com.garlatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eyeview.R;
import com.garlatia.entity.MediaListItem;
import com.garlatia.fragment.ImageListFragment;
import com.garlatia.utils.FileUtils;
import com.garlatia.utils.PermissionUtil;
import com.garlatia.utils.ZoomController;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片大图显示界面.
 */
public class AcImageViewer extends Activity implements View.OnClickListener, View.OnTouchListener {
	private List<MediaListItem> mediaItems;
	private int position;
	private TextView numberLabel;
	private Button lastButton;
	private Button nextButton;
	private Button backButton;
	private Bitmap currentBitmap;
	/**
	 * Nothing here assigns this field, so it keeps the int default of zero. The sender and the
	 * handler both read this same field, so they always match.
	 */
	private static int PHOTO_MESSAGE;
	/**
	 * 处理图片的加载.
	 */
	private Handler messageHandler = new Handler() {
		// The handler is created with the activity on the main thread, so this runs there and may
		// touch views even when the message comes from the loader thread.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == PHOTO_MESSAGE){
				imageView.setImageBitmap(currentBitmap);
				zoomController = ZoomController.attach(imageView);
				zoomController.enabled = true;
				// The counter is one-based: position 2 in a list of 5 shows "3/5".
				numberLabel.setText(position + 1 + "/" + mediaItems.size());
			}
			
		}
	};
	
	private ImageView imageView;
	/**
	 * 程序此时的屏幕宽度.
	 */
	private float screenWidth;
	private static Drawable sharedDrawable;
	private ZoomController zoomController;
	private Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_viewer);
		//获取需要显示图像的position.
		position = getIntent().getIntExtra("position", 0);
		imageView= findViewById(R.id.img);
		imageView.setOnTouchListener(this);
		numberLabel = findViewById(R.id.number_photos);
		backButton = findViewById(R.id.back_btn);
		/* 定义变量并初始化. */
		lastButton = findViewById(R.id.last_photo);
		nextButton = findViewById(R.id.next_photo);
		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		/* 获取程序此时的屏幕宽度. */
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		toast = Toast.makeText(this, getResources().getString(R.string.wait_list),Toast.LENGTH_SHORT);
		// In this mode mediaItems stays null, so previous, next and delete do nothing.
		if (sharedDrawable != null) {
			imageView.setImageDrawable(sharedDrawable);
			zoomController = ZoomController.attach(imageView);
		} else {
			// The toast is kept in a field so onTouch can show it again while nothing is
			// displayed.
			toast.show();
			/* 初始化第一张图片的显示. */
			new Thread(){
			@Override
			public void run() {
				List<MediaListItem> items =  ImageListFragment.items;
				if (null==items) {
					return;
				}
				mediaItems = new ArrayList<MediaListItem>();
				// Remaps position from an index in the mixed list to one in the image-only list.
				// With items [image, video, image] and position 2, the third entry is the second
				// image added, so position becomes 1. A position that points at a video is left
				// unchanged.
				int index=0;
				for (int i = 0; i < items.size(); i++) {
					if (!(items.get(i).isVideo)) {
						if (i==position) {
							position = index;
						}
						if (mediaItems.add(items.get(i))) {
							index = index + 1;
						}
					}
				}
					currentBitmap = PermissionUtil.loadBitmap(mediaItems.get(position).fileName);
					// Scales to screen width and keeps the aspect ratio. screenWidth is a float,
					// so the division is not truncated: a 2000x1500 picture on a 1080-pixel screen
					// becomes 1080x810.
					currentBitmap = Bitmap.createScaledBitmap(currentBitmap,(int) screenWidth, (int) (screenWidth/ currentBitmap.getWidth()* currentBitmap.getHeight()), false);
					Log.i("map", currentBitmap.getWidth()+";"+currentBitmap.getHeight());
					try {
						// The message is posted only after the pause. An interrupt skips it, and
						// the picture is then not shown.
						sleep(500);
						/* 发送图像显示的消息. */
						messageHandler.sendEmptyMessage(PHOTO_MESSAGE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}}.start();
				
					
		}
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Until the first picture is on screen, each touch-down shows the wait toast again.
		// Cancelling it first restarts the toast instead of queueing another.
		if (imageView.getDrawable()==null) {
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				if (toast!=null) {
					toast.cancel();
				}
				toast.show();
			}
		} else {
			if (!(imageView.getDrawable()== null) && v.getId() == R.id.img) {
				zoomController.onTouch(v, event);
			}
		}
		// Returning true claims every touch on the image, so the zoom controller receives the
		// whole gesture.
		return true;
	}
	public static Drawable getSharedDrawable() {
		return sharedDrawable;
	}

	public static void setSharedDrawable(Drawable drawable) {
		sharedDrawable = drawable;
	}
	
	
	protected void onPause() {
		super.onPause();
	}
	
	protected void onDestroy() {
		sharedDrawable = null;
		if (zoomController != null) {
			zoomController.release();
		}
		// The view releases the bitmap before it is recycled, so it never draws a recycled bitmap.
		imageView.setImageDrawable(null);
		if (currentBitmap!=null) {
			currentBitmap.recycle();
		}
		super.onDestroy();
	}
	
	public void onStop() {
		super.onStop();
	}
	
	
	public void reset() {
	}
	/*
	 * 点击监听.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_photo:// 上一张图片.
			Log.i("last_photo", "last_photo");
			showPrevious();
			break;
		case R.id.next_photo:// 下一张图片.
			showNext();
			Log.i("next_photo", "next_photo");
			break;

		case R.id.back_btn: //返回按钮.
			this.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 上一张图片.
	 */
	public void showPrevious() {
		// No list until the loader's picture is shown (none with a shared drawable).
		if (mediaItems == null || imageView.getDrawable() == null) {
			return;
		}
		// From the first picture this jumps to the last one.
		if (position != 0) {
			position= position - 1;
		} else {
			position = mediaItems.size() - 1;
		}
		// Loading and scaling run on the calling thread. Display goes through the same handler
		// message that the loader thread uses.
		currentBitmap = PermissionUtil.loadBitmap(mediaItems.get(position).fileName);
		currentBitmap = Bitmap.createScaledBitmap(currentBitmap, (int) screenWidth,(int) (screenWidth / currentBitmap.getWidth() * currentBitmap.getHeight()), false);
		messageHandler.sendEmptyMessage(PHOTO_MESSAGE);
	}

	/**
	 * 下一张图片.
	 */
	public void showNext() {
		if (mediaItems == null || imageView.getDrawable() == null) {
			return;
		}
		// After the last picture this goes back to position 0.
		if (position != mediaItems.size() - 1) {
			position=position+1;
		} else {
			position = 0;
		}
		currentBitmap =  PermissionUtil.loadBitmap(mediaItems.get(position).fileName);
		currentBitmap = Bitmap.createScaledBitmap(currentBitmap, (int) screenWidth,(int) (screenWidth / currentBitmap.getWidth() * currentBitmap.getHeight()), false);
		/* 发送图像显示的消息. */
		messageHandler.sendEmptyMessage(PHOTO_MESSAGE);
	}

	/**
	 * 删除单个条目.
	 */
	public void deleteCurrent(){
		// Asks for confirmation and shows the current file name. Only a successful file deletion
		// changes the list or the display.
		if(mediaItems != null && mediaItems.size() > 0){
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.delete))
			.setMessage(mediaItems.get(position).getFileName())
			.setPositiveButton(getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					/* 删除sd卡文件. */
					if(FileUtils.deleteFile(mediaItems.get(position).getFileName())){
						/* 判断当前文件夹下只有一个条目.*/
						if(mediaItems.size() == 1){
							Toast.makeText(AcImageViewer.this, R.string.none_files, Toast.LENGTH_SHORT).show();
							/* 删除条目. */
							mediaItems.remove(position);
							currentBitmap = null;
							finish();
						}else{
							mediaItems.remove(position);
							// After removal, the following picture has moved into index 0, so
							// position stays there. Otherwise position steps back one: deleting
							// index 2 of 4 leaves 3 items and shows index 1.
							if(position == 0){
								currentBitmap =  PermissionUtil.loadBitmap(mediaItems.get(position).fileName);
								currentBitmap = Bitmap.createScaledBitmap(currentBitmap, (int) screenWidth,(int) (screenWidth / currentBitmap.getWidth() * currentBitmap.getHeight()), false);
							}else{
								position = position - 1;
								currentBitmap =  PermissionUtil.loadBitmap(mediaItems.get(position).fileName);
								currentBitmap = Bitmap.createScaledBitmap(currentBitmap, (int) screenWidth,(int) (screenWidth / currentBitmap.getWidth() * currentBitmap.getHeight()), false);
							}
						}
						/* 发送图像显示的消息. */
						messageHandler.sendEmptyMessage(PHOTO_MESSAGE);
					}
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
		}
	}
}
