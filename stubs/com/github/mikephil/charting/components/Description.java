// Stand-in for MPAndroidChart's Description: the text a chart draws in its corner (none when null).
package com.github.mikephil.charting.components;

public class Description {

    /**
     * Empty here, so nothing is drawn; MPAndroidChart's Description starts as "Description Label".
     */
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
