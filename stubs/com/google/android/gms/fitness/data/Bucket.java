// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no registry serves
// to this build: only the members the app calls. Fit is a host: HistoryClient keeps the data points
// inserted for each signed-in account and answers reads from what it holds; signed out, a read fails.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class Bucket {
    private final List<DataSet> dataSets = new ArrayList<>();

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
