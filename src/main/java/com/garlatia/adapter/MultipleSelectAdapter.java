/*
 * Binds each MultipleSelectBean into a row of the given layout through BaseQuickAdapter, showing
 * its text and a checkbox whose state is set from isCheck on every bind.
 */
package com.garlatia.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eyeview.R;
import com.garlatia.entity.MultipleSelectBean;

public class MultipleSelectAdapter extends BaseQuickAdapter<MultipleSelectBean, BaseViewHolder> {
	public MultipleSelectAdapter(
			int layoutResId) {
		super(layoutResId);
	}

	@Override
	protected void convert(BaseViewHolder helper, MultipleSelectBean item) {
		helper.setText(R.id.textView, item.getText())
				.addOnClickListener(R.id.checkBox)
				.setChecked(R.id.checkBox,item.isCheck());

	}
}
