// Stand-in for the AMap SDK class GeocodeResult (the real SDK cannot be had here; see README).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
