/*
 * Callback that DataStore implementations invoke when stored data changes.
 */
package com.zalvidex.momo.data;

/**
 * 数据变化监听器
 */
public interface DataListener {

    void onDataChanged(Object data);
}
