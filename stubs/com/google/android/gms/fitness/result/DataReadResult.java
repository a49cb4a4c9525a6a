// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no registry serves
// to this build. Google Fit is a remote fitness service that is not rebuilt here: this file holds
// only the members the app calls, and the stand-in never connects, so a read reports that the
// Fit API is not available (the signed-out path).
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import java.util.ArrayList;
import java.util.List;

public class DataReadResult {
    private final List<Bucket> buckets = new ArrayList<>();
    private final List<DataSet> dataSets = new ArrayList<>();

    public List<Bucket> getBuckets() {
        return buckets;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
