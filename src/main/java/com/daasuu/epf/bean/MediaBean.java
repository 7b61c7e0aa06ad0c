package com.daasuu.epf.bean;

import android.net.Uri;

/**
 * A named media item that keeps both a Uri and a string path.
 */
public class MediaBean {
     private String name;
     private Uri path;
     private String paths;//路径

    public MediaBean(String name,Uri path,String paths) {
        this.name=name;
        this.path=path;
        this.paths=paths;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getPath() {
        return path;
    }

    public void setPath(Uri path) {
        this.path = path;
    }

    public String getPaths() {
        return paths;
    }

    public void setPaths(String paths) {
        this.paths = paths;
    }
}
