// Stand-in for Google Play services' obfuscated connection-failed listener of the older LocationClient API.
package com.google.android.gms.common;

public interface d {
	void a(ConnectionResult result);
}
