// Stand-in for the Baidu Map SDK PoiDetailResult: only named as a parameter type.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
