// Stand-in for the Baidu Map SDK PoiResult: only named as a parameter type.
package com.baidu.mapapi.search.poi;

public class PoiResult {
}
