/*
 * Stand-in for the Baidu location SDK (a location device and cloud service): the listener that
 * receives location results.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
