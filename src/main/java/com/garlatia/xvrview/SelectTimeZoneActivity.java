/*
 * Shows the time zone names from a string-array resource as a single-choice list and returns the
 * tapped entry to the caller. Each name becomes a SingleSelectBean whose text is the full name and
 * whose string value is its first nine characters. A tap puts that bean into the result under
 * "SelectTimeZone" and closes the screen at once, with no confirm step.
 */
package com.garlatia.xvrview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eyeview.R;
import com.garlatia.adapter.SingleSelectAdapter;
import com.garlatia.entity.SingleSelectBean;

import java.util.ArrayList;

public class SelectTimeZoneActivity extends Activity {

    private SingleSelectAdapter adapter;

    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectTimeZoneActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time_zone);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes with RESULT_CANCELED and no data.
                finish();
            }
        });

        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SingleSelectAdapter(R.layout.item_single_select);
        // The adapter is bound before the list is filled, so setNewData below displays the rows
        // directly.
        adapter.bindToRecyclerView(recycler);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The cast selects the Parcelable overload of putExtra, so SingleSelectBean has to
                // implement Parcelable or this throws ClassCastException.
                intent.putExtra("SelectTimeZone", (Parcelable) SelectTimeZoneActivity.this.adapter.getData().get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        String[] arr = getResources().getStringArray(R.array.time_zone_name);
        ArrayList<SingleSelectBean> arrayList = new ArrayList<SingleSelectBean>();
        for (int i = 0; i < arr.length; i++) {
            SingleSelectBean bean = new SingleSelectBean();
            // Each resource entry needs at least nine characters, or substring throws
            // StringIndexOutOfBoundsException while the screen is being built.
            bean.setStringValue(arr[i].substring(0, 9));
            bean.setText(arr[i]);
            arrayList.add(bean);

        }
        // Replaces the adapter's data with the full list, so click positions index straight into
        // these beans.
        adapter.setNewData(arrayList);


    }
}
