/*
 * Draws one dot per page, centred in a row across the view, and lights the current page's dot.
 * Each setter redraws the view, and the dot size comes from the view's height.
 */
package com.garlatia.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots under the live panes: one dot per page, the current one lit.
 */
public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int totalPage;
    private int currentPage;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: height 20 gives radius 5 and step 20; width 200 with 3 pages gives x = (200 -
        // 40) / 2 = 80, so the dots sit at 80, 100 and 120.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (totalPage - 1)) / 2;
        // With zero pages nothing is drawn; a currentPage outside 0..totalPage-1 leaves every dot
        // grey.
        for (int i = 0; i < totalPage; i++) {
            paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
