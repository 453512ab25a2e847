/*
 * Shows a Google map that centers on the device's first location fix and lets the user switch map
 * layers. onResume fetches the map from the fragment, builds one LocationClient and connects it.
 * onConnected then requests updates with the shared request, and onLocationChanged moves the
 * camera once. onPause disconnects the same client, so each resume reconnects it and updates start
 * again through onConnected.
 */
package luo.digitaldashboardgps;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMapActivity extends BaseActivity implements ConnectionCallbacks, OnConnectionFailedListener,
		LocationListener {

	private GoogleMap map;

	private LocationClient locationClient;

	/**
	 * Shared by every instance: updates every 5000 ms, accepting faster ones down to 16 ms, at
	 * high accuracy.
	 */
	private static final LocationRequest locationRequest = LocationRequest.create()
			.setInterval(5000L).setFastestInterval(16L).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * Cleared after the camera first centers and never set again, so later fixes and later resumes
	 * of this instance leave the camera where the user moved it.
	 */
	private boolean firstFix = true;

	private ImageButton layerButton;
	String[] layerNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.googlemap_my_location);

		layerNames = getResources().getStringArray(R.array.layers_array);

		layerButton = findViewById(R.id.map_layer);
		layerButton.setOnClickListener(new LayerButtonListener(this));

	}

	@Override
	public void onPause() {
		super.onPause();
		if (this.locationClient != null) {
			locationClient.disconnect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		initMap();
		initLocationClient();
		// Updates cannot be requested until the client is connected, so the request waits for
		// onConnected.
		locationClient.connect();
	}

	private void initMap() {
		// The map is fetched only while null; getMap can return null before the fragment is ready,
		// and the next resume tries again.
		if (map == null) {
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (map != null) {
				map.b(true);
				map.a(true);
				// Sets only the zoom level; the first fix later supplies the center.
				map.animateCamera(CameraUpdateFactory.zoomTo(16.0f));
			}
		}

	}

	private void initLocationClient() {
		if (this.locationClient == null) {
			this.locationClient = new LocationClient(
					getApplicationContext(), this, this);
		}
	}

	private boolean isMapReady() {
		boolean ready = true;
		if (map == null) {
			ready = false;
			Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT)
					.show();
		}

		return ready;
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onLocationChanged(Location location) {
		// If the map is still null at the first fix, firstFix stays true, so each later fix
		// retries and shows the toast again.
		if (firstFix && isMapReady()) {
			LatLng latLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
			firstFix = false;
		}

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		this.locationClient.requestLocationUpdates(locationRequest, this);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	final void setMapLayer(String layerName) {
		if (isMapReady()) {
			// Names are compared with the localized resource strings, so the caller must pass the
			// display text; an unmatched name only logs and leaves the map type unchanged.
			if (layerName.equals(getString(R.string.normal)))
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			else if (layerName.equals(getString(R.string.hybrid)))
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

			else if (layerName.equals(getString(R.string.satellite)))
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

			else if (layerName.equals(getString(R.string.terrain)))
				map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			else {
				Log.i("LDA", "Error setting layer with name " + layerName);
			}
		}
	}
}
