/*
 * Serializable record of one video entry: ints h and w, a Lottie width, height and path, strings p
 * and replaceable, and an index. Each field has a plain getter and setter with no checks. Ints
 * default to 0 and strings to null. TemplateBean keeps these entries in its fastHolder list.
 */
package com.daasuu.epf.bean;

import java.io.Serializable;

public class VideoBean implements Serializable {
    private int h;
    private int w;
    private int lottieHeight;
    private String lottiePath;
    private String p;
    private String replaceable;
    /**
     * Stored as given; nothing here checks it for uniqueness or range.
     */
    private int index;
    private int lottieWidth;

    public int getH() {
        return h;
    }

    public int getIndex() {
        return index;
    }

    public int getLottieHeight() {
        return lottieHeight;
    }

    public String getLottiePath() {
        return lottiePath;
    }

    public int getLottieWidth() {
        return lottieWidth;
    }

    public String getP() {
        return p;
    }

    public String getReplaceable() {
        return replaceable;
    }

    public int getW() {
        return w;
    }

    /**
     * Like every setter here, it accepts any value, including negatives or null strings.
     */
    public void setH(int h) {
        this.h = h;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLottieHeight(int lottieHeight) {
        this.lottieHeight = lottieHeight;
    }

    public void setLottiePath(String lottiePath) {
        this.lottiePath = lottiePath;
    }

    public void setLottieWidth(int lottieWidth) {
        this.lottieWidth = lottieWidth;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setReplaceable(String replaceable) {
        this.replaceable = replaceable;
    }

    public void setW(int w) {
        this.w = w;
    }
}
