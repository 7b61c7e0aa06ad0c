/*
 * Serializable record of one filter applied over a time span: its FilterType, a start and end, a
 * level and an optional string. The constructor sets the type and span. The level stays 0 and the
 * optional value stays null until their setters are called. Sorting orders instances by level,
 * highest first.
 */
package com.daasuu.epf.bean;

import com.daasuu.epf.filter.FilterType;

import java.io.Serializable;

public class FilterTypeBean implements Serializable, Comparable<FilterTypeBean> {
    /**
     * The fields are package-private, so other classes in this package can read and write them
     * directly without the accessors.
     */
    FilterType sourceId;
    long start;
    long end;
    int level;
    String optionalValue;//可选参数

    public FilterTypeBean(FilterType sourceId, long start, long end) {
        this.sourceId = sourceId;
        this.start = start;
        this.end = end;
    }

    public long getEnd() {
        return end;
    }

    public int getLevel() {
        return level;
    }

    public String getOptionalValue() {
        return optionalValue;
    }

    public FilterType getSourceId() {
        return sourceId;
    }

    public long getStart() {
        return start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOptionalValue(String optionalValue) {
        this.optionalValue = optionalValue;
    }

    public void setSourceId(FilterType sourceId) {
        this.sourceId = sourceId;
    }

    public void setStart(long start) {
        this.start = start;
    }

    @Override
    public int compareTo(FilterTypeBean bean) {
        // Reversed subtraction: when this level is 2 and the other is 5, the result is 5 - 2 = 3,
        // so the level-5 bean sorts ahead.
        return bean.getLevel() - getLevel();
    }
}
