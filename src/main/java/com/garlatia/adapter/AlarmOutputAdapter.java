/*
 * Binds the device's alarm output channels to rows through BaseQuickAdapter. BaseQuickAdapter
 * calls convert once per item, with a holder for the row layout given to the constructor.
 */
package com.garlatia.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eyeview.R;
import com.garlatia.entity.json.AlarmOutput;

/**
 * One row per alarm output of the device: its number (channel + 1) and its state (close, auto,
 * open).
 */
public class AlarmOutputAdapter extends BaseQuickAdapter<AlarmOutput.ValueBean.ChannelsBean, BaseViewHolder> {
    /**
     * Indexed by the enable code: 0 is close, 1 is auto and 2 is open.
     */
    private static final int[] ENABLE_TEXTS = {R.string.live_output_close, R.string.live_output_auto,
            R.string.live_output_open};

    public AlarmOutputAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, AlarmOutput.ValueBean.ChannelsBean item) {
        // Channels are 0-based but shown from 1, so channel 0 reads "1".
        helper.setText(R.id.tv_output, String.valueOf(item.getChannel() + 1));
        int enable = item.getEnable();
        // An out-of-range code such as -1 or 3 shows an empty text instead of throwing.
        helper.setText(R.id.tv_enable, enable >= 0 && enable < ENABLE_TEXTS.length
                ? helper.itemView.getContext().getString(ENABLE_TEXTS[enable]) : "");
    }
}
