// Stand-in for MPAndroidChart's chart description label (the project only clears it).
package com.github.mikephil.charting.components;

public class Description {
}
