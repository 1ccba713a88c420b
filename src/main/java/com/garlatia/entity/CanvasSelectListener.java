/*
 * Callback that reports the selected canvas area and the focused window as ints.
 */
package com.garlatia.entity;

public interface CanvasSelectListener {
    /*当画布区域被选中时返回当前选中区域和当前窗口内*/
    void onCanvasSelect(int rect, int focus);
}
