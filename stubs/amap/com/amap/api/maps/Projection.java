// Stand-in for the AMap SDK class Projection (the real SDK cannot be had here; see README).
package com.amap.api.maps;

public class Projection {
}
