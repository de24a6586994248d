// Stand-in for android-maps-extensions (com.androidmapsextensions.ClusteringSettings), not served by any registry.
package com.androidmapsextensions;

public class ClusteringSettings {
    public static final double DEFAULT_CLUSTER_SIZE = 180.0;

    private boolean enabled = true;
    private double clusterSize = DEFAULT_CLUSTER_SIZE;
    private boolean addMarkersDynamically;
    private int minMarkersCount = 2;
    private ClusterOptionsProvider clusterOptionsProvider;

    public ClusteringSettings enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ClusteringSettings clusterSize(double clusterSize) {
        this.clusterSize = clusterSize;
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        this.addMarkersDynamically = addMarkersDynamically;
        return this;
    }

    public ClusteringSettings minMarkersCount(int minMarkersCount) {
        this.minMarkersCount = minMarkersCount;
        return this;
    }

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider clusterOptionsProvider) {
        this.clusterOptionsProvider = clusterOptionsProvider;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public double getClusterSize() {
        return clusterSize;
    }

    public boolean isAddMarkersDynamically() {
        return addMarkersDynamically;
    }

    public int getMinMarkersCount() {
        return minMarkersCount;
    }

    public ClusterOptionsProvider getClusterOptionsProvider() {
        return clusterOptionsProvider;
    }
}
