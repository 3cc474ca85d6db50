// Stand-in for the Baidu map SDK's MapPoi: a place tapped on the rendered map. With no renderer and
// no map data, none is ever made; it only types the click listener's callback.
package com.baidu.mapapi.map;

public class MapPoi {
    MapPoi() {
    }
}
