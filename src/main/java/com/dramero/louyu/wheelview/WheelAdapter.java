package com.dramero.louyu.wheelview;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
    
    /** 滚轮中的项目数 */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * 
     * @param index the item index
     * @return 滚轮项目文本或空
     */
    public String getItem(int index);
    
    /** 滚轮项目的最大长度 */
    public int getMaximumLength();
}
