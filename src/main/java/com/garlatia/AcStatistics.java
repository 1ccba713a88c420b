package com.garlatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.utils.PrefUtils;

public class AcStatistics extends Activity implements View.OnClickListener {

    public final static String PREFS_NAME = "data_statistics";

    AppMain app;
    TextView tvData, tvDataToday, tvDataMonth, tvDataHistory;
    Button btnClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_data_statistics);
        app = (AppMain) getApplicationContext();
        tvData = findViewById(R.id.tv_data);
        tvDataToday = findViewById(R.id.tv_data_today);
        tvDataMonth = findViewById(R.id.tv_data_month);
        tvDataHistory = findViewById(R.id.tv_data_history);

        // Bytes counted so far by the app; added to every stored total below, so today, month and
        // history all include it.
        long last = app.getPlayedBytes();
        tvData.setText(formatSize(last));

        long stored = PrefUtils.getLong(AcStatistics.this, "day_data", 0L);
        tvDataToday.setText(formatSize(stored + last));

        stored = PrefUtils.getLong(AcStatistics.this, "month_data", 0L);
        tvDataMonth.setText(formatSize(stored + last));

        stored = PrefUtils.getLong(AcStatistics.this, "history_data", 0L);
        tvDataHistory.setText(formatSize(last + stored));

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
    }

    public void resetStatistics() {
        PrefUtils.putLong(AcStatistics.this, "day_data", 0L);
        PrefUtils.putLong(AcStatistics.this, "month_data", 0L);
        PrefUtils.putLong(AcStatistics.this, "history_data", 0L);

        // After a reset the fields show a bare 0 rather than going through formatSize.
        tvDataToday.setText(String.valueOf(0));
        tvDataMonth.setText(String.valueOf(0));
        tvDataHistory.setText(String.valueOf(0));

        // The in-memory counter is zeroed too, otherwise the next visit would add the old value
        // back onto the cleared totals.
        app.setPlayedBytes(0L);
    }

    /**
     * Converts bytes to whole KB by truncation, then picks the unit. For 1,572,864 bytes kb is
     * 1536, above 1024 and not a multiple, so the result is 1536/1024 = 1.5M; 2,097,152 bytes
     * gives kb 2048 and "2M"; exactly 1024 KB takes the else branch and gives "1M"; 500 KB gives
     * "500K".
     */
    String formatSize(long size) {
        long kb = (long) ((double) size / 1024);
        String result = "";
        if (kb > 1024) {
            if (kb % 1024 == 0) {
                result = kb / 1024 + "M";
            } else {
                // String.format uses the default locale, so the decimal separator may be a comma.
                result = String.format("%.1f", (double) kb / 1024) + "M";
            }
        } else {
            if (kb == 1024) {
                result = "1M";
            } else {
                result = kb + "K";
            }
        }
        return result;
    }

    public void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete);
        builder.setMessage(getString(R.string.delete_tips));
        builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetStatistics();
            }
        });
        builder.setNegativeButton(R.string.negative, null);
        builder.show();
    }

    @Override
    public void onClick(View v) {

    }
}
