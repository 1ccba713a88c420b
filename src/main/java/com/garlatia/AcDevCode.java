/*
 * Edits the video and audio encoding settings of one device channel for a main and a sub stream.
 * onCreate reads the channel and device id extras, loads label arrays and calls fetchDevCodeInfo,
 * which sends a JSON request through PlayerClient.CallCustomFunc on a worker thread and posts the
 * parsed DevCodeInfo to messageHandler. Row taps open single-choice dialogs that change the
 * in-memory devCodeInfo for the stream chosen by streamIndex, and refreshViews redraws the rows;
 * only the save button sends the edits back through saveDevCodeInfo. Stored resolution, frame rate
 * and quality values are 1-based codes.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eyeview.R;
import com.garlatia.entity.DevCodeInfo;
import com.garlatia.entity.DevCodeInfoRet;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ProgressMessageDialog;

@SuppressLint("DefaultLocale")
public class AcDevCode extends Activity implements View.OnClickListener {

	// Layout
	private TextView titleView;
	private TextView channelView;
	private TextView streamView;
	private TextView resolutionView;
	private TextView frameRateView;
	private TextView imageQualityView;
	private TextView audioView;

	// Variables
	private AppMain appMain;
	/**
	 * Zero-based channel number from the iChNo extra, 0 when the extra is absent.
	 */
	private int channelNo;
	private String deviceName;
	private String currentDeviceId;
	private ProgressMessageDialog loadingDialog;

	public final int MENU_ITEM_1 = 1;
	public final int MENU_ITEM_2 = 2;
	public final int MENU_ITEM_3 = 3;
	public final int MENU_ITEM_4 = 4;
	public final int MENU_ITEM_5 = 5;
	public final int MENU_ITEM_6 = 6;
	public final int MENU_ITEM_7 = 7;
	public final int MENU_ITEM_8 = 8;
	public final int MENU_ITEM_9 = 9;
	public final int MENU_ITEM_10 = 10;
	public final int MENU_ITEM_11 = 11;
	public final int MENU_ITEM_12 = 12;
	public final int MENU_ITEM_13 = 13;
	public final int MENU_ITEM_14 = 14;

	public final int VALUE_0 = 0;
	public final int VALUE_1 = 1;
	public final int VALUE_2 = 2;
	public final int VALUE_3 = 3;
	public final int VALUE_4 = 4;
	public final int VALUE_5 = 5;
    Activity activity;

	/**
	 * 0 selects the main-stream (M_) fields and 1 the sub-stream (S_) fields in every dialog and
	 * in refreshViews; it also indexes streamTypeNames.
	 */
	int streamIndex = 0;
	String[] streamTypeNames = new String[2];
	/**
	 * Resolution and quality labels are indexed by code minus one; toggleOptions is indexed
	 * directly, position 0 for audio off (false) and 1 for audio on (true).
	 */
	String[] resolutionOptions;
	String[] toggleOptions;
    String[] qualityOptions;
	/**
	 * Null until a fetch succeeds; every edit dialog and saveDevCodeInfo check it first, so
	 * nothing can be edited or saved before the device has answered.
	 */
	DevCodeInfo devCodeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_code);
        this.activity=AcDevCode.this;
		channelNo = getIntent().getIntExtra("iChNo", 0);

		streamTypeNames[0] = getString(R.string.maintype);
		streamTypeNames[1] = getString(R.string.subtype);
		resolutionOptions = getResources().getStringArray(R.array.resolution_type);
		toggleOptions = getResources().getStringArray(R.array.toggle);
        qualityOptions = getResources().getStringArray(R.array.quality);

        appMain = (AppMain)getApplicationContext();
        findViewById(R.id.layout_m_code_2).setOnClickListener(this);
        findViewById(R.id.layout_m_code_3).setOnClickListener(this);
        findViewById(R.id.layout_m_code_4).setOnClickListener(this);
        findViewById(R.id.layout_m_code_5).setOnClickListener(this);
        findViewById(R.id.layout_m_code_6).setOnClickListener(this);
		findViewById(R.id.btn_coding_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDevCodeInfo(channelNo);
            }
        });
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		titleView = findViewById(R.id.tv_title);
		channelView = findViewById(R.id.tv_ch);
		streamView = findViewById(R.id.tv_stream);
		resolutionView = findViewById(R.id.tv_resolution);
		frameRateView = findViewById(R.id.tv_frame);
		imageQualityView = findViewById(R.id.tv_image_quality);
		audioView = findViewById(R.id.tv_audio);
		streamView.setText(streamTypeNames[streamIndex]);

		deviceName = getIntent().getStringExtra("deviceName");
		currentDeviceId = getIntent().getStringExtra("currentId");

		loadingDialog = new ProgressMessageDialog(this);

		fetchDevCodeInfo(channelNo);
	}

	/**
	 * Builds a request with Operation 2, Request_Type 0 and Value {Channel: channel}, e.g. channel
	 * 1 gives Value {"Channel":1}, and sends its bytes to the device under command number 66051,
	 * the same number saveDevCodeInfo uses.
	 */
	@SuppressLint("HandlerLeak")
	public void fetchDevCodeInfo(final int channel) {
		loadingDialog.show();

		// The call and the parsing run on a new thread; results reach the views only through
		// messageHandler, which was created on the main thread.
		new Thread() {
			@Override
			public void run() {
				// Nothing is sent when the currentId extra is empty or missing.
				if (!TextUtils.isEmpty(currentDeviceId)) {
					PlayerClient client = appMain.getPlayerClient();
					int iChannel = channel;
					int iOperation = 2;
					int iRequestType = 0;
					JSONObject request = new JSONObject();
					request.put("Operation", iOperation);
					request.put("Request_Type", iRequestType);
					JSONObject value = new JSONObject();
					value.put("Channel", iChannel);
					request.put("Value", value);
					String inputJson = request.toString();
					Log.d("CallCustomFunc", "inputJson:" + inputJson);

					byte[] reply = client.CallCustomFunc(currentDeviceId, 66051, inputJson.getBytes());

                    if (reply != null) {
                        // The reply is decoded with the platform charset and trimmed, which strips
                        // leading and trailing characters up to U+0020, zero bytes included,
                        // before fastjson parses it.
                        String replyJson = new String(reply).trim();
                        Log.d("CallCustomFunc", "CallCustomFunc:" + replyJson);

                        DevCodeInfoRet devCodeInfoRet = JSON.parseObject(replyJson, DevCodeInfoRet.class);
                        // Only Result 1 counts as success and sends what 2 with the Value object
                        // as msg.obj; a null parse, any other Result or a null reply each send 3.
                        if (devCodeInfoRet != null && devCodeInfoRet.Result == 1) {
                            messageHandler.sendMessage(Message.obtain(messageHandler, 2, devCodeInfoRet.Value));
                        } else {
                            messageHandler.sendEmptyMessage(3);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(3);
                    }
                }

                super.run();
            }
        }.start();
    }

	/**
	 * Sends all eight M_/S_ values for channelNo with Request_Type 1. Until a fetch has filled
	 * devCodeInfo it does nothing, not even show the loading dialog. Results: 4 saved, 5 refused
	 * by the device, 3 no reply.
	 */
	public void saveDevCodeInfo(final int channel) {
		if (!TextUtils.isEmpty(currentDeviceId) && devCodeInfo != null) {
			loadingDialog.show();

			new Thread() {
				@Override
				public void run() {
					PlayerClient client = appMain.getPlayerClient();
					// Channel comes from the channelNo field, which holds the same value the only
					// caller passes in.
					int iChannel = channelNo;
					int iOperation = 2;
					int iRequestType = 1;
					JSONObject request = new JSONObject();
					request.put("Operation", iOperation);
					request.put("Request_Type", iRequestType);

					JSONObject value = new JSONObject();
					value.put("Channel", iChannel);
					// Values for both streams are sent together, whichever stream is on screen, so
					// edits made on the main and the sub stream are saved in one request.
					value.put("M_Audio_Enable", devCodeInfo.M_Audio_Enable);
					value.put("M_Video_FrameRate", devCodeInfo.M_Video_FrameRate);
					value.put("M_Video_Quality", devCodeInfo.M_Video_Quality);
					value.put("M_Video_Resolution", devCodeInfo.M_Video_Resolution);
					value.put("S_Audio_Enable", devCodeInfo.S_Audio_Enable);
					value.put("S_Video_FrameRate", devCodeInfo.S_Video_FrameRate);
					value.put("S_Video_Quality", devCodeInfo.S_Video_Quality);
					value.put("S_Video_Resolution", devCodeInfo.S_Video_Resolution);

					request.put("Value", value);
					String inputJson = request.toString();
					Log.d("CallCustomFunc", inputJson+"");

					byte[] reply = client.CallCustomFunc(currentDeviceId, 66051, inputJson.getBytes());

					if (reply != null) {
						String replyJson = new String(reply).trim();
						Log.d("CallCustomFunc", "CallCustomFunc:" + replyJson);

						DevCodeInfoRet devCodeInfoRet = JSON.parseObject(replyJson, DevCodeInfoRet.class);
						if (devCodeInfoRet != null && devCodeInfoRet.Result == 1) {
							messageHandler.sendEmptyMessage(4);
						} else {
							messageHandler.sendEmptyMessage(5);
						}
					} else {
						messageHandler.sendEmptyMessage(3);
					}

					super.run();
				}
			}.start();
		}
	}

	/**
	 * Every message, including 0 and unknown codes, first dismisses the loading dialog before its
	 * case runs.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {
			case 0:
				finish();
				break;

			case 2:
                // The fetched object replaces devCodeInfo and the rows are redrawn for the stream
                // currently selected.
                devCodeInfo = (DevCodeInfo) msg.obj;
			    refreshViews(streamIndex);
				break;

			case 3:
				// Used both for a failed fetch and for a save that got no reply.
				Show.toast(activity, R.string.get_failed);
				break;

			case 4:
				Show.toast(activity, R.string.set_ok);
                finish();
				break;

			case 5:
				Show.toast(activity, R.string.set_fail);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// index is the checked item passed to each dialog; it stays 0 when no matching entry is
		// found.
		int index = 0;
		switch (v.getId()) {
			case R.id.layout_m_code_2:
				// Switching streams changes only which fields are shown and edited; devCodeInfo is
				// not reloaded.
				new AlertDialog.Builder(this).setSingleChoiceItems(streamTypeNames, streamIndex,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						streamIndex = which;
						refreshViews(streamIndex);
						dialog.dismiss();
					}
				}).show();
				break;

			case R.id.layout_m_code_3:
                // Both resolution branches need M_Resolution_List to be set, even for the sub
                // stream; the sub branch also needs S_Resolution_List or it leaves the switch.
                if (devCodeInfo != null && devCodeInfo.M_Resolution_List != null) {
                    if (streamIndex == 0) {
                        // The supported list holds 1-based codes: for a list {1, 3} the dialog
                        // shows resolutionOptions[0] and [2], and a code outside the array shows
                        // as empty text.
                        final String[] resolutions = new String[devCodeInfo.M_Resolution_List.length];

                        for (int i = 0; i < devCodeInfo.M_Resolution_List.length; i++) {
                            resolutions[i] = optionAt(resolutionOptions, devCodeInfo.M_Resolution_List[i] - 1);
                        }

                        // Pre-selects the first label equal to the current resolution's label:
                        // with list {1, 3} and M_Video_Resolution 3 the checked item is 1.
                        for (int i = 0; i < resolutions.length; i++) {
                            if (resolutions[i].equals(optionAt(resolutionOptions, devCodeInfo.M_Video_Resolution - 1))) {
                                index = i;
                                break;
                            }
                        }

                        new AlertDialog.Builder(this).setSingleChoiceItems(resolutions, index,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Maps the chosen label back to the first equal entry in
                                        // resolutionOptions and stores its position plus one, so
                                        // picking resolutionOptions[2] stores 3; a label matching
                                        // no entry leaves the value unchanged.
                                        for (int i = 0; i < resolutionOptions.length; i++) {
                                            if (resolutions[which].equals(resolutionOptions[i])) {
                                            	if (streamIndex == 0) {
                                            		devCodeInfo.M_Video_Resolution = i + 1;
												} else {
                                            		devCodeInfo.S_Video_Resolution = i + 1;
												}
                                                break;
                                            }
                                        }

                                        refreshViews(streamIndex);
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        if (devCodeInfo.S_Resolution_List == null) {
                            break;
                        }
                        final String[] resolutions = new String[devCodeInfo.S_Resolution_List.length];

                        for (int i = 0; i < devCodeInfo.S_Resolution_List.length; i++) {
                            resolutions[i] = optionAt(resolutionOptions, devCodeInfo.S_Resolution_List[i] - 1);
                        }

                        for (int i = 0; i < resolutions.length; i++) {
                            if (resolutions[i].equals(optionAt(resolutionOptions, devCodeInfo.S_Video_Resolution - 1))) {
                                index = i;
                                break;
                            }
                        }

                        new AlertDialog.Builder(this).setSingleChoiceItems(resolutions, index,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        for (int i = 0; i < resolutionOptions.length; i++) {
                                            if (resolutions[which].equals(resolutionOptions[i])) {
                                                if (streamIndex == 0) {
                                                    devCodeInfo.M_Video_Resolution = i + 1;
                                                } else {
                                                    devCodeInfo.S_Video_Resolution = i + 1;
                                                }
                                                break;
                                            }
                                        }

                                        refreshViews(streamIndex);
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
				break;

			case R.id.layout_m_code_4: {
                if (devCodeInfo != null) {
                    final String[] factors = new String[25];

                    for (int i = 0; i < factors.length; i++) {
                        factors[i] = String.valueOf(i + 1);
                    }

                    // Offers frame rates 1 to 25 with the current rate minus one checked, e.g. 15
                    // checks item 14, while a rate of 0 gives -1 and checks nothing.
                    index = streamIndex == 0 ? devCodeInfo.M_Video_FrameRate : devCodeInfo.S_Video_FrameRate;

                    new AlertDialog.Builder(this).setSingleChoiceItems(factors, index - 1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (streamIndex == 0) {
                                        // The chosen position plus one is stored, so item 0 means
                                        // frame rate 1.
                                        devCodeInfo.M_Video_FrameRate = which + 1;
                                    } else {
                                        devCodeInfo.S_Video_FrameRate = which + 1;
                                    }

                                    refreshViews(streamIndex);
                                    dialog.dismiss();
                                }
                            }).show();
                }

                break;
            }

			case R.id.layout_m_code_5: {
                if (devCodeInfo != null) {
                    // Quality codes are 1-based like resolution: code 2 checks qualityOptions[1],
                    // and choosing item which stores which + 1.
                    index = streamIndex == 0 ? devCodeInfo.M_Video_Quality : devCodeInfo.S_Video_Quality;

                    new AlertDialog.Builder(this).setSingleChoiceItems(qualityOptions, index - 1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (streamIndex == 0) {
                                        devCodeInfo.M_Video_Quality = which + 1;
                                    } else {
                                        devCodeInfo.S_Video_Quality = which + 1;
                                    }

                                    refreshViews(streamIndex);
                                    dialog.dismiss();
                                }
                            }).show();
                }

                break;
            }

			case R.id.layout_m_code_6:
                if (devCodeInfo != null) {
                    // Audio maps false to item 0 and true to item 1 of toggleOptions; choosing
                    // item 1 enables it and any other item disables it.
                    index = streamIndex == 0 ? (devCodeInfo.M_Audio_Enable ? 1 : 0) : (devCodeInfo.S_Audio_Enable ? 1 : 0);

                    new AlertDialog.Builder(this).setSingleChoiceItems(toggleOptions, index,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (streamIndex == 0) {
                                        devCodeInfo.M_Audio_Enable = (which == 1);
                                    } else {
                                        devCodeInfo.S_Audio_Enable = (which == 1);
                                    }

                                    refreshViews(streamIndex);
                                    dialog.dismiss();
                                }
                            }).show();
                }

                break;

			default:
				break;
		}
	}

	/**
	 * Redraws every row from devCodeInfo for the given stream; without data only the stream name
	 * changes.
	 */
	void refreshViews(int streamIndex) {
        streamView.setText(streamTypeNames[streamIndex]);

		if (devCodeInfo != null) {
			// The channel is shown 1-based: a stored 0 displays as "1".
			channelView.setText("" + (devCodeInfo.Channel + 1));

			if (streamIndex == 0) {
				// Resolution and quality go through optionAt, so an unknown code shows empty text;
				// audio indexes toggleOptions directly and so needs that array to have at least
				// two entries.
				resolutionView.setText(optionAt(resolutionOptions, devCodeInfo.M_Video_Resolution - 1));
				frameRateView.setText(devCodeInfo.M_Video_FrameRate + "");
				imageQualityView.setText(optionAt(qualityOptions, devCodeInfo.M_Video_Quality - 1));
                audioView.setText(toggleOptions[devCodeInfo.M_Audio_Enable ?  1 : 0]);
			} else {
                resolutionView.setText(optionAt(resolutionOptions, devCodeInfo.S_Video_Resolution - 1));
                frameRateView.setText(devCodeInfo.S_Video_FrameRate + "");
                imageQualityView.setText(optionAt(qualityOptions, devCodeInfo.S_Video_Quality - 1));
                audioView.setText(toggleOptions[devCodeInfo.S_Audio_Enable ?  1 : 0]);
			}
		}
	}

	/**
	 * Returns options[index] when the array exists and index is in range, otherwise ""; e.g. a
	 * code of 0 becomes index -1 and yields "".
	 */
	private static String optionAt(String[] options, int index) {
		return (options != null && index >= 0 && index < options.length) ? options[index] : "";
	}
}
