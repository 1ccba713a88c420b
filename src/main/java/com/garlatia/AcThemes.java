/*
 * Lets the user choose between two home styles, stored as the int preference "theme" (0 or 1).
 * Choosing the style that is not current opens a confirmation dialog. Confirming saves the choice,
 * closes previousActivity if it is set, tells the app, opens AcMainStyle for 1 or AcMain for 0,
 * and closes this screen.
 */
package com.garlatia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.eyeview.R;
import com.garlatia.entity.MyDialog;
import com.garlatia.utils.PrefUtils;

public class AcThemes extends Activity implements View.OnClickListener {
	private AppMain app;
	int themeIndex;
	Button styleButton1;
	Button styleButton2;
	private MyDialog confirmDialog;
	public static Activity previousActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_themes);
		findViewById(R.id.back_btn).setOnClickListener(this);
		styleButton1 = findViewById(R.id.btn_style1);
		styleButton1.setOnClickListener(this);
		styleButton2 = findViewById(R.id.btn_style2);
		styleButton2.setOnClickListener(this);
		app = (AppMain) this.getApplicationContext();
		// An unset preference counts as style 0. The button for the active style gets the
		// settingstitle1 text, which marks it.
		themeIndex = PrefUtils.getInt(this, "theme", 0);
		if (themeIndex == 1) {
			styleButton2.setText(getString(R.string.settingstitle1));
		} else {
			styleButton1.setText(getString(R.string.settingstitle1));
		}
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_style1:
			// Tapping the style already in use does nothing.
			if (themeIndex != 0)
				confirmThemeChange(0, getString(R.string.theme_tips));
			break;
		case R.id.btn_style2:
			if (themeIndex != 1)
				confirmThemeChange(1, getString(R.string.theme_tips));
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog and the style captured by its listener are built only on the first call, and
	 * later calls reuse them. This stays correct because themeIndex never changes here, so only
	 * the single other style is ever requested.
	 */
	public void confirmThemeChange(final int style, String message) {
		if (confirmDialog == null) {
			confirmDialog = new MyDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(R.string.positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The preference is saved before the new home screen starts.
									PrefUtils.putInt(AcThemes.this, "theme", style);
									if (previousActivity != null)
										previousActivity.finish();
									app.setHomeStyle(style);
									if (style == 1)
										startActivity(new Intent(
												AcThemes.this,
												AcMainStyle.class));
									else
										startActivity(new Intent(
												AcThemes.this, AcMain.class));
									dialog.dismiss();
									finish();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}
		confirmDialog.show();
	}

}
