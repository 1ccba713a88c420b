/*
 * Draws one day as a vertical timeline, with 12 white rules and four colour lanes side by side.
 * Each schedule's start and end, in seconds since midnight, map to y positions in proportion to
 * the view height. Each flag equal to 1 fills that schedule's span in its own quarter of the
 * width: general, then motion, input alarm and analysis alarm from left to right. setSchedules
 * stores the list and asks for a redraw, and onDraw reads it again each time.
 */
package com.garlatia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.eyeview.R;
import com.garlatia.entity.json.VideoPlanInfo;
import com.garlatia.utils.DimenUtils;

import java.util.List;

public class VideoPlanTimeView extends View {

    /**
     * These are cached by onSizeChanged, so they stay 0 and nothing is visible until the view has
     * been laid out.
     */
    private float width;
    private float height;

    /**
     * Twelve segments over 24 hours means each band between rules spans two hours.
     */
    private int segments = 12;

    private float density;
    private Paint paint;
    private RectF rect;

    private List<VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean> schedules;

    /**
     * These fields hold colour resource ids, not colour values. getColor resolves them each time a
     * lane is drawn.
     */
    private int generalColor = R.color.green;
    private int motionColor = R.color.orange;
    private int inputAlarmColor = R.color.red;
    private int analyAlarmColor = R.color.purple;

    /**
     * 86,400 seconds, the denominator for mapping a time of day onto the height.
     */
    private int secondsPerDay = 60*60*24;

    public VideoPlanTimeView(Context context) {
        super(context);
        initPaint();
    }

    public VideoPlanTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VideoPlanTimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // Pixel size of 1 dp, used as the stroke width of the rules.
        density = DimenUtils.dp2px(getContext(), 1.0F);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        rect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(0, 0);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStrokeWidth(density);
        // Rules go at i × height / 12 for i from 0 to 11. The top edge gets a line and the bottom
        // edge does not. A 1,200 px height puts a line every 100 px.
        float segheight = height / segments;
        for (int i = 0; i < segments; i++) {
            float h = segheight * i;
            canvas.drawLine(0, h, width, h, paint);
        }
        if (schedules != null) {
            // One exception aborts the rest of the loop, so the schedules after the failing one
            // are not drawn in that pass.
            try {
                for (VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean schedule : schedules) {
                    if (schedule.getEna_general() == 1) {
                        drawGeneral(schedule.getStart_time(), schedule.getEnd_time(), canvas);
                    }
                    if (schedule.getEna_motion() == 1) {
                        drawMotion(schedule.getStart_time(), schedule.getEnd_time(), canvas);
                    }
                    if (schedule.getEna_inputalarm() == 1) {
                        drawInputAlarm(schedule.getStart_time(), schedule.getEnd_time(), canvas);
                    }
                    if (schedule.getEna_analyalarm() == 1) {
                        drawAnalyAlarm(schedule.getStart_time(), schedule.getEnd_time(), canvas);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void drawAnalyAlarm(int start_time, int end_time, Canvas canvas) {
        paint.setColor(getResources().getColor(analyAlarmColor));
        // The float cast keeps the fraction. A start_time of 21,600 (6 h) with a 1,200 px height
        // gives y = 0.25 × 1200 = 300.
        float start = (float) start_time / secondsPerDay * height;
        float end = (float) end_time / secondsPerDay * height;
        // The analysis-alarm lane is the rightmost quarter, from 3/4 of the width to the right
        // edge.
        rect.set(width * 3 / 4, start, width, end);
        canvas.drawRect(rect, paint);
    }

    private void drawInputAlarm(int start_time, int end_time, Canvas canvas) {
        paint.setColor(getResources().getColor(inputAlarmColor));
        float start = (float) start_time / secondsPerDay * height;
        float end = (float) end_time / secondsPerDay * height;
        // The input-alarm lane spans from half to three quarters of the width.
        rect.set(width / 2, start, width * 3 / 4, end);
        canvas.drawRect(rect, paint);
    }

    private void drawMotion(int start_time, int end_time, Canvas canvas) {
        paint.setColor(getResources().getColor(motionColor));
        float start = (float) start_time / secondsPerDay * height;
        float end = (float) end_time / secondsPerDay * height;
        // The motion lane is the second quarter, from width/4 to width/2.
        rect.set(width / 4, start, width / 2, end);
        canvas.drawRect(rect, paint);
    }

    private void drawGeneral(int start_time, int end_time, Canvas canvas) {
        paint.setColor(getResources().getColor(generalColor));
        float start = (float) start_time / secondsPerDay * height;
        float end = (float) end_time / secondsPerDay * height;
        // The general lane is the leftmost quarter. A 0 to 43,200 schedule on a 1,200 px view
        // fills y 0 to 600 there.
        rect.set(0, start, width / 4, end);
        canvas.drawRect(rect, paint);
    }

    public void setSchedules(List<VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean> schedules) {
        // The list is stored as passed. Changes made to it later appear only on the next redraw.
        this.schedules = schedules;
        invalidate();
    }
}
