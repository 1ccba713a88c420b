/*
 * Picker that lists the sensor type names from a string array resource. Tapping a row returns its
 * 1-based position as the int extra "Sensor" with RESULT_OK and closes the screen. Going back
 * closes it without setting a result. currentId and deviceName are read from the intent when the
 * screen opens.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.eyeview.R;
import com.garlatia.adapter.SensorTypeAdapter;

public class AcAlarmMotionDetect extends Activity {
    private ListView listView;
    private SensorTypeAdapter sensorAdapter;
    private String[] sensorTypes;
    PlayerCore player;
    AppMain appMain;
    TAlarmMotionDetect motionDetect;
    String currentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_alarm_motiondetect);
        appMain = (AppMain) getApplicationContext();
        currentId = getIntent().getStringExtra("currentId");
        deviceName = getIntent().getStringExtra("deviceName");
        listView = findViewById(R.id.list);
        // The order of this array fixes the number returned for each row.
        sensorTypes = getResources().getStringArray(R.array.sensor_type);
        sensorAdapter = new SensorTypeAdapter(this, sensorTypes);
        listView.setAdapter(sensorAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String type = sensorTypes[position];
                // The result is 1-based: the first row returns 1 and the third returns 3.
                setResult(RESULT_OK, new Intent().putExtra("Sensor", position + 1));
                finish();
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

    String deviceName;

}
