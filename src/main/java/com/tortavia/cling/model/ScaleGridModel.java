package com.tortavia.cling.model;

/**
 * Plain holder of grid stretch settings. Nothing here validates the values.
 */
public class ScaleGridModel {

    public int cellIndex; // 索引
    public float scaleX; // X轴拉伸比
    public float scaleY; // Y轴拉伸比
    public int cellCount; // 格子数量
}
