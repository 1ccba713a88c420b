/*
 * Checks the app's pickers, dialogs, schedule view and device list under Robolectric with a plain
 * Application. Each test builds its own FragmentActivity host and drives the widgets directly. It
 * sets wheel positions, clicks views by id, or draws onto a Canvas that records rectangles, then
 * asserts on what the callbacks or the drawing report. Listeners write into final arrays because
 * anonymous classes can only capture effectively final locals. Where a result arrives through
 * posted work, the main looper is idled before asserting.
 */
package com.garlatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Player.Source.TFileListNode;

import com.eyeview.R;
import com.garlatia.adapter.PlayDeviceAdapter;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.json.VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean;
import com.garlatia.ui.BubbleMenuDialog;
import com.garlatia.ui.VideoPlanTimeView;
import com.garlatia.ui.ItemSelectorDialog;
import com.garlatia.ui.component.DateTimePickerDialog;
import com.garlatia.ui.component.DateTimeWindowDialog;
import com.garlatia.ui.component.StreamChooseDialog;
import com.garlatia.ui.wheelview.WheelView;
import com.xujiaji.happybubble.BubbleDialog;
import com.xujiaji.happybubble.BubbleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiJobsTest {

    /**
     * Each call builds a new host activity, so no dialog or fragment carries over between tests.
     */
    private Activity activity() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * The cast throws ClassCastException if the id does not name a WheelView.
     */
    private static WheelView wheel(android.app.Dialog dialog, int id) {
        return (WheelView) dialog.findViewById(id);
    }

    @Test
    public void dateTimeWindowHandsBackThePickedDateWithinTheMonth() {
        // Slots hold year, month, day, hour and minute in the callback's order.
        final int[] picked = new int[5];
        // The callers' range ends in 2025; the wheel must still hold and start at this year.
        DateTimeWindowDialog dialog = new DateTimeWindowDialog(activity(), R.style.MMTheme_DataSheet, 2000, 2025,
                "start", new DateTimeWindowDialog.DateTimeWindowListener() {
            @Override
            public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
                picked[0] = year; picked[1] = month; picked[2] = day; picked[3] = hour; picked[4] = minute;
            }
        });
        dialog.show();
        WheelView year = wheel(dialog, R.id.year);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(String.valueOf(thisYear), year.getAdapter().getItem(year.getCurrentItem()));
        // Day index 30 in month index 0 is the 31st, a day that exists in that month.
        wheel(dialog, R.id.month).setCurrentItem(0);
        wheel(dialog, R.id.day).setCurrentItem(30);
        // Moving to month index 3 (reported as 4, since months are 1-based) brings the day down to
        // 30, the last day of that month, as the assertion below expects.
        wheel(dialog, R.id.month).setCurrentItem(3);
        // Hour and minute indexes equal the values reported (21 and 5), so both wheels start at
        // zero.
        wheel(dialog, R.id.hour).setCurrentItem(21);
        wheel(dialog, R.id.mins).setCurrentItem(5);
        dialog.findViewById(R.id.btn_sure).performClick();
        assertArrayEquals(new int[]{thisYear, 4, 30, 21, 5}, picked);
        // The confirm button also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dateTimePickerGivesFebruaryTheDaysOfItsYear() {
        final int[] picked = new int[5];
        DateTimePickerDialog dialog = new DateTimePickerDialog(activity(), 2000, 2100, new DateTimePickerDialog.DateTimeListener() {
            @Override
            public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
                picked[0] = year; picked[1] = month; picked[2] = day;
            }
        });
        dialog.show();
        // Month index 1 is February. Year index 24 counts from the start year 2000, giving 2024, a
        // leap year, hence 29 day items.
        wheel(dialog, R.id.month).setCurrentItem(1);
        wheel(dialog, R.id.year).setCurrentItem(24);
        assertEquals(29, wheel(dialog, R.id.day).getAdapter().getItemsCount());
        // Day index 28 is the 29th. Switching to 2023 (index 23) must clamp it to the 28th, which
        // the callback reports.
        wheel(dialog, R.id.day).setCurrentItem(28);
        wheel(dialog, R.id.year).setCurrentItem(23);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a message on the main looper, so it is idled
        // before picked is read.
        ShadowLooper.idleMainLooper();
        assertEquals(2023, picked[0]);
        assertEquals(2, picked[1]);
        assertEquals(28, picked[2]);
    }

    @Test
    public void streamDialogReturnsTheShownLabels() {
        StreamChooseDialog dialog = new StreamChooseDialog(activity());
        final String[] picked = new String[3];
        dialog.setListener(new StreamChooseDialog.StreamChooseListener() {
            @Override
            public void onStreamChosen(String resolution, String frame, String rate) {
                picked[0] = resolution; picked[1] = frame; picked[2] = rate;
            }
        });
        dialog.show();
        // The callback receives the labels shown at these indexes ("720P", "1~30", "1024"), not
        // the indexes themselves.
        wheel(dialog, R.id.wv_resolute).setCurrentItem(6);
        wheel(dialog, R.id.wv_frame).setCurrentItem(4);
        wheel(dialog, R.id.wv_rate).setCurrentItem(16);
        dialog.findViewById(R.id.btn_sure).performClick();
        assertArrayEquals(new String[]{"720P", "1~30", "1024"}, picked);
    }

    @Test
    public void itemSelectorReportsTheTappedItem() {
        FragmentActivity activity = (FragmentActivity) activity();
        // Only the last three strings become rows, as the child count below shows.
        ItemSelectorDialog dialog = new ItemSelectorDialog("talk", "local", "radio", "front");
        final int[] picked = {-1};
        dialog.setItemSelectListener(new ItemSelectorDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                picked[0] = index;
            }
        });
        // The tag "talk" is used afterwards to check that the fragment is gone; idling runs the
        // pending fragment transaction.
        dialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "talk");
        ShadowLooper.idleMainLooper();
        LinearLayout items = dialog.getDialog().findViewById(R.id.ll_item_view);
        // Items and the lines between them: local, line, radio, line, front.
        assertEquals(5, items.getChildCount());
        // Child 2 is the second row after a separator line, and it is reported as index 1: indexes
        // count rows, not separators.
        items.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, picked[0]);
        // Picking a row removes the dialog fragment from the manager.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("talk") == null);
    }

    @Test
    public void bubbleMenuReportsTheClickedItem() {
        Activity activity = activity();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        // The chained setters' result is cast back to BubbleMenuDialog to reach setListener and
        // setClickViews.
        final BubbleMenuDialog menu = (BubbleMenuDialog) new BubbleMenuDialog(activity, R.layout.layout_my_text)
                .setPosition(BubbleDialog.Position.TOP).setBubbleLayout(new BubbleLayout(activity)).setClickedView(anchor);
        final int[] clicked = {0};
        menu.setListener(new BubbleMenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(int id) {
                clicked[0] = id;
            }
        });
        // Only views registered here report clicks, and each reports its own view id.
        menu.setClickViews(R.id.bt_confirm, R.id.bt_cancel);
        menu.show();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.bt_cancel).performClick();
        assertEquals(R.id.bt_cancel, clicked[0]);
    }

    /**
     * Builds one schedule from start and end times and four enable flags, given in the order
     * general, motion, input alarm and analysis alarm.
     */
    private static ScheduleBean schedule(int start, int end, int general, int motion, int input, int analy) {
        ScheduleBean bean = new ScheduleBean();
        bean.setStart_time(start);
        bean.setEnd_time(end);
        bean.setEna_general(general);
        bean.setEna_motion(motion);
        bean.setEna_inputalarm(input);
        bean.setEna_analyalarm(analy);
        return bean;
    }

    @Test
    public void planViewDrawsEachEnabledTypeInItsColumn() {
        Activity activity = activity();
        VideoPlanTimeView view = new VideoPlanTimeView(activity);
        // Covers 0 to 43200 of a 86400 day, i.e. the first half. General and input are 1; motion
        // is 0 and analysis is -1, and neither of those draws.
        view.setSchedules(Arrays.asList(schedule(0, 43200, 1, 0, 1, -1)));
        // Sizes the view to 400 by 480 without a measure pass. Each of the four type columns is
        // 100 wide, and time scales to height: 43200 / 86400 * 480 = 240.
        view.layout(0, 0, 400, 480);
        final List<float[]> bars = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        // Records only the drawRect(RectF, Paint) overload. Other draw calls pass through
        // unrecorded, so the counts below cover just these bars.
        view.draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                bars.add(new float[]{rect.left, rect.top, rect.right, rect.bottom});
                colors.add(paint.getColor());
            }
        });
        assertEquals(2, bars.size());
        // The general bar fills column 0 (x 0–100) in green; the input bar fills column 2 (x
        // 200–300) in red.
        assertArrayEquals(new float[]{0, 0, 100, 240}, bars.get(0), 0.01f);
        assertEquals(activity.getResources().getColor(R.color.green), (int) colors.get(0));
        assertArrayEquals(new float[]{200, 0, 300, 240}, bars.get(1), 0.01f);
        assertEquals(activity.getResources().getColor(R.color.red), (int) colors.get(1));
    }

    /**
     * Wraps a TFileListNode carrying the given node id and name.
     */
    private static PlayNode node(String id, String name) {
        PlayNode node = new PlayNode();
        node.node = new TFileListNode();
        node.node.dwNodeId = id;
        node.node.sNodeName = name;
        return node;
    }

    @Test
    public void playDeviceListHighlightsTheSelectedDevice() {
        Activity activity = activity();
        PlayDeviceAdapter adapter = new PlayDeviceAdapter(activity);
        adapter.setNodes(Arrays.asList(node("11", "Door"), node("12", "Yard")));
        // The selection matches on dwNodeId, so "12" selects the second row, "Yard".
        adapter.setSelectedId("12");
        ListView list = new ListView(activity);
        // A null convertView makes the adapter build fresh rows, so the two rows do not share
        // state.
        View first = adapter.getView(0, null, list);
        View second = adapter.getView(1, null, list);
        assertEquals("Yard", ((TextView) second.findViewById(R.id.show_name)).getText().toString());
        // The selected row's image background uses select_item_bg_h, and any other row uses
        // select_item_bg.
        assertEquals(activity.getResources().getColor(R.color.select_item_bg_h),
                ((ColorDrawable) ((ImageView) second.findViewById(R.id.item_img)).getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.select_item_bg),
                ((ColorDrawable) ((ImageView) first.findViewById(R.id.item_img)).getBackground()).getColor());
    }
}
