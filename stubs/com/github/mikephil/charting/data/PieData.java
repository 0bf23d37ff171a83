// Stand-in for MPAndroidChart's PieData: holds the one data set a pie chart draws.
package com.github.mikephil.charting.data;

public class PieData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /** Sum of all entry values; each slice's share is its value over this total. */
    public float getYValueSum() {
        float sum = 0f;
        if (dataSet != null) {
            for (PieEntry entry : dataSet.getValues()) {
                sum += Math.max(0f, entry.getValue());
            }
        }
        return sum;
    }
}
