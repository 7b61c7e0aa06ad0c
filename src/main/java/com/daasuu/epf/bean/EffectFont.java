/*
 * Mutable, Serializable text-style record holding text, a color string, an int size, a weight
 * string, an editable flag and an alignment. The four constants hold the alignment strings this
 * class defines, but setAlign stores whatever string it is given without checking it against them.
 */
package com.daasuu.epf.bean;

import java.io.Serializable;

public class EffectFont implements Serializable {
    private String text;
    private String color;
    private int size;
    private String weight;
    private boolean editable;
    /**
     * Initialised from LEFT, which is declared below. That order works because static constants
     * are set before any instance field.
     */
    private String align = LEFT;

    public static final String LEFT = "left";
    public static final String CENTER = "center";
    public static final String RIGHT = "right";
    public static final String JUSTIFY = "justify";

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
