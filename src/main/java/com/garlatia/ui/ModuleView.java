/*
 * Inflates an icon-and-label layout into this LinearLayout and fills it from the view's XML
 * attributes. setText and setImg update both the shown resource and the matching public id field,
 * so the fields always name what is on screen.
 */
package com.garlatia.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eyeview.R;

public class ModuleView extends LinearLayout {
    private ImageView iconView;

    public int iconResId;

    private TextView nameView;

    public int nameResId;

    public ModuleView(Context context) {
        this(context, null);
    }

    public ModuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ModuleView);
        // Index 1 of R.styleable.ModuleView is the name and index 0 is the icon. Either one reads as
        // 0 when the attribute is absent.
        nameResId = a.getResourceId(1, 0);
        iconResId = a.getResourceId(0, 0);
        a.recycle();
        // Inflation must come before the lookups below, because the icon and name views exist only
        // after it has run.
        LayoutInflater.from(context).inflate(R.layout.item_module_view, this, true);
        iconView = findViewById(R.id.icon);
        setImg(iconResId);
        nameView = findViewById(R.id.name);
        setText(nameResId);
    }

    /**
     * The id is stored before it is shown, so nameResId keeps the value that was passed in even
     * when setText throws.
     */
    public void setText(int res) {
        nameResId = res;
        nameView.setText(res);
    }

    public void setImg(int res) {
        iconResId = res;
        iconView.setImageResource(res);
    }
}
