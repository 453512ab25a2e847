// Stand-in for Google Play services' obfuscated connection callbacks of the older LocationClient API.
package com.google.android.gms.common;

import android.os.Bundle;

public interface c {
	void a(Bundle connectionHint);

	void a();
}
