/*
 * Shows the day names from the "weeks" string array as a single-choice list and returns the tapped
 * day. Each day becomes a SingleSelectBean holding its array index and its name. A tap puts that
 * bean into the result under "SelectWeek" and finishes at once. Back finishes with no result.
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

public class SelectWeekActivity extends Activity {

    private SingleSelectAdapter adapter;

    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectWeekActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_week);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing this way leaves the result as RESULT_CANCELED.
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
                // The result key "SelectWeek" is the one the caller has to read, and the cast
                // picks the Parcelable overload of putExtra.
                intent.putExtra("SelectWeek", (Parcelable) SelectWeekActivity.this.adapter.getData().get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        String[] arr = getResources().getStringArray(R.array.weeks);
        ArrayList<SingleSelectBean> arrayList = new ArrayList<SingleSelectBean>();
        for (int i = 0; i < arr.length; i++) {
            SingleSelectBean bean = new SingleSelectBean();
            // The value is the day's position in the resource array, so the first listed name
            // returns 0 and the seventh returns 6.
            bean.setIntValue(i);
            bean.setText(arr[i]);
            arrayList.add(bean);

        }
        // Fills the list after binding, so the row position and the bean index match one to one.
        adapter.setNewData(arrayList);


    }
}
