package com.daasuu.epf.bean;

import java.io.Serializable;

/**
 * The file an effect shows; filePath is relative to the effect's tempPath.
 */
public class EffectSource implements Serializable {
    private String fileName;
    private String filePath;

    public String getFileName() {
        return fileName;
    }

    /**
     * tempPath ends in "/", so the full path is tempPath + filePath with no separator added.
     */
    public String getFilePath() {
        return filePath;
    }
}
