/*
 * Plays a video file, whose path comes from the launching intent's "fileName" extra, on a
 * SurfaceView, with a play/pause button, a seek bar, an elapsed/total time label and an
 * orientation-dependent layout. The player is reset, loaded and prepared each time the surface is
 * created, and stopped when the surface is destroyed, keeping its position so playback can resume
 * where it left off. While playing, a background ProgressThread posts a message every 100 ms to
 * progressHandler, which updates the seek bar and label on the main thread. The flags paused,
 * seeking and progressRunning are shared by the player listeners, the button, the thread and the
 * handler.
 */
package com.garlatia;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.entity.Show;

public class AcVideoPlayback2 extends Activity {
	

	private SurfaceView surfaceView;
	private ImageButton playButton;
	private SeekBar seekBar;
	private MediaPlayer player;
	private TextView timeText;
	/**
	 * Last surface size reported by surfaceChanged, reused when the video size changes and when
	 * switching to landscape.
	 */
	private int surfaceWidth;
	private int surfaceHeight;
	private String fileName;
	/**
	 * Playback position in milliseconds saved on surfaceDestroyed and sought to after the next
	 * prepare; 0 on first launch.
	 */
	private int seekPosition;
	private boolean paused = false;  //是否暂停 
	/**
	 * Stays true from touching the seek bar until the player reports the seek finished, so the
	 * handler does not move the thumb back meanwhile.
	 */
	private boolean seeking = false;  //是否点了seekbar
	/**
	 * Volatile because ProgressThread reads it while the main thread writes it.
	 */
	private volatile boolean progressRunning = true;  //线程
	private boolean looping = false;  //播放完当前视频后是否循环播放，false是不循环播放视频

	private boolean keepAspectRatio = true;  //等比例放大
	private Button backButton;
	private RelativeLayout titleLayout;
	private LinearLayout bottomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_videoview);
		
		playButton = findViewById(R.id.iv_play);
		seekBar = findViewById(R.id.seekBar);
		surfaceView = findViewById(R.id.sv_main_surface);
		timeText = findViewById(R.id.tv_time);
		titleLayout = findViewById(R.id.title_layout);
		bottomLayout = findViewById(R.id.bottom);
		
		//对player和view进行监听
		player = new MediaPlayer();
		// Auto-starts once prepared unless the user has paused, so recreating the surface keeps a
		// paused video paused.
		player.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mediaPlayer) {
				if (!paused) player.start();
				
			}
		});
		// Returning false tells MediaPlayer the error was not handled, so the completion listener
		// is called next.
		player.setOnErrorListener(new OnErrorListener() {
			
			public boolean onError(MediaPlayer mp, int what, int extra) {
				
				return false;
			}
		});
		// Rewinds to the start either way; when not looping it only swaps the icon back to play
		// and does not stop the progress thread.
		player.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (looping) {
					player.seekTo(0);
					player.start();
				}
				else {
					player.seekTo(0);
					playButton.setImageResource(android.R.drawable.ic_media_play);
				}
			}
		});
		player.setOnSeekCompleteListener(new OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer mp) {
				seeking = false;
			}
		});
		// Refits using the last surface size, because the real video dimensions are only known
		// once the player reports them.
		player.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				resizeSurface(surfaceWidth, surfaceHeight);
			}
		});
		
		
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		
		playButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				togglePlayback();
			}
		});
		
		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Stops playback, ends the progress loop and saves the position so surfaceCreated can
		// resume from it.
		surfaceView.getHolder()
				.addCallback(new Callback() {
					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
						if (player != null) {
							player.stop();
							progressRunning = false;
							seekPosition = player.getCurrentPosition();
						}
					}
					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						
						// The display must be attached before preparing; reset clears any earlier
						// state so the source can be set again.
						player.setDisplay(surfaceView.getHolder());
						if (!player.isPlaying()) {
							try {
								player.reset();
								player.setDataSource(fileName);
								player.prepare();
								player.seekTo(seekPosition);
							} catch (Exception e) {
								// On failure it shows an error and returns before the seek bar
								// maximum or the progress thread are set up.
								e.printStackTrace();
								Show.toast(AcVideoPlayback2.this, R.string.data_error);
								return;
							}
							int duration = player.getDuration();
							// The seek bar works in milliseconds, matching getCurrentPosition and
							// seekTo.
							seekBar.setMax(duration);
							if (!paused) {
								playButton.setImageResource(android.R.drawable.ic_media_pause);
								progressRunning = true;
								new ProgressThread().start();
							}
						}
					}
					@Override
					public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
						surfaceWidth = width;  //SurfaceView的宽
						surfaceHeight = height; //SurfaceView的高
					}
				});
	
	
		// Read here in onCreate; surfaceCreated uses it when it loads the source.
		fileName = getIntent().getStringExtra("fileName");
		
		
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int position = seekBar.getProgress();
				// The seeking flag stays true until onSeekComplete clears it.
				player.seekTo(position);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seeking = true;
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
	}
	
	/**
	 * Pauses or resumes. When resuming, it restarts the progress thread if surfaceDestroyed or
	 * onDestroy had stopped it.
	 */
	public void togglePlayback(){
		if (player.isPlaying()) {
			player.pause();
			playButton.setImageResource(android.R.drawable.ic_media_play);
			paused = true;
		}
		else {
			if (!progressRunning) {
				progressRunning = true;
				new ProgressThread().start();
			}
			player.start();
			playButton.setImageResource(android.R.drawable.ic_media_pause);
			paused = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			// stop() is wrapped because MediaPlayer throws IllegalStateException if called in a
			// state that does not allow stopping; release must still run.
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}
		// Ends the ProgressThread loop; the handler's isFinishing check covers messages already
		// queued after player is set to null.
		progressRunning = false;
	}

	/**
	 * Sends one tick per 100 ms while progressRunning holds; the flag is checked once per pass, so
	 * the thread can take up to one sleep to exit.
	 */
	class ProgressThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (progressRunning) {
				progressHandler.sendEmptyMessage(0);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created during field setup on the main thread, so its messages run on the main looper where
	 * views may be touched.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) return;
			if (seeking) return;
			if (seekBar.getProgress() <= seekBar.getMax()) {
				int position = player.getCurrentPosition();
				int duration = player.getDuration();
				// Rounds down to whole seconds, e.g. 65432 ms gives progress 65000.
				seekBar.setProgress(position / 1000 * 1000);
				timeText.setText(formatTime(position) + "/" + formatTime(duration));
			}
		}
	};


	/**
	 * Turns milliseconds into mm:ss, or hh:mm:ss from one hour on. For example 3725000 gives 3725
	 * s, hour 1, min 2, sec 5, so "01:02:05", and 65432 gives "01:05".
	 */
	public static String formatTime(long time) {
		int totalSeconds = (int) (time / 1000);
		int sec = totalSeconds % 60;
		int min = totalSeconds / 60 % 60;
		int hour = totalSeconds / 3600;
		return hour > 0 ? String.format("%02d:%02d:%02d", hour, min, sec)
				: String.format("%02d:%02d", min, sec);
	}

	/* 调整旋转的surface，保持原视频的比例，同时也充满屏幕 */
	public void resizeSurface(int displayWidth, int displayHeight) {
		
		// In portrait with keepAspectRatio it divides both video sides by the larger of the two
		// video-to-view ratios, so the video fits inside the view. For example a 1280x720 video in
		// a 1080x1920 view gives scale about 1.185 and a surface of about 1080x608. In landscape
		// the arguments are ignored and the whole display is used.
		int viewWidth = displayWidth;  //SurfaceView的宽
		int viewHeight = displayHeight;  //SurfaceView的高

		int videoWidth = player.getVideoWidth();  //视频的宽
		int videoHeight = player.getVideoHeight(); //视频的高
		
		int surfaceWidth = 0, surfaceHeight = 0;

		
		//竖屏
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (keepAspectRatio) {
				float scaleW = (float) videoWidth / viewWidth;
				float scaleH = (float) videoHeight / viewHeight;
				float scale = Math.max(scaleW, scaleH);
				surfaceWidth = (int) Math.ceil((float) videoWidth / scale);
				surfaceHeight = (int) Math.ceil((float) videoHeight / scale);
			}
			else {
				// Without the aspect fit, the window goes fullscreen and the surface stretches to
				// the display size.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				surfaceWidth = getResources().getDisplayMetrics().widthPixels;
				surfaceHeight =  getResources().getDisplayMetrics().heightPixels;
			}
		}
		//横屏
		else {
			surfaceWidth = getResources().getDisplayMetrics().widthPixels;
			surfaceHeight =  getResources().getDisplayMetrics().heightPixels;
		}

		// The surface is centered in its parent, leaving bars on the sides that do not fill.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(surfaceWidth, surfaceHeight);
		layoutParams.gravity = Gravity.CENTER;   //居中
		surfaceView.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {    //屏幕改变时的回调方法
		super.onConfigurationChanged(newConfig);
		// Landscape hides the title and bottom bars so the video takes the whole screen.
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			Log.d("Changel", "横屏"+newConfig);
			titleLayout.setVisibility(View.GONE);
			resizeSurface(surfaceWidth, surfaceHeight);
			bottomLayout.setVisibility(View.GONE);
		}else{
			Log.d("Changel", "竖屏"+newConfig);
			titleLayout.setVisibility(View.VISIBLE);
			// The surface still has its landscape size here, so the fit is taken against the
			// portrait screen.
			resizeSurface(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {

		// Only portrait leaves the activity. In landscape, back rotates to portrait instead.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			super.onBackPressed();
		} else {
			//如果按返回，先改成竖屏，再交由传感器决定方向
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

}
