package com.daasuu.epf.bean;

/**
 * The template API's reply: a code of 0 is success, and data holds the template.
 */
public class TemplateParam {
    /**
     * An int left unset stays 0, which reads as success.
     */
    private int code;
    private TemplateBean data;

    public int getCode() {
        return code;
    }

    public TemplateBean getData() {
        return data;
    }
}
