package com.dramero.louyu.wheelview;

/**
 * 滚轮滚动监听接口
 */
public interface OnWheelScrollListener {
    /**
     * 调用作为滚轮滚动开始
     * @param wheel 滚轮视图
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 调用作为滚轮滚动结束
     * @param wheel 滚轮视图
     */
    void onScrollingFinished(WheelView wheel);
}
