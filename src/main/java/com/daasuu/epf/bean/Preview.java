/*
 * Serializable holder for a preview's image, video and dynamic strings, plus a coverType code that
 * decides which string getDynamic returns.
 */
package com.daasuu.epf.bean;

import java.io.Serializable;

public class Preview  implements Serializable {
    private String image;
    private String video;
    private String dynamic;
    private int coverType;

    public int getCoverType() {
        return coverType;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public void setDynamic(String dynamic) {
        this.dynamic = dynamic;
    }

    /**
     * Returns dynamic only when coverType is 2 and dynamic is non-null. For example, coverType 2
     * with a null dynamic yields image, and any other coverType yields image even when dynamic is
     * set.
     */
    public String getDynamic() {
        if (coverType == 2) {
            return dynamic == null ? image : dynamic;
        } else
            return image;

    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
