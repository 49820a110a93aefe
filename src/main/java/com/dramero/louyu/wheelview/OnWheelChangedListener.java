package com.dramero.louyu.wheelview;

/**
 * 该监听器处理滚动完成后的结果
 */
public interface OnWheelChangedListener {
    /**
     * 调用的滚轮改变结束滚动
     * @param wheel 滚轮视图.
     * @param oldValue 最后选择值
     * @param newValue 当前项目号
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
