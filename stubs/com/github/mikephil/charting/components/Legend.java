/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): the legend (a color box and the
 * label of each data set) under the chart.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
