/*
 * Shows a Google map that tracks the device's fused location and a parked car's position. onCreate
 * checks Play services, builds the location client and map, wires the buttons and registers a
 * parking broadcast receiver. onStart and onStop connect and disconnect the client, whose
 * onConnected starts location updates that feed updateLocationMarkers. Parking broadcasts,
 * requested by startParkingService when the map is ready or the car button is pressed, place a car
 * marker and circle. The shared followMyLocation flag decides whether each fix recenters the
 * camera, and the Tapjoy currency balance decides ad visibility on each resume.
 */
package luo.digitaldashboardgps;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.Tapjoy;

import luo.parking.ParkingReceiver;
import luo.customview.MapContainerLayout;

public class GoogleMapFindMyCarActivity extends
		BaseActivity2 implements 
		GoogleApiClient.ConnectionCallbacks, 
		GoogleApiClient.OnConnectionFailedListener, 
		LocationListener,
		GoogleMap.OnMarkerClickListener,
		OnMapReadyCallback,
		TJGetCurrencyBalanceListener {

	
	private MapContainerLayout mapContainer;
	private GoogleMap map;
	private GoogleApiClient googleApiClient;
	private ImageView mapLayerButton;
	private ImageView myLocationButton;
	private ImageView findMyCarButton;
	private String[] layerNames;
	private LinearLayout mapButtonContainer;
	private Resources resources;
	private LinearLayout adContainer;
	private AdView adView;
	private int pointTotal;
	
	private LatLng myLocation = null;
	private LatLng lastLocation = null;
	/**
	 * When true, each drawn location fix animates the camera to zoom 18 on it; parking updates,
	 * map touches and a car-marker click clear it, while the my-location button or a my-location
	 * marker click set it.
	 */
	private boolean followMyLocation = true;
	private Marker myLocationMarker = null;
	private Marker carMarker = null;
	private Circle locationCircle = null;
	private Circle parkingCircle = null;
	/**
	 * Radius in meters of the accuracy circle, replaced by each fix's getAccuracy before drawing.
	 */
	private float accuracy = 10000f;
	/**
	 * Stays SUCCESS unless onCreate finds Play services unavailable; then setup stops early and
	 * the client, views, receiver and ad stay null, which is why lifecycle methods check this
	 * value or null first.
	 */
	private int playServicesStatus = ConnectionResult.SUCCESS;
	/**
	 * Prevents duplicate requests or removals of fused updates; only startLocationUpdates sets it
	 * and only stopLocationUpdates clears it.
	 */
	private boolean locationUpdatesRequested = false;
	private ParkingReceiver parkingReceiver = null;
	private LocationRequest locationRequest = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        resources = getResources();
        
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        playServicesStatus = apiAvailability.isGooglePlayServicesAvailable(this);
        // On failure the error dialog is shown and the rest of setup is skipped, so this activity
        // instance has no map, receiver or ad.
        if (playServicesStatus != ConnectionResult.SUCCESS) {
        // If Google Play services is not available
        	Dialog dialog = apiAvailability.getErrorDialog(this, playServicesStatus, 0);
        	dialog.show();
        	return;
        }
        // High-accuracy fixes once per second, as both target and fastest rate; reused every time
        // the client connects.
        locationRequest = LocationRequest.create().setInterval(1000L).setFastestInterval(1000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        
        // Only built here; onStart connects it and the onConnected callback starts location
        // updates.
        googleApiClient = new GoogleApiClient.Builder(this)
        	.addConnectionCallbacks(this)
        	.addOnConnectionFailedListener(this)
        	.addApi(LocationServices.API)
        	.build();

        setContentView(R.layout.activity_googlemap_find_my_car);
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        // map stays null until onMapReady assigns it.
        mapFragment.getMapAsync(this);
        
        mapContainer = findViewById(R.id.map_container);
        // Any touch on the container stops camera following, see UpdateMapAfterUserInterection.
        mapContainer.setUpdateMapAfterUserInterectionListener(new UpdateMapAfterUserInterection());
        
        layerNames = getResources().getStringArray(R.array.layers_array);
        mapLayerButton = findViewById(R.id.map_layer);
        mapLayerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		        AlertDialog.Builder builder = new AlertDialog.Builder(GoogleMapFindMyCarActivity.this);
		        builder.setItems(layerNames, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
					   // which is the index of the tapped row, so this is the same string shown in
					   // the list; setMapLayer turns it back into a map type by string comparison.
					   setMapLayer(layerNames[which]);
				   }
				});
		        builder.create().show();
			}
		});
        
        mapButtonContainer = findViewById(R.id.container_map_button);
        // Hidden until onMapReady, so the location and car buttons appear only once a map exists.
        mapButtonContainer.setVisibility(View.GONE);
        myLocationButton = findViewById(R.id.go_mylocation);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (myLocation != null){
				map.animateCamera(CameraUpdateFactory.newLatLng(myLocation));
					// Re-enabling following lets later fixes keep the camera on the device.
					followMyLocation = true;
				}
			}
		});
        
        findMyCarButton = findViewById(R.id.find_my_car);
        findMyCarButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startParkingService();
			}
		});
        
        parkingReceiver = new ParkingReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fenronor.pd.service.intent.PARKING_UPDATE");
        // Registered here and unregistered in onDestroy, so parking broadcasts are handled for the
        // whole life of the activity, including while stopped.
        registerReceiver(parkingReceiver, intentFilter);
        
        parkingReceiver.setParkingUpdateListener(new ParkingReceiver.ParkingUpdateListener() {
			
			@Override
			public void onParkingUpdate(LatLng latLng, float radiusInMeters, long timeStamp) {
				// A null position is ignored; otherwise following stops so the next location fix
				// does not pull the camera away from the car.
				if (latLng != null){
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
					followMyLocation = false;
					// Created on the first update and moved afterwards, so at most one parking
					// circle and one car marker exist. Example: radiusInMeters 25 gives a 25 m
					// faint blue circle around the car.
					if (parkingCircle == null){
						CircleOptions circleOptions = new CircleOptions();
						circleOptions.center(latLng).radius(radiusInMeters).fillColor(Color.argb(10, 0, 0, 255)).strokeWidth(0.0f);
						parkingCircle = map.addCircle(circleOptions);
					}
					else{
						parkingCircle.setCenter(latLng);
						parkingCircle.setRadius(radiusInMeters);
					}
					if (carMarker == null){
						// Anchor (0.5, 1.0) puts the bottom center of the car icon on the parking
						// position.
						MarkerOptions carMarkerOptions = new MarkerOptions().position(latLng).anchor(0.5f, 1.0f).icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.mycar)).getBitmap()));
						carMarker = map.addMarker(carMarkerOptions);
					}
					else{
						carMarker.setPosition(latLng);
					}
				}
				
			}
		});
        
        adjustForOrientation(resources.getConfiguration().orientation);
        adContainer = findViewById(R.id.ad_container);
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.a);
		
		 // The ad loads at once; whether it is shown is decided later from the Tapjoy balance.
		 adView.loadAd(new AdRequest.Builder().build());
		 adContainer.addView(adView);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
    	super.onConfigurationChanged(config);
    	// Skipped when setup stopped early in onCreate.
    	if (playServicesStatus == ConnectionResult.SUCCESS){
        	// Checks the orientation of the screen
            adjustForOrientation(resources.getConfiguration().orientation);
    	}
  
    }
    
    private void adjustForOrientation(int orientation){
    }
    
    @Override
    protected void onResume() {
      super.onResume();
      if (adView != null) {
    	  adView.resume();
	  }
      if (playServicesStatus == ConnectionResult.SUCCESS){
      	  // The ad stays hidden until the balance request answers; the success or failure callback
      	  // then sets its visibility.
      	  adView.setVisibility(View.GONE);
    	  Tapjoy.getCurrencyBalance(this);
      }
    }
    
    @Override
    public void onPause() {
    	if (adView != null){
    		adView.pause();
    	}
    	super.onPause();
    }

    @Override
    protected void onStart() {
      if (googleApiClient != null){
      // Connecting is asynchronous; location updates begin only in onConnected.
      googleApiClient.connect();
      }
      super.onStart();
      Tapjoy.onActivityStart(this);
    }

    @Override
    protected void onStop() {
      if (googleApiClient != null){
      // Updates are removed before disconnecting because the removal call goes through the
      // connected client.
      stopLocationUpdates();
      googleApiClient.disconnect();
      }
      
      Tapjoy.onActivityStop(this);
      super.onStop();
    }
    
    /** Called before the activity is destroyed. */
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (parkingReceiver != null){
			unregisterReceiver(parkingReceiver);
		}
		super.onDestroy();
	}

    private void setMapLayer(String name){
    	if (map != null){
	    	// Names are compared with the same string resources that fill the layer list; an
	    	// unmatched name is only logged and the map type is left as it was. Nothing happens
	    	// before the map is ready.
	    	if (name.equals(getString(R.string.normal))){
	    		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	    	}
	    	else if (name.equals(getString(R.string.hybrid))){
	    		map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
	    	}
	    	else if (name.equals(getString(R.string.satellite))){
	    		map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
	    	}
	    	else if (name.equals(getString(R.string.terrain))){
	    		map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
	    	}
	    	else{
	    		Log.i("LDA", "Error setting layer with name " + name);
	    	}
    	}
    }
    
    @Override
	public void onGetCurrencyBalanceResponse(String currencyName, int pointTotal) {
	  	 this.pointTotal = pointTotal;
	  	 System.out.println("pointTotal:"+pointTotal);
		 // The view is changed through runOnUiThread so it is touched on the UI thread. Example: a
		 // balance of 20 hides the ad, 19 shows it.
		 runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Ads stay hidden once enough points were earned
				if (GoogleMapFindMyCarActivity.this.pointTotal >= 20){
					adView.setVisibility(View.GONE);
				}
				else{
					adView.setVisibility(View.VISIBLE);
				}
			}
		 });
	}
	 
	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {
		 System.out.println("Tayjoy error:"+error);
		 runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If the balance cannot be read, the ad stays hidden.
					adView.setVisibility(View.GONE);
				}
			 });
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		this.map.setOnMarkerClickListener(this);
		this.map.getUiSettings().setZoomControlsEnabled(true);
		this.map.getUiSettings().setCompassEnabled(true);
		mapButtonContainer.setVisibility(View.VISIBLE);
		
		// Asks for the parking position as soon as the map exists, since the receiver's listener
		// draws on map.
		startParkingService();
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = new LatLng(location.getLatitude(), location.getLongitude());
		accuracy = location.getAccuracy();
		// myLocation is kept so the my-location button can recenter later; the drawing itself is
		// skipped while map is null.
		updateLocationMarkers(myLocation, accuracy);
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}
	
	protected void stopLocationUpdates() {
        if (locationUpdatesRequested){
	        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
	        locationUpdatesRequested = false;
        }
    }
	
    protected void startLocationUpdates() {
    	// Either fine or coarse permission is enough; with neither, nothing is requested and the
    	// flag stays false, so the next connection tries again.
    	if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    			|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
	        // Request location updates if they were not requested.
	        if (!locationUpdatesRequested) {
	        	LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	            locationUpdatesRequested = true;
	        }
    	}

    }

	@Override
	public void onConnected(Bundle arg0) {
		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int reason) {
	}
	
	private void updateLocationMarkers(LatLng latLng, float accuracy){
		// Location fixes may arrive before the map is ready
		if (map == null){
			return;
		}
		if (locationCircle == null){
			CircleOptions circleOptions = new CircleOptions();
			circleOptions.center(latLng).radius(accuracy).fillColor(Color.argb(10, 0, 0, 255)).strokeWidth(0.0f);
			locationCircle = map.addCircle(circleOptions);
		}
		else{
			// Center and radius are set only when they differ, so an identical repeated fix leaves
			// the circle untouched. Example: a fix with accuracy 12.5 sets a 12.5 m radius.
			if (locationCircle.getCenter().latitude != latLng.latitude || locationCircle.getCenter().longitude != latLng.longitude){
				locationCircle.setCenter(latLng);
			}
			if (locationCircle.getRadius() != accuracy){
				locationCircle.setRadius(accuracy);
			}
		}
		if (myLocationMarker == null){
			// Anchor (0.5, 0.5) centers the location icon on the position.
			MarkerOptions locationMarkerOptions = new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.blue_location)).getBitmap()));
			myLocationMarker = map.addMarker(locationMarkerOptions);
		}
		else{
			myLocationMarker.setPosition(latLng);
		}

		if (followMyLocation){
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		map.getUiSettings().c(true);
		
		// Clicking the device marker resumes following and clicking the car marker stops it; other
		// markers leave the flag as is. Returning false lets the map also run its default marker
		// handling.
		if (marker.equals(myLocationMarker)){
			followMyLocation = true;
		}
		else if (marker.equals(carMarker)){
			followMyLocation = false;
		}
		if (mapButtonContainer.getVisibility() == View.VISIBLE){
			mapButtonContainer.setVisibility(View.GONE);
		}
		return false;
	}
	
	
	
	private class UpdateMapAfterUserInterection implements MapContainerLayout.OnUserInteractionListener{
		@Override
		public void onUserInteraction() {
			// No matter map reported any user interection
			// We will not follow myLocation any more
			followMyLocation = false;
			// The button row is revealed only when hidden and a map exists; the flag is cleared
			// regardless.
			if (mapButtonContainer.getVisibility() == View.GONE){
				if (map != null){
					mapButtonContainer.setVisibility(View.VISIBLE);
					map.getUiSettings().c(false);
				}
			}
		}
	}
	
	private void startParkingService(){
		Intent command = new Intent("fenronor.pd.service.GET_PARKING_UPDATE");

		// Started by explicit class name inside this package; parking positions reach the activity
		// only through the receiver registered in onCreate.
		command.setClassName(getPackageName(), "fenronor.pd.service.MobilityService");
		startService(command);
	}

}
