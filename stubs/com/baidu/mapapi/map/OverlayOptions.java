// Stand-in for the Baidu map SDK's base of overlay descriptions; the map makes the overlay from it.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay create();
}
