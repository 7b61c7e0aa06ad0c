/*
 * Serializable record for a template: name, numeric id, an ep URL, short code, duration, like and
 * share counts, a Preview, a resolution string and a list of VideoBean entries. Apart from the id,
 * each accessor stores or returns its field as given. The id is stored as an int but read back as
 * a String. A static helper counts the digit characters in a string and returns the count as text.
 */
package com.daasuu.epf.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateBean implements Serializable {
    private String name;
    private int id;
    private String epUrl;
    private String shortCode;
    private long duration;
    /**
     * Both counters start at 0 explicitly and are read through getLikeRecord and getShareRecord.
     */
    private int like = 0;
    private int share = 0;
    private Preview preview;
    private String virkerResolution;
    private ArrayList<VideoBean> fastHolder;

    public static String countDigits(String str) {
        // A null reference, the empty string and the literal text "null" all return "0" before any
        // matching is done.
        if (str == null || str == "" || str.equals("") || str.equals("null")) {
            return "0";
        } else {
            // Each match of \d is one ASCII digit 0-9. For example, "a1b22" finds three matches
            // and returns "3".
            Pattern pattern = Pattern.compile("\\d");
            Matcher matcher = pattern.matcher(str);
            int count = 0;
            while (matcher.find()) {
                count++;
            }
            return String.valueOf(count);
        }
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getEpUrl() {
        return epUrl;
    }

    public void setEpUrl(String epUrl) {
        this.epUrl = epUrl;
    }

    /**
     * Converts the stored int on every call, so an id that was never set reads back as "0".
     */
    public String getId() {
        return String.valueOf(id);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLikeRecord() {
        return like;
    }

    public void setLikeRecord(int like) {
        this.like = like;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Preview getPreview() {
        return preview;
    }

    public void setPreview(Preview preview) {
        this.preview = preview;
    }

    public int getShareRecord() {
        return share;
    }

    public void setShareRecord(int share) {
        this.share = share;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getVirkerResolution() {
        return virkerResolution;
    }

    public void setVirkerResolution(String virkerResolution) {
        this.virkerResolution = virkerResolution;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this bean's list too.
     */
    public ArrayList<VideoBean> getFastHolder() {
        return fastHolder;
    }

    public void setFastHolder(ArrayList<VideoBean> fastHolder) {
        this.fastHolder = fastHolder;
    }
}
