package com.dramero.louyu.wheelview;

/**
 * 滚轮点击监听器
 */
public interface OnWheelClickedListener {
    /**
     * 调用在点击时被调用
     * @param wheel 滚轮
     * @param itemIndex 点击的项目索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
