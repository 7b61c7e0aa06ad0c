/*
 * Mutable holder that pairs a display name with an Android Uri and a file path string. All three
 * are set in the constructor and can be replaced through setters. Unlike most classes in this
 * package, it does not implement Serializable.
 */
package com.daasuu.epf.bean;

import android.net.Uri;

public class MediaBean {
     private String name;
     private Uri uri;
     private String filePath;//路径

    /**
     * No argument is checked, so a null name, uri or path is stored as given.
     */
    public MediaBean(String name,Uri uri,String filePath) {
        this.name=name;
        this.uri=uri;
        this.filePath=filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
