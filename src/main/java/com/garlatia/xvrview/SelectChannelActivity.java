/*
 * Builds one SingleSelectBean per channel number in the "channels" extra and labels each with
 * R.string.channel followed by the number plus one. Tapping a row hands that bean back to the
 * caller with RESULT_OK. A missing extra gives an empty list, and the back button finishes without
 * setting a result.
 */
package com.garlatia.xvrview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eyeview.R;
import com.garlatia.adapter.SingleSelectAdapter;
import com.garlatia.entity.SingleSelectBean;

import java.util.ArrayList;

/**
 * Single-choice list of the channels it is given (0-based, shown 1-based). Tapping one returns its
 * bean as the "SelectChannel" extra and closes the screen.
 */
public class SelectChannelActivity extends Activity {

    private SingleSelectAdapter adapter;

    /**
     * The caller reads the chosen bean from the "SelectChannel" extra in onActivityResult.
     */
    public static void launch(Activity activity, int requestCode, ArrayList<Integer> channels) {
        Intent intent = new Intent(activity, SelectChannelActivity.class);
        intent.putIntegerArrayListExtra("channels", channels);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_channel);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SingleSelectAdapter(R.layout.item_single_select);
        adapter.bindToRecyclerView(recycler);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The outer field is named explicitly because the callback parameter called
                // adapter hides it.
                intent.putExtra("SelectChannel", SelectChannelActivity.this.adapter.getData().get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ArrayList<Integer> channels = getIntent().getIntegerArrayListExtra("channels");
        ArrayList<SingleSelectBean> arrayList = new ArrayList<SingleSelectBean>();
        if (channels != null) {
            for (Integer channel : channels) {
                SingleSelectBean bean = new SingleSelectBean();
                bean.setIntValue(channel);
                // For example, channel 0 is labelled with the channel text followed by 1, while
                // intValue stays 0.
                bean.setText(getString(R.string.channel) + (channel + 1));
                arrayList.add(bean);
            }
        }
        adapter.setNewData(arrayList);
    }
}
