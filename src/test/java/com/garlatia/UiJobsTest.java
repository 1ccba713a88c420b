package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.eyeview.R;
import com.garlatia.ui.BubbleMenuDialog;
import com.xujiaji.happybubble.BubbleDialog;
import com.xujiaji.happybubble.BubbleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiJobsTest {

    @Test
    public void bubbleMenuReportsTheClickedItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        final BubbleMenuDialog menu = (BubbleMenuDialog) new BubbleMenuDialog(activity, R.layout.layout_my_text)
                .setPosition(BubbleDialog.Position.TOP).setBubbleLayout(new BubbleLayout(activity)).setClickedView(anchor);
        final int[] clicked = {0};
        menu.setListener(new BubbleMenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(int id) {
                clicked[0] = id;
            }
        });
        menu.setClickViews(R.id.bt_confirm, R.id.bt_cancel);
        menu.show();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.bt_cancel).performClick();
        assertEquals(R.id.bt_cancel, clicked[0]);
    }
}
