package luo.digitaldashboardgps;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.c;
import com.google.android.gms.common.d;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map screen that centres the camera on the first location fix and lets the user switch the map
 * layer.
 */
public class GoogleMapActivity extends BaseActivity implements c, d,
		LocationListener {

	private GoogleMap map;

	private LocationClient locationClient;

	/**
	 * Shared by every instance of this activity, since it is static.
	 */
	private static final LocationRequest locationRequest = LocationRequest.a()
			.a(5000L).b(16L).a(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * Only the first fix after the activity is created moves the camera. It is not reset on
	 * resume, so later fixes leave the user's panning alone.
	 */
	private boolean firstFix = true;

	private ImageButton layerButton;
	String[] layerNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.googlemap_my_location);

		layerNames = getResources().getStringArray(R.array.layers_array);

		layerButton = (ImageButton) findViewById(R.id.map_layer);
		layerButton.setOnClickListener(new LayerButtonListener(this));

	}

	@Override
	public void onPause() {
		super.onPause();
		if (this.locationClient != null) {
			locationClient.b();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Retried on each resume while the map is still null.
		initMap();
		initLocationClient();
		// The client must exist before this call, so initLocationClient runs first.
		locationClient.a();
	}

	private void initMap() {
		if (map == null) {
			// The map can still be null here; it is only set up once it is available.
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).y();
			if (map != null) {
				map.b(true);
				map.a(true);
				map.b(CameraUpdateFactory.a(16.0f));
			}
		}

	}

	private void initLocationClient() {
		if (this.locationClient == null) {
			// Created once and reused across pause and resume.
			this.locationClient = new LocationClient(
					getApplicationContext(), this, this);
		}
	}

	/**
	 * Shows a toast each time it finds no map, so a missing map warns once per location update
	 * until the first fix lands.
	 */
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
	public void a() {
	}

	@Override
	public void onLocationChanged(Location location) {
		if (firstFix && isMapReady()) {
			LatLng latLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			map.b(CameraUpdateFactory.newLatLng(latLng));
			firstFix = false;
		}

	}

	@Override
	public void a(Bundle connectionHint) {
		// Updates are requested only from this callback, not from onResume.
		this.locationClient.requestLocationUpdates(locationRequest, this);
	}

	@Override
	public void a(ConnectionResult connectionResult) {
	}

	final void setMapLayer(String layerName) {
		if (isMapReady()) {
			// The layer name is compared with localised strings. A name matching none of them only
			// logs and leaves the layer unchanged.
			if (layerName.equals(getString(R.string.normal)))
				map.a(GoogleMap.MAP_TYPE_NORMAL);
			else if (layerName.equals(getString(R.string.hybrid)))
				map.a(GoogleMap.MAP_TYPE_HYBRID);

			else if (layerName.equals(getString(R.string.satellite)))
				map.a(GoogleMap.MAP_TYPE_SATELLITE);

			else if (layerName.equals(getString(R.string.terrain)))
				map.a(GoogleMap.MAP_TYPE_TERRAIN);
			else {
				Log.i("LDA", "Error setting layer with name " + layerName);
			}
		}
	}
}
