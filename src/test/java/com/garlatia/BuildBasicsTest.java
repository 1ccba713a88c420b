/*
 * Checks two screens built by Robolectric: the stream chooser, which marks the stream given in its
 * intent and answers with the one checked, and ModuleView, which fills its icon and name from XML
 * attributes.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.ui.ModuleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BuildBasicsTest {

    @Test
    public void streamSelectReturnsTheCheckedStream() {
        // setup() runs create, start and resume, so the check boxes already reflect the "stream"
        // extra of 1, which the next assertion sees as ck_sub checked.
        ActivityController<AcStreamSelect> c = Robolectric.buildActivity(AcStreamSelect.class,
                new Intent().putExtra("stream", 1)).setup();
        AcStreamSelect activity = c.get();
        CheckBox main = activity.findViewById(R.id.ck_main);
        assertTrue(((CheckBox) activity.findViewById(R.id.ck_sub)).isChecked());
        // Checking ck_main alone is enough: the activity sets RESULT_OK with stream 0 and
        // finishes, with no confirm step.
        main.setChecked(true);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(0, Shadows.shadowOf(activity).getResultIntent().getIntExtra("stream", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moduleViewShowsIconAndNameFromXml() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Attributes are built by Robolectric instead of inflated, given as resource references
        // that the constructor resolves into the text and drawable checked below.
        ModuleView view = new ModuleView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.icon, "@drawable/default_img")
                .addAttribute(R.attr.name, "@string/abouttitle").build());
        assertEquals(activity.getString(R.string.abouttitle),
                ((TextView) view.findViewById(R.id.name)).getText().toString());
        // getCreatedFromResId tells which resource the shown drawable came from, so the icon is
        // compared by id, not by pixels.
        assertEquals(R.drawable.default_img,
                Shadows.shadowOf(((ImageView) view.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
    }
}
