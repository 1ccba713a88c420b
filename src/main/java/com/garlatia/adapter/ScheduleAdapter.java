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
        // f() + 1 is added as int before the string join, so f() of 0 shows "1". Each ena_ flag is
        // tested twice: against -1 in the b calls and against 1 in the d calls. A value such as 0
        // passes the first test and fails the second.
        helper.a(R.id.tv_plan, helper.f() + 1 + "")
                .a(R.id.tv_time, TimeFormatter.format(item.getStart_time()) + "-" + TimeFormatter.format(item.getEnd_time()))
                //参数为-1时不显示该项
                .b(R.id.cb_general, item.getEna_general() != -1)
                .b(R.id.cb_alarm, item.getEna_inputalarm() != -1)
                .b(R.id.cb_motion, item.getEna_motion() != -1)
                .b(R.id.cb_analy, item.getEna_analyalarm() != -1)
                .d(R.id.cb_general, item.getEna_general() == 1)//参数等于1使用常规录像
                .d(R.id.cb_alarm, item.getEna_inputalarm() == 1)//参数等于1使用输入告警录像
                .d(R.id.cb_motion, item.getEna_motion() == 1)//参数等于1使用移动侦测录像
                .d(R.id.cb_analy, item.getEna_analyalarm() == 1)//参数等于1使用智能分析录像
                .d(R.id.cb_general)
                .d(R.id.cb_alarm)
                .d(R.id.cb_motion)
                .d(R.id.cb_analy)
                .d(R.id.ll_time);


    }
}
