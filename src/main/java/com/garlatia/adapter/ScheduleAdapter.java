package com.garlatia.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eyeview.R;
import com.garlatia.entity.json.VideoPlanInfo;
import com.garlatia.utils.TimeFormatter;

public class ScheduleAdapter extends BaseQuickAdapter<VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean, BaseViewHolder> {

    public ScheduleAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean item) {
        // getLayoutPosition() + 1 is added as int before the string join, so position 0 shows "1". Each ena_ flag is
        // tested twice: against -1 in the setGone calls and against 1 in the setChecked calls. A value such as 0
        // passes the first test and fails the second.
        helper.setText(R.id.tv_plan, helper.getLayoutPosition() + 1 + "")
                .setText(R.id.tv_time, TimeFormatter.format(item.getStart_time()) + "-" + TimeFormatter.format(item.getEnd_time()))
                //参数为-1时不显示该项
                .setGone(R.id.cb_general, item.getEna_general() != -1)
                .setGone(R.id.cb_alarm, item.getEna_inputalarm() != -1)
                .setGone(R.id.cb_motion, item.getEna_motion() != -1)
                .setGone(R.id.cb_analy, item.getEna_analyalarm() != -1)
                .setChecked(R.id.cb_general, item.getEna_general() == 1)//参数等于1使用常规录像
                .setChecked(R.id.cb_alarm, item.getEna_inputalarm() == 1)//参数等于1使用输入告警录像
                .setChecked(R.id.cb_motion, item.getEna_motion() == 1)//参数等于1使用移动侦测录像
                .setChecked(R.id.cb_analy, item.getEna_analyalarm() == 1)//参数等于1使用智能分析录像
                .addOnClickListener(R.id.cb_general)
                .addOnClickListener(R.id.cb_alarm)
                .addOnClickListener(R.id.cb_motion)
                .addOnClickListener(R.id.cb_analy)
                .addOnClickListener(R.id.ll_time);


    }
}
