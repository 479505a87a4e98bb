// Stand-in for the AMap SDK class Projection (the real SDK cannot be had here: PROJECT.md §2).
package com.amap.api.maps;

public class Projection {
}
