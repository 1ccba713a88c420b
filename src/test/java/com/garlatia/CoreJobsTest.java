package com.garlatia;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garlatia.ui.wheelview.NumericWheelAdapter;
import com.garlatia.ui.wheelview.OnWheelChangedListener;
import com.garlatia.ui.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreJobsTest {

    @Test
    public void wheelKeepsItsIndexInRangeWhenTheDaysShrink() {
        WheelView dayWheel = new WheelView(RuntimeEnvironment.getApplication());
        final int[] heard = new int[1];
        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                heard[0] = newValue;
            }
        });
        dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        dayWheel.setCurrentItem(30);
        assertEquals(30, heard[0]);
        dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        assertEquals(29, dayWheel.getCurrentItem());
        assertEquals("30", dayWheel.getAdapter().getItem(dayWheel.getCurrentItem()));
        assertEquals(29, heard[0]);
    }
}
