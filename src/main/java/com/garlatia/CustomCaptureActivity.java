package com.garlatia;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scan screen the app hands to IntentIntegrator: zxing-android-embedded's capture screen,
 * which returns the code as the scan result of IntentIntegrator.REQUEST_CODE.
 */
public class CustomCaptureActivity extends CaptureActivity {
}
