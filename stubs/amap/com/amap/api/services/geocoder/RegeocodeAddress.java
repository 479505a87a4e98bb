// Stand-in for the AMap SDK class RegeocodeAddress (the real SDK cannot be had here; see README).
package com.amap.api.services.geocoder;

import android.location.Address;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String district;
    private final List<RegeocodeRoad> roads = new ArrayList<RegeocodeRoad>();

    public RegeocodeAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            sb.append(address.getAddressLine(i));
        }
        formatAddress = sb.toString();
        district = address.getSubLocality() != null ? address.getSubLocality() : address.getLocality();
        // Gives at most one road, the address's own street, where the SDK lists roads near the
        // point.
        if (address.getThoroughfare() != null) {
            roads.add(new RegeocodeRoad(address.getThoroughfare()));
        }
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getDistrict() {
        return district;
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }
}
