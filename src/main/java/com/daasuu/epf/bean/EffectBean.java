/*
 * Mutable, Serializable holder for one effect entry. It stores timing (start, end, duration), an
 * effect code, font and source objects, opacity, two int arrays with an image count, a temp path,
 * a watermark flag, a stacking value, a PointBean, a position string, a Lottie JSON string and a
 * gif time. Every property has a plain getter and setter that stores the value as given, with no
 * checks. Instances order by zIndex alone, so sorting a list of them puts lower zIndex values
 * first.
 */
package com.daasuu.epf.bean;

import java.io.Serializable;

public class EffectBean implements Serializable, Comparable<EffectBean> {
    private String type;
    private long start;//开始时间
    private long end;
    private long duration;
    private int effect;//效果
    private EffectFont font;
    private EffectSource source;
    private int opacity;
    /**
     * The setter keeps the caller's array reference and does not copy it, so later changes to that
     * array show through this bean.
     */
    private int[] effectGifList;
    private int effectImageNum;
    /**
     * Stored by reference like effectGifList, with no check that the two arrays have matching
     * lengths.
     */
    private int[] effectGifTime;
    private String tempPath;
    /**
     * Stays false until setOpenWatermark is called.
     */
    private boolean openWatermark = false;
    /**
     * The only field compareTo reads; every other field is ignored when ordering.
     */
    private int zIndex;
    private PointBean pointBean;
    private String position;
    /**
     * Kept as raw text; nothing here parses or validates it.
     */
    private String lottieJsonObject;
    private long gifAddTime;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public int[] getEffectGifList() {
        return effectGifList;
    }

    public void setEffectGifList(int[] effectGifList) {
        this.effectGifList = effectGifList;
    }

    public int[] getEffectGifTime() {
        return effectGifTime;
    }

    public void setEffectGifTime(int[] effectGifTime) {
        this.effectGifTime = effectGifTime;
    }

    public int getEffectImageNum() {
        return effectImageNum;
    }

    public void setEffectImageNum(int effectImageNum) {
        this.effectImageNum = effectImageNum;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public EffectFont getFont() {
        return font;
    }

    public void setFont(EffectFont font) {
        this.font = font;
    }

    public String getLottieJsonObject() {
        return lottieJsonObject;
    }

    public void setLottieJsonObject(String lottieJsonObject) {
        this.lottieJsonObject = lottieJsonObject;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public boolean isOpenWatermark() {
        return openWatermark;
    }

    public void setOpenWatermark(boolean openWatermark) {
        this.openWatermark = openWatermark;
    }

    public PointBean getPointBean() {
        return pointBean;
    }

    public void setPointBean(PointBean pointBean) {
        this.pointBean = pointBean;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public EffectSource getSource() {
        return source;
    }

    public void setSource(EffectSource source) {
        this.source = source;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getzIndex() {
        return zIndex;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public long getGifAddTime() {
        return gifAddTime;
    }

    public void setGifAddTime(long gifAddTime) {
        this.gifAddTime = gifAddTime;
    }

    @Override
    public int compareTo(EffectBean bean) {
        // Ascending by zIndex. For example, 3 against 5 gives -2, so the bean with zIndex 3 sorts
        // first. Equal values give 0 even when other fields differ.
        return getzIndex() - bean.getzIndex();
    }
}
