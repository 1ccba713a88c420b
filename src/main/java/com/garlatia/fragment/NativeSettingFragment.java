/*
 * Shows local playback and alert settings and saves each change as soon as it is made. The PTZ
 * step length and the screen scale switch are stored in preferences through PrefUtils. The two
 * alert switches live in an AlertOption object that is loaded from SETTING_FILE_PATH and written
 * back there through CacheUtil. onCreateView inflates once; initView loads the stored values
 * before setupViews fills the widgets. ClickHandler handles the back button and the PTZ dialog,
 * and ToggleListener persists each switch change.
 */
package com.garlatia.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eyeview.R;
import com.garlatia.AppMain;
import com.garlatia.entity.UserInfo;
import com.garlatia.entity.json.AlertOption;
import com.garlatia.ui.component.PtzChooseDialog;
import com.garlatia.utils.CacheUtil;
import com.garlatia.utils.PrefUtils;
import com.slidingmenu.lib.SlidingMenu;

public class NativeSettingFragment extends Fragment {
    /**
     * Preference key for the scale switch; the stored value is 1 when the switch is checked and 0
     * otherwise.
     */
    public static final String SCREEN_SCALE_KEY = "screen_scale";
    /**
     * Absolute path that CacheUtil reads the AlertOption from and saves it back to.
     */
    private static final String SETTING_FILE_PATH = "/sdcard/NewUMEye/setting.dat";
    private Button backButton;
    private ToggleButton wuraoToggle;
    private ToggleButton voiceToggle;
    private ToggleButton scaleToggle;
    SharedPreferences.Editor editor;
    private AppMain app;
    private View rootView;
    private FragmentActivity activity;
    private SlidingMenu slidingMenu;
    /**
     * Loaded from preferences in initView with default 0. The toggle listener writes the
     * preference directly and does not update this field.
     */
    public int screenScale = 0;
    PtzChooseDialog ptzDialog;
    TextView ptzValue;
    /**
     * Step length shown in tv_ptz. It defaults to 4 when no preference exists and is replaced by
     * the dialog's selection plus one.
     */
    private int progressLength = 4;
    /**
     * Loaded in initView and changed in place by ToggleListener before each save, so every save
     * writes both flags together.
     */
    AlertOption alertOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        app = (AppMain) activity.getApplicationContext();
        super.onCreate(savedInstanceState);
        Log.i("slide", "JobFragment--onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same single-inflation rule as in onCreateView of the other fragments: later calls reuse
        // the root view and only detach it from its old parent.
        if (null == rootView) {
            initView(inflater, container);
        }
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
            Log.i("slide", "JobFragment-removeView");
        }
        return rootView;
    }

    protected void initView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.ac_native_setting, container, false);
        // Each stored value falls back to the field's current value, so a missing preference keeps
        // the defaults of 4 and 0.
        progressLength = PrefUtils.getInt(activity, "progresslength", progressLength);
        // setupViews reads ckwurao and ckVioce directly from this object, so this call must return
        // a non-null result.
        alertOption = CacheUtil.readAlertOption(SETTING_FILE_PATH);
        screenScale = PrefUtils.getInt(activity, SCREEN_SCALE_KEY, screenScale);
        setupViews();
    }

    public void setupViews() {
        ClickHandler clickHandler = new ClickHandler();
        backButton = rootView.findViewById(R.id.back_btn);
        backButton.setBackgroundResource(R.drawable.playview_menu);

        wuraoToggle = rootView.findViewById(R.id.cbwurao);
        scaleToggle = rootView.findViewById(R.id.tg_scale_screen);
        voiceToggle = rootView.findViewById(R.id.cbvoice);
        ptzValue = rootView.findViewById(R.id.tv_ptz);
        rootView.findViewById(R.id.layout_ptz).setOnClickListener(clickHandler);
        backButton.setOnClickListener(clickHandler);
        /**
         * Ptz Control Feature
         */
        ptzValue.setText("" + progressLength);

        UserInfo userInfo = app.getUserInfo();
        if (userInfo != null && userInfo.isLocalMode()) {
            rootView.findViewById(R.id.layout_alarm_setting).setVisibility(View.GONE);
        }

        // Only the value 1 checks the switch; any other stored value leaves it unchecked.
        if (1 == alertOption.ckwurao) {
            wuraoToggle.setChecked(true);
        } else {
            wuraoToggle.setChecked(false);
        }
        if (1 == alertOption.ckVioce) {
            voiceToggle.setChecked(true);
        } else {
            voiceToggle.setChecked(false);
        }
        scaleToggle.setChecked(screenScale == 1 ? true : false);
        // Listeners are attached only after the initial setChecked calls, so loading the stored
        // state does not trigger a write back to the file or preferences.
        wuraoToggle.setOnCheckedChangeListener(new ToggleListener());
        voiceToggle.setOnCheckedChangeListener(new ToggleListener());
        scaleToggle.setOnCheckedChangeListener(new ToggleListener());
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    public class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // Inside a sliding menu, back toggles the menu; when the fragment is hosted alone,
                // it closes the host activity.
                case R.id.back_btn:
                    if (null != slidingMenu) {
                        slidingMenu.toggle();
                    } else {
                        getActivity().finish();
                    }
                    break;
                case R.id.layout_ptz:
                    /**
                     * Ptz Control Feature
                     */
                    if (ptzDialog == null) {
                        ptzDialog = new PtzChooseDialog(activity, R.style.MMTheme_DataSheet, getString(R.string.native_ptz), progressLength, new PtzChooseDialog.PtzChooseListener() {
                            @Override
                            public void onPtzSelected(int length) {
                                // The dialog reports a zero-based length. Addition runs left to
                                // right before string conversion, so a length of 3 displays and
                                // stores 4, not "31".
                                ptzValue.setText(length + 1 + "");
                                progressLength = length + 1;
                                PrefUtils.putInt(activity, "progresslength", progressLength);
                            }
                        }, 10);
                    }
                    ptzDialog.setPtzValue(progressLength);
                    ptzDialog.show();
                    break;

            }
        }
    }

    class ToggleListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            // Each switch id matches exactly one of these separate checks, so only one setting
            // changes per event.
            if (id == R.id.cbwurao) {
                if (isChecked) {
                    alertOption.ckwurao = 1;
                } else {
                    alertOption.ckwurao = 0;
                }
                CacheUtil.saveAlertOption(alertOption, SETTING_FILE_PATH);
            }
            if (id == R.id.cbvoice) {
                if (isChecked) {
                    alertOption.ckVioce = 1;
                } else {
                    alertOption.ckVioce = 0;
                }
                CacheUtil.saveAlertOption(alertOption, SETTING_FILE_PATH);
            }
            if (id == R.id.tg_scale_screen) {
                // Only the preference changes here; the screenScale field keeps the value loaded
                // in initView.
                PrefUtils.putInt(activity, SCREEN_SCALE_KEY, isChecked ? 1 : 0);
            }

        }
    }
}
