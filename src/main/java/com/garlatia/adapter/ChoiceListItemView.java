/*
 * Builds a choice row in code instead of from a layout: one TextView that fills the row's width,
 * with the same padding on all four sides.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eyeview.R;

/**
 * One row of a single-choice list (SensorTypeAdapter): the choice's name.
 */
public class ChoiceListItemView extends LinearLayout {

    private TextView nameView;

    /**
     * This two-argument constructor is the one used when the view is inflated from XML with
     * attributes.
     */
    public ChoiceListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts the dimension resource to pixels for the screen's density.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_15);
        nameView = new TextView(context);
        nameView.setPadding(padding, padding, padding, padding);
        nameView.setTextColor(context.getResources().getColor(R.color.front_black));
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setName(String name) {
        nameView.setText(name);
    }
}
