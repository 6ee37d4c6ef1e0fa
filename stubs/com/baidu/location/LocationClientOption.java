/*
 * Stand-in for the Baidu location SDK (a location device and cloud service): the options of a
 * location client, kept as set.
 */
package com.baidu.location;

/**
 * Options here are only stored and have no getters, so they change nothing, unlike the Baidu SDK,
 * whose client locates according to them.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    private LocationMode locationMode;
    private boolean needAddress;
    private String coorType;
    private int scanSpan;
    private boolean openGps;
    private boolean locationNotify;
    private boolean ignoreKillProcess = true;
    private boolean ignoreCacheException = true;
    private long wifiCacheTimeOut;
    private boolean enableSimulateGps;

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        this.ignoreCacheException = ignoreCacheException;
    }

    public void setWifiCacheTimeOut(int wifiCacheTimeOut) {
        this.wifiCacheTimeOut = wifiCacheTimeOut;
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
        this.enableSimulateGps = enableSimulateGps;
    }
}
