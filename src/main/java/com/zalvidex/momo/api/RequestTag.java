package com.zalvidex.momo.api;

/**
 * 请求标记接口
 */
public interface RequestTag {
}
