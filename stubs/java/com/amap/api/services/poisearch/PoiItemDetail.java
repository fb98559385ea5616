// Stand-in for the AMap search SDK's POI detail (com.amap.api.services.poisearch.PoiItemDetail); no detail search is made.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
