package com.telnozo.starfactory.location;

/**
 * Gets the place the phone is at.
 */
public interface IGetLocationCompletedListener {

    void onLocationCompleted(double lat, double lng, String addr, String province, String city, String district);
}
