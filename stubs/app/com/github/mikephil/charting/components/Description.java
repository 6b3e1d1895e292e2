package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (a chart renderer, not served here): it keeps what it is given and draws nothing.
 */
public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }
}
