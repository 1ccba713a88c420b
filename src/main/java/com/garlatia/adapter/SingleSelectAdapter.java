package com.garlatia.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eyeview.R;
import com.garlatia.entity.SingleSelectBean;

/**
 * The row layout comes from layoutResId. Each bean's getText() is bound against R.id.textView; a
 * row tap is the choice.
 */
public class SingleSelectAdapter extends BaseQuickAdapter<SingleSelectBean, BaseViewHolder> {
    public SingleSelectAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SingleSelectBean item) {
        helper.setText(R.id.textView, item.getText());
    }
}
