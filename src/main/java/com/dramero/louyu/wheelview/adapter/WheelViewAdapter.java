package com.dramero.louyu.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel. cachedView may be null when nothing is cached, and registered
 * observers are told when the data changes.
 */
public interface WheelViewAdapter {
    
	/**
	 * 获取一个滚轮项目信息
	 * @param index 项目定位
	 * @param cachedView 缓存视图，如果有
	 * @param parent 父滚轮
	 * @return 滚轮项目视图
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);
	
	/**
	 * 获取项目
	 * @return 项目
	 */
	public int getItemsCount();
    
    /**
     * 注册一个数据集合观测这个适配器
     * @param observer 数据集合观测
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册的数据集合观测适配器
     * @param observer 数据集合观察者
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
    
    /**
     * 获取空项目
     * @param convertView 空卡视图
     * @param parent 父视图
     * @return 视图
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
}
