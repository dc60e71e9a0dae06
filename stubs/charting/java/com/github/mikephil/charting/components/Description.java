/*
 * Stand-in for com.github.mikephil.charting.components.Description of the MPAndroidChart library (not served by
 * any registry here): the chart's description text (drawn at the bottom right when enabled and not empty).
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
