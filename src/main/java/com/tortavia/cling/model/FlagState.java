package com.tortavia.cling.model;

/**
 * 标志位状态数据模型
 */
public class FlagState {
    /**
     * true：有效
     * false：无效
     */
    public boolean enabled = false;

    /**
     * 标识，可用于确定是哪个标志位
     */
    public String label;
}
