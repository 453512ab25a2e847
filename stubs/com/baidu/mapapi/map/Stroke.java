// Stand-in for the Baidu map SDK's outline: colour and width, in the order the project passes them.
package com.baidu.mapapi.map;

public class Stroke {
	public final int color;
	public final int strokeWidth;

	public Stroke(int color, int strokeWidth) {
		this.color = color;
		this.strokeWidth = strokeWidth;
	}
}
