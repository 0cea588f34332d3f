// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The x labels of a bar chart and the data sets drawn over them.
 */
public class BarData {

    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
