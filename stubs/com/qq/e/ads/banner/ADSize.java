// Stand-in for the Tencent ads SDK's banner sizes.
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}
