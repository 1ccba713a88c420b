/*
 * Shows the "weeks" day names as a multi-select list and returns every day the user has ticked.
 * Selection state lives in each MultipleSelectBean's check flag, and a tap on a row's child view
 * toggles it. The confirm button gathers the checked beans and returns them under "SelectWeeks".
 * If none are checked it shows a toast and keeps the screen open.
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
import com.garlatia.adapter.MultipleSelectAdapter;
import com.garlatia.entity.MultipleSelectBean;
import com.garlatia.entity.Show;

import java.util.ArrayList;

public class SelectWeeksActivity extends Activity {

    private MultipleSelectAdapter adapter;

    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectWeeksActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_weeks);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes with RESULT_CANCELED and returns no days.
                finish();
            }
        });

        findViewById(R.id.menu_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<MultipleSelectBean> arrayList = new ArrayList<>();
                // Scans in list order, so the returned days keep the order of the resource array
                // whatever order they were ticked in.
                for (MultipleSelectBean b : adapter.getData()) {
                    if (b.isCheck()) {
                        arrayList.add(b);
                    }
                }

                // An empty selection never returns RESULT_OK; the user stays here until at least
                // one day is checked or backs out.
                if (arrayList.size() == 0) {
                    Show.toast(SelectWeeksActivity.this, R.string.no_date_selected);
                } else {
                    Intent intent = new Intent();
                    // Returns the bean objects themselves, each with its index and text, not just
                    // their indices.
                    intent.putParcelableArrayListExtra("SelectWeeks", arrayList);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultipleSelectAdapter(R.layout.item_multiple_select);
        adapter.bindToRecyclerView(recycler);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Each tap inverts isCheck, so a second tap on the same row restores the earlier
                // state.
                SelectWeeksActivity.this.adapter.getData().get(position).setCheck(!SelectWeeksActivity.this.adapter.getData().get(position).isCheck());
            }
        });

        String[] arr = getResources().getStringArray(R.array.weeks);
        ArrayList<MultipleSelectBean> arrayList = new ArrayList<MultipleSelectBean>();
        for (int i = 0; i < arr.length; i++) {
            MultipleSelectBean bean = new MultipleSelectBean();
            // The index becomes the value returned to the caller, so the first name maps to 0.
            bean.setIntValue(i);
            bean.setText(arr[i]);
            arrayList.add(bean);

        }
        adapter.setNewData(arrayList);


    }
}
