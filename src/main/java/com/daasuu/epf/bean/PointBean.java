/*
 * Serializable group of four floats: WideTimes, LongTimes, WidePoint and LongPoint. They are set
 * together in the constructor. The fields are public as well as having getters and setters, so
 * callers can change them either way.
 */
package com.daasuu.epf.bean;

import java.io.Serializable;

public class PointBean implements Serializable {
    public float getLongPoint() {
        return LongPoint;
    }

    public void setLongPoint(float longPoint) {
        LongPoint = longPoint;
    }

    public float getLongTimes() {
        return LongTimes;
    }

    public void setLongTimes(float longTimes) {
        LongTimes = longTimes;
    }

    public float getWidePoint() {
        return WidePoint;
    }

    public void setWidePoint(float widePoint) {
        WidePoint = widePoint;
    }

    public float getWideTimes() {
        return WideTimes;
    }

    public void setWideTimes(float wideTimes) {
        WideTimes = wideTimes;
    }

    public float WideTimes;
    public float LongTimes;
    public float WidePoint;
    public float LongPoint;

    /**
     * There is no no-argument constructor. The parameter order is wideTimes, longTimes, widePoint,
     * longPoint, which differs from the getter order above.
     */
    public PointBean(float wideTimes, float longTimes, float widePoint, float longPoint) {
        this.WideTimes = wideTimes;
        this.LongTimes = longTimes;
        this.WidePoint = widePoint;
        this.LongPoint = longPoint;
    }
}
