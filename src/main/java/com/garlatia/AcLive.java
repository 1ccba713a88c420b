/*
 * Plays one node live in a PlayLayout set to a single pane, with playback tied to the activity
 * lifecycle. Pausing and resuming call stopDelayed with opposite arguments, and destroying the
 * activity stops the layout's run.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.eyeview.R;
import com.garlatia.entity.PlayLayout;
import com.garlatia.entity.PlayNode;

/**
 * Live video of the one camera given as "node" (a PlayNode), in a single pane; the button stops
 * and plays it again.
 */
public class AcLive extends Activity implements View.OnClickListener {

    PlayLayout playLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_live);
        PlayNode node = (PlayNode) getIntent().getSerializableExtra("node");
        playLayout = findViewById(R.id.play_layout);
        playLayout.setTitleView(findViewById(R.id.tv_title));
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.playview_cloud_stop).setOnClickListener(this);
        // Sets one pane per page before initeData places the node.
        playLayout.setOnePageNum(1);
        // Without a node, initeData and play are skipped and nothing starts.
        if (node != null) {
            playLayout.initeData(node, -1);
            playLayout.play();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.playview_cloud_stop:
                playLayout.playAndStop();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Pausing passes true with 5000 ms; onResume passes false with 0.
        playLayout.stopDelayed(true, 5000);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playLayout.stopDelayed(false, 0);
    }

    @Override
    protected void onDestroy() {
        playLayout.setRun(false);
        playLayout.stopRun();
        super.onDestroy();
    }
}
