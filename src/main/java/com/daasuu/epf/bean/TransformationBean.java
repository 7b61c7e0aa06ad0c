/*
 * Serializable record of an image path, start and end point strings, and start and end times as
 * longs. Every field is set only through setters, and each starts as null or 0.
 */
package com.daasuu.epf.bean;

import java.io.Serializable;

public class TransformationBean implements Serializable {
    /**
     * The fields are package-private, so classes in this package can also read and write them
     * directly.
     */
    String imagePath;
    String startPoint;
    String endPoint;
    /**
     * Nothing here checks that endTime is not before startTime.
     */
    long startTime, endTime;

    public String getEndPoint() {
        return endPoint;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
