/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): the description text of a chart;
 * the app sets none.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
