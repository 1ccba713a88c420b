/*
 * Builds a bottom sheet of tappable text rows with a cancel button, and reports either the tapped
 * index or a cancel through optional listeners. onCreateView creates one TextView per item and a 1
 * dp divider between neighbours. highlightItem counts only the TextView children, so the highlight
 * follows the item index and skips the dividers. onActivityCreated pins the window to the bottom
 * at full screen width. The two showAllowingStateLoss variants use reflection to set
 * DialogFragment's private flags before committing with state loss allowed.
 */
package com.garlatia.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.utils.DimenUtils;
import com.garlatia.utils.LogUtils;

import java.lang.reflect.Field;

/**
 * Full-width list of strings anchored at the bottom; tapping an item reports its index and closes
 * the dialog. The title and items are kept in the arguments, so a dialog restored through the
 * no-argument constructor reads them back in onCreate.
 */
public class ItemSelectorDialog extends DialogFragment implements View.OnClickListener {

    /**
     * -1 means no row is highlighted. Only setSelectedIndex changes this value; a tap colours the
     * tapped row but leaves it as it was.
     */
    private int selectedIndex = -1;
    /**
     * When false, highlightItem changes nothing, so every row keeps the colour it was given when
     * created.
     */
    private boolean highlightSelected = true;
    private String title;
    private String[] items;
    private LinearLayout itemContainer;

    private ItemSelectListener itemListener;
    private CancelListener cancelListener;

    public ItemSelectorDialog() {
    }

    /**
     * The title and items are also written to the arguments, so onCreate can read them back after
     * the fragment is recreated.
     */
    @SuppressLint("ValidFragment")
    public ItemSelectorDialog(String title, String ...items) {
        this.title = title;
        this.items = items;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("items", items);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // items is still set when this instance was built through the two-argument constructor, so
        // the arguments are only read when it is null.
        if (items == null && getArguments() != null) {
            title = getArguments().getString("title");
            items = getArguments().getStringArray("items");
        }
        // The style is set here, before the dialog exists, so it takes effect when onCreateDialog
        // builds the dialog.
        setStyle(STYLE_NO_TITLE, R.style.window_background);
    }

    public void setHighlightSelected(boolean highlightSelected) {
        this.highlightSelected = highlightSelected;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LogUtils.e("onCreateDialog");
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.e("onCreateView");
        View root = inflater.inflate(R.layout.dialog_selector, container, false);
        TextView tvTitle = root.findViewById(R.id.tv_title);
        // A null or empty title hides the title view completely rather than leaving an empty line.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        TextView btnCancel = root.findViewById(R.id.btn_cancel);
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(this);
        itemContainer = root.findViewById(R.id.ll_item_view);
        // items must not be null at this point. Both constructor paths make sure of that only when
        // items or the arguments were supplied.
        for (int i = 0; i < items.length; i ++) {
            final TextView itemView = new TextView(getContext());
            LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemView.setText(items[i]);
            itemView.setGravity(Gravity.CENTER);
            itemView.setTextSize(16);
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_15);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setTextColor(getContext().getResources().getColor(R.color.color_text_second));
            // The tag stores the item's position, so the click handler reports the index and not
            // the view.
            itemView.setTag(i);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = (int) itemView.getTag();
                    // itemListener is notified before the dialog closes; a restored dialog has
                    // none.
                    if (itemListener != null) {
                        itemListener.onItemSelected(tag);
                    }
                    // The dialog is dismissed before the row is highlighted, and the highlight
                    // only recolours views that are already closing.
                    dismissAllowingStateLoss();
                    highlightItem(tag);
                }
            });
            itemContainer.addView(itemView, lpItem);
            // Dividers are placed only between rows. Three items therefore give five children:
            // item, line, item, line, item.
            if (i < items.length - 1) {
                View lineView = new View(getContext());
                LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(getContext(), 1.0F));
                lineView.setBackgroundColor(getContext().getResources().getColor(R.color.color_F6F6F6));
                itemContainer.addView(lineView, lpLine);
            }
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies a selection preset through setSelectedIndex before the view existed.
        // highlightItem reads itemContainer, so it must not run before onCreateView.
        highlightItem(selectedIndex);
    }

    private void highlightItem(int selectedIndex) {
        if (highlightSelected) {
            LogUtils.e("llItemView.getChildCount(): " + itemContainer.getChildCount());
            int childIndex = 0;
            // childIndex counts TextView children only. With five children, child 2 is item 1,
            // because each divider in between is skipped.
            for (int i = 0; i < itemContainer.getChildCount(); i ++) {
                View child = itemContainer.getChildAt(i);
                if (child instanceof TextView) {
                    if (childIndex == selectedIndex) {
                        ((TextView) child).setTextColor(getResources().getColor(R.color.top_color));
                    } else {
                        ((TextView) child).setTextColor(getResources().getColor(R.color.color_text_second));
                    }
                    childIndex ++;
                }
            }
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Precondition: selectedIndex must be between 0 and items.length - 1. The default value of -1
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getSelectedText() {
        return items[selectedIndex];
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getDialog() exists only once onCreateDialog has run, which is why the window is adjusted
        // here and not in onCreate.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // 宽度充满整个屏幕
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // A back key reports a cancel once, on its release, but returns false, so the
                // dialog still handles the key itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                }
                return false;
            }
        });
        // Outside touches never close the dialog, so only the cancel button, the back key or an
        // item tap end it.
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * DialogFragment.show normally sets these private flags itself. Setting them by reflection
     * keeps dismiss bookkeeping consistent while the commit tolerates a saved state.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        setPrivateField("mDismissed", this, false);
        setPrivateField("mShownByMe", this, true);
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void showAllowingStateLoss(FragmentTransaction transaction, String tag) {
        setPrivateField("mDismissed", this, false);
        setPrivateField("mShownByMe", this, true);
        transaction.add(this, tag);
        // This variant also clears mViewDestroyed on the same class. All three flags must exist
        // under these names in DialogFragment for the reflection to take effect.
        setPrivateField("mViewDestroyed", this, false);
        transaction.commitAllowingStateLoss();
    }

    private void setPrivateField(String field, Object object, Object value) {
        try {
            Field f = DialogFragment.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(object, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setItemSelectListener(ItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public interface ItemSelectListener {
        void onItemSelected(int index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The cancel button closes the dialog first and then notifies cancelListener, the
                // reverse of the order used for an item tap.
                dismissAllowingStateLoss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                break;
        }
    }

    public interface CancelListener {
        void onCancel();
    }
}
