/*
 * Draws a recording's route on a Google Map as it grows, along with a panel showing distance,
 * duration, average speed and maximum speed. A RefreshThread wakes once per interval and appends
 * to routePoints any points the shared TrackData has beyond that list's length, while holding the
 * activity lock. It then posts a UI pass that creates or updates the outline, route, gap and
 * live-segment polylines and the location marker, and refreshes the panel. Fused location updates
 * run while the API client is connected between onStart and onStop. They only store the latest
 * position and accuracy, which the next UI pass reads. The layout, API client, map and thread are
 * set up only when Play Services report success; the flags followCamera and updateMarkerText are
 * toggled by map gestures, marker taps and the my-location button.
 */
package luo.digitaldashboardgps;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.Tapjoy;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import luo.app.App;
import luo.customview.MapContainerLayout;
import luo.gps.GpsData;
import luo.util.DurationUtils;
import luo.track.TrackData;

/**
 * A Google Map view that traces and displays routes in real time.
 */
public class GoogleMapRealTimeTrackActivity extends BaseActivity2
		implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnMarkerClickListener,
		OnMapReadyCallback, TJGetCurrencyBalanceListener {
	private TextView distanceText;
	private TextView durationText;
	private TextView avgSpeedText;
	private TextView maxSpeedText;
	private TextView distanceUnitText;
	private TextView avgSpeedUnitText;
	private TextView maxSpeedUnitText;
	/**
	 * Whole seconds, taken by integer-dividing the recorder's duration by 1000 on each UI pass.
	 */
	private long durationSeconds;
	private Resources resources;
	private LinearLayout adContainer;
	private AdView adView;
	/**
	 * Tapjoy currency balance from the last successful response; at 20 or more the banner stays
	 * hidden.
	 */
	private int pointTotal;
	private MapContainerLayout mapContainer;
	private GoogleMap googleMap;
	private GoogleApiClient apiClient;
	// Google Map layers options and button.
	private ImageView mapLayerButton;
	private ImageView myLocationButton;
	private String[] layerNames;
	private App app;
	// GPS data source.
	private GpsData speedSource;
	private TrackData trackRecorder;
	// Polyline.
	private List<LatLng> routePoints;
	private Polyline outlineLine;
	private Polyline routeLine;
	private Polyline gapLine;
	private Polyline liveSegmentLine;
	private RefreshThread refreshThread;
	private LinearLayout mapButtonContainer;
	private LinearLayout dataPanel;
	/**
	 * True until the first updateLocationMarker call, which jumps the camera to zoom 15 instead of
	 * animating.
	 */
	private boolean firstFix = true;
	private LatLng currentLatLng = null;
	/**
	 * Cleared by a user gesture on the map container or a tap on the start marker; set again by
	 * the my-location button or a tap on the current marker.
	 */
	private boolean followCamera = true;
	private Marker startMarker = null;
	private Marker currentMarker = null;
	private boolean updateMarkerText = true;
	private Circle accuracyCircle = null;
	/**
	 * Radius of the accuracy circle, replaced by each fix's reported accuracy in
	 * onLocationChanged.
	 */
	private float accuracyMeters = 10000;
	/**
	 * Shared by every number shown, so each use sets its pattern right before formatting.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat();
	private float distanceKm = 0f;
	private float avgSpeed = 0f;// km/h
	private float maxSpeed = 0f;// km/h
	private int unitMode = 1;// 1 km/h, 2 mph, otherwise knot
	/**
	 * Multiplies every km or km/h value before display; for example, 10 km in mph mode shows
	 * 6.214.
	 */
	private float unitFactor = 1f;
	private String speedUnit = "km/h";
	/**
	 * Every lifecycle step that touches views checks this, because no layout is set when it is not
	 * SUCCESS.
	 */
	private int playServicesStatus = ConnectionResult.SUCCESS;
	/**
	 * Guards against registering the listener twice or removing it when it was never registered.
	 */
	private boolean locationUpdatesActive = false;
	private LocationRequest locationRequest = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		
		// Check Google Play Services availability on the device.
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		// On failure only the error dialog is shown; no content view, client or views are created,
		// which is why later callbacks test this status or null fields.
		playServicesStatus = apiAvailability.isGooglePlayServicesAvailable(this);
		if (playServicesStatus != ConnectionResult.SUCCESS) {
			apiAvailability.getErrorDialog(this, playServicesStatus, 0).show();
		} else {
			// A one second interval matches the RefreshThread period, so each UI pass sees at most
			// about one new fix.
			locationRequest =
				LocationRequest.create().setInterval(1000L)
					.setFastestInterval(1000L).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Create an instance of GoogleAPIClient.
            apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
			setContentView(R.layout.activity_googlemap_real_time_track);
			app = (App) getApplication();
			// Receive GPS data, track data, and route coordinates.
			speedSource = app.getGpsData();
			trackRecorder = app.getTrackData();
			// A local copy of the recorder's LatLngs that only grows by appending the recorder's
			// tail.
			routePoints = new ArrayList<LatLng>();
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
            // onMapReady stores the map later; until then the thread copies points but posts no UI
            // pass.
            mapFragment.getMapAsync(this);
			mapContainer =
				findViewById(R.id.map_container);
			mapContainer
				.setUpdateMapAfterUserInterectionListener(new luo.customview.MapContainerLayout.OnUserInteractionListener() {
					@Override
					public void onUserInteraction() {
						// Any pan or zoom by the user stops the camera from chasing new fixes.
						followCamera = false;
					}
				});
			// Layer button.
			layerNames = getResources().getStringArray(R.array.layers_array);
			mapLayerButton = findViewById(R.id.map_layer);
			mapLayerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder =
						new AlertDialog.Builder(GoogleMapRealTimeTrackActivity.this);
					builder.setItems(layerNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setMapLayer(layerNames[which]);
						}
					});
					AlertDialog layersDialog = builder.create();
					layersDialog.show();
				}
			});
			mapButtonContainer =
				findViewById(R.id.container_map_button);
			// Hidden until onMapReady, because the layer and my-location buttons use googleMap.
			mapButtonContainer.setVisibility(View.GONE);
			// Go my location button.
			myLocationButton = findViewById(R.id.go_mylocation);
			myLocationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Prefers the live fix, falls back to the last recorded point, and does
					// nothing when both are absent.
					if (currentLatLng != null) {
                        googleMap.animateCamera(
                            CameraUpdateFactory.newLatLng(currentLatLng));
						followCamera = true;
						updateMarkerText = true;
					} else {
						int routeSize = routePoints.size();
						if (routeSize > 0) {
                            googleMap.animateCamera(
                                CameraUpdateFactory.newLatLng(
                                    routePoints.get(routeSize - 1)));
							followCamera = true;
							updateMarkerText = true;
						}
					}
				}
			});
			
			// Get the incoming speed unit.
			unitMode =
				getIntent().getExtras()
					.getInt("mph_or_kmh");
			// Display units.
			String distanceUnit = "KM", speedsUnit = "KM/H";
			if (unitMode == 1) {
				speedUnit = "km/h";
				unitFactor = 1f;
				distanceUnit = "KM";
				speedsUnit = "KM/H";
			} else if (unitMode == 2) {
				speedUnit = "mph";
				// Miles per kilometre; 0.53996 below is nautical miles per kilometre.
				unitFactor = 0.62137f;
				distanceUnit = "MI";
				speedsUnit = "MPH";
			} else {
				speedUnit = "knot";
				unitFactor = 0.53996f;
				distanceUnit = "N MI";
				speedsUnit = "KNOT";
			}
			// Data display panel.
			dataPanel =
				findViewById(R.id.displayDataLayout);
			// dataPanel and mapButtonContainer must already be found, since applyOrientation sets
			// both.
			applyOrientation(resources.getConfiguration().orientation);
			distanceText =
				findViewById(R.id.data_distance);
			// Placeholders until the first UI pass overwrites them.
			distanceText.setText("0.000");
			distanceUnitText =
				findViewById(R.id.distance_unit);
			distanceUnitText.setText(distanceUnit);
			durationText =
				findViewById(R.id.data_duration);
			durationText.setText("00:00:00");
			avgSpeedText =
				findViewById(R.id.data_avgspeed);
			avgSpeedText.setText("0.00");
			avgSpeedUnitText =
				findViewById(R.id.avgspeed_unit);
			avgSpeedUnitText.setText(speedsUnit);
			maxSpeedText =
				findViewById(R.id.data_maxspeed);
			maxSpeedText.setText("0.00");
			maxSpeedUnitText =
				findViewById(R.id.maxspeed_unit);
			maxSpeedUnitText.setText(speedsUnit);
			// Banner ad.
			adContainer = findViewById(R.id.ad_container);
			// The banner is hidden again in onResume, and its final visibility is decided by the
			// Tapjoy balance callbacks.
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.a);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adContainer.addView(adView);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (playServicesStatus == ConnectionResult.SUCCESS) {
			// Reads the orientation from the activity's resources rather than from newConfig.
			applyOrientation(resources.getConfiguration().orientation);
		}
	}
	
	private void applyOrientation(int orientation) {
		// Orientations other than portrait and landscape leave both layouts unchanged.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait.
			dataPanel.setOrientation(LinearLayout.VERTICAL);
			mapButtonContainer.setOrientation(LinearLayout.VERTICAL);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape.
			dataPanel.setOrientation(LinearLayout.HORIZONTAL);
			mapButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		if (playServicesStatus == ConnectionResult.SUCCESS) {
			// The banner starts hidden on each resume until the balance reply decides whether to
			// show it.
			adView.setVisibility(View.GONE);
			Tapjoy.getCurrencyBalance(this);
			// Refresh line on map.
			if (refreshThread == null) {
				refreshThread = new RefreshThread(1000);
				refreshThread.start();
			}
		}
	}
	
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		// apiClient is null when Play Services were unavailable in onCreate.
		if (apiClient != null) {
			apiClient.connect();
		}
		super.onStart();
		
		// Tapjoy.
		Tapjoy.onActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		if (apiClient != null) {
			// Updates are removed while the client is still connected, before disconnect.
			stopLocationUpdates();
			apiClient.disconnect();
		}
		// Tapjoy.
		Tapjoy.onActivityStop(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Each polyline is removed from the map and its field cleared; all four are created
		// together in the first UI pass that has points.
		if (gapLine != null) {
			gapLine.remove();
			gapLine = null;
		}
		if (liveSegmentLine != null) {
			liveSegmentLine.remove();
			liveSegmentLine = null;
		}
		if (outlineLine != null) {
			// Remove line from map.
			outlineLine.remove();
			outlineLine = null;
		}
		if (routeLine != null) {
			// Remove line from map.
			routeLine.remove();
			routeLine = null;
		}
		// Taken under the same lock as the thread's append loop, so the list is never cleared
		// mid-copy. Setting the list to null makes the thread break on its next pass. An empty
		// list is left in place, so the thread then exits through stopRequested instead.
		synchronized (this) {
			if (routePoints != null && !routePoints.isEmpty()) {
				routePoints.clear();
				routePoints = null;
			}
		}
		// Stop the thread.
		if (refreshThread != null) {
			// The thread sees this volatile flag only after its current sleep, so it can run up to
			// one more interval.
			refreshThread.stopRequested = true;
			refreshThread = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Matches against localized layer labels, so the names passed in must come from the same
	 * resources; before the map is ready, nothing happens.
	 */
	private void setMapLayer(String name) {
		if (googleMap != null) {
			if (name.equals(getString(R.string.normal))) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			} else if (name.equals(getString(R.string.hybrid))) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			} else if (name.equals(getString(R.string.satellite))) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			} else if (name.equals(getString(R.string.terrain))) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			} else {
				Log.i("LDA", "Error setting layer with name " + name);
			}
		}
	}
	
	// Thread to update content with new GPS data.
	class RefreshThread extends Thread {
		/**
		 * Written by onDestroy on the UI thread and read by the loop, hence volatile.
		 */
		public volatile boolean stopRequested = false;
		private int intervalMillis = 1000;
		
		public RefreshThread(int intervalMs) {
			intervalMillis = intervalMs;
		}
		
		public void run() {
			System.out.println("GoogleMapRealTimeTrackActivity:ThreadRefreshLine:thread start");
			
			while (!stopRequested) {
				
				// The points are added under the lock that the UI pass holds while it draws them,
				// and onDestroy holds while it clears the list.
				synchronized (GoogleMapRealTimeTrackActivity.this) {
					// A null list means onDestroy has run, so the loop ends without waiting for
					// stopRequested.
					if (routePoints == null) {
						break;
					}
					// Build the line on map, if not stopped.
					int newPointsLatest = trackRecorder.getPoints().size();
					int newPointsArchive = routePoints.size();
					if (newPointsLatest > 0 && newPointsLatest > newPointsArchive) {
					
						for (int i = 0; i < (newPointsLatest - newPointsArchive); i++) {
						
							// Add latest ith points to the route.
							routePoints.add(trackRecorder.getPoints()
								.get(i + newPointsArchive).latLng);
						}
					}
				}
				// One UI pass is posted per tick once the map exists, whether or not new points
				// arrived, so the live fix and panel refresh each second.
				if (googleMap != null) {
					
					// The map is ready; update with track values.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DateFormat df;
							synchronized (GoogleMapRealTimeTrackActivity.this) {
								// Any exception in the pass, including routePoints being null
								// after onDestroy, is swallowed so the tick ends quietly.
								try {
									int routeSize = routePoints.size();
									if (routeSize > 0) {
										// A null outline marks that no lines exist yet; all four
										// lines and the start marker are made once here, and later
										// passes only reset their points.
										if (outlineLine == null) {
											// Add the dark outline.
											PolylineOptions rectOutline = new PolylineOptions()
												.width(6f)
												.color(Color.BLACK)
												.geodesic(true).zIndex(0f);
											rectOutline.addAll(routePoints);
											outlineLine =
	                                            googleMap.addPolyline(rectOutline);
											// Gap line.
											PolylineOptions gapOp = new PolylineOptions()
												.width(6f)
												.color(Color.BLACK)
												.geodesic(true)
												.zIndex(0f);
											// Created empty and given points only when a live fix
											// exists.
											gapLine =
	                                            googleMap.addPolyline(gapOp);
											// Add the line.
											PolylineOptions rectLine = new PolylineOptions()
												.width(4f)
												.color(Color.argb(255, 0,
													0xb3, 0xfd))
												.geodesic(true).zIndex(1f);
											rectLine.addAll(routePoints);
											routeLine =
	                                            googleMap.addPolyline(rectLine);
											// Add the live line segment, if any.
											rectLine =
	                                            new PolylineOptions()
													.width(4f)
													.color(Color.argb(255, 0xff,
														0x9e,
														0)).geodesic(true)
													.zIndex(1f);
											liveSegmentLine =
												googleMap.addPolyline(rectLine);
											// Add live gap and segments.
											if (currentLatLng != null) {
												List<LatLng> points =
													new ArrayList<LatLng>();
												points.add(routePoints
													.get(routeSize - 1));
												points.add(currentLatLng);
												// Fill the gap.
												gapLine.setPoints(points);
	                                            // Fill
												// live
												// segment.
												liveSegmentLine
													.setPoints(points);
												// Add locator point.
												updateLocationMarker(
													currentLatLng,
													accuracyMeters);
											} else {
												// Without a live fix, the marker sits on the last
												// recorded point with a zero-radius circle.
												updateLocationMarker(
													routePoints
														.get(routeSize - 1),
													0f);
											}
											// Add the starting point.
											// The start marker shows the time of recorder point 0,
											// which pairs with routePoints.get(0) because both lists
											// are filled in the same order.
											df = DateFormat.getDateTimeInstance(
	                                            DateFormat.MEDIUM,
	                                            DateFormat.MEDIUM,
	                                            getResources()
	                                                .getConfiguration().locale);
											MarkerOptions startMarkerOp =
												new MarkerOptions()
													.position(
														routePoints
															.get(0))
														.title(getResources()
															.getString(
																R.string.startPoint))
														.snippet(df.format(trackRecorder
															.getPoints()
															.get(0).time))												.icon(
														BitmapDescriptorFactory
															.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
											startMarker =
												googleMap.addMarker(startMarkerOp);
										} else {
											// Update the map line.
											outlineLine.setPoints(routePoints);
											routeLine.setPoints(routePoints);
											// Add live gap and segments.
											if (currentLatLng != null) {
												List<LatLng> points =
													new ArrayList<LatLng>();
												points.add(routePoints
													.get(routeSize - 1));
												points.add(currentLatLng);
												// Fill the gap.
												gapLine.setPoints(points);
	                                            // Fill
												// live
												// segment.
												liveSegmentLine
													.setPoints(points);
												// Add locator point.
												updateLocationMarker(
													currentLatLng,
													accuracyMeters);
											} else {
												updateLocationMarker(
													routePoints
														.get(routeSize - 1),
													0f);
											}
										}
									} else {
										// With no recorded points yet, only the live fix is shown,
										// and only once one exists.
										if (currentLatLng != null) {
											updateLocationMarker(
												currentLatLng,
												accuracyMeters);
										}
									}
									// Update displays.
									avgSpeed =
										trackRecorder.getAverageSpeed() * 3.60f;
									// km/h.
									distanceKm =
										trackRecorder.getDistance() / 1000f;
									// km.
									durationSeconds =
										trackRecorder.getDuration() / 1000;
									// Seconds.
									maxSpeed =
										trackRecorder.getMaxSpeed() * 3.60f;
									// km/h.
									// Update the change.
									durationText.setText(DurationUtils
										.formatDuration(durationSeconds));
									// Distance uses three decimals and speeds two; the pattern
									// must be switched before each group.
									decimalFormat.applyPattern("0.000");
									distanceText
										.setText(decimalFormat
											.format(distanceKm
												* unitFactor));
									decimalFormat.applyPattern("0.00");
									avgSpeedText
										.setText(decimalFormat
											.format(avgSpeed
												* unitFactor));
									maxSpeedText
										.setText(decimalFormat
											.format(maxSpeed
												* unitFactor));
								} catch (Exception ignored) {
								}
							}
						}
					});
				}
				try {
					// An interrupt only cuts the sleep short; the loop keeps running until
					// stopped.
					Thread.sleep(intervalMillis);
				} catch (Exception ignored) {
				}
			}
			System.out.println("GoogleMapRealTimeTrackActivity:ThreadRefreshLine:thread exit");
		}
	}
	
	@Override
	public void onGetCurrencyBalanceResponse(String arg0, int arg1) {
		pointTotal = arg1;
		System.out.println("pointTotal:"+arg1);
		// Hide ad when user points reach a threshold.
		final int threshold = 20;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pointTotal>=threshold) {
					adView.setVisibility(View.GONE);
				} else {
					adView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void onGetCurrencyBalanceResponseFailure(String arg0) {
		System.out.println("Tayjoy error:"+arg0);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setVisibility(View.GONE);
			}
		});
	}
    
    @Override
    public void onMapReady(GoogleMap googleMap) {
		// The buttons become visible only now, because their handlers call methods on googleMap.
		this.googleMap = googleMap;
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.getUiSettings().setCompassEnabled(true);
		mapButtonContainer.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onLocationChanged(Location location) {
		currentLatLng =
			new LatLng(
				location.getLatitude(),
				location.getLongitude());
		accuracyMeters = location.getAccuracy();
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
    
    protected void stopLocationUpdates() {
    	// Removal needs the connected apiClient, so onStop calls this before disconnect.
    	if (locationUpdatesActive) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    		locationUpdatesActive = false;
    	}
	}
    
    protected void startLocationUpdates() {
        // Either location permission is enough; with neither, no request is made and the map shows
        // only recorded points.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        	if (! locationUpdatesActive) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
					locationRequest, this);
        		locationUpdatesActive = true;
        	}
        }
	}

	@Override
	public void onConnected(Bundle arg0) {
		// Location updates begin only after the client connects, which onStart triggers.
		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}
	
    // Update location marker's position.
	private void updateLocationMarker(LatLng latlng, float accuracy) {
		if (accuracyCircle == null) {
			CircleOptions rectOptions =
				new CircleOptions()
					.center(latlng)
					.radius(accuracy)
					.fillColor(Color.argb(10, 0, 0, 0xff))
					.strokeWidth(0f);
			accuracyCircle = googleMap.addCircle(rectOptions);
		} else {
            // Center and radius are set only when they differ, avoiding redundant map updates
            // every tick.
            if (accuracyCircle.getCenter().latitude != latlng.latitude
				|| accuracyCircle.getCenter().longitude != latlng.longitude) {
				accuracyCircle.setCenter(latlng);
			}
            if (accuracyCircle.getRadius()
				!= accuracy) {
				accuracyCircle.setRadius(accuracy);
			}
		}
		if (currentMarker == null) {
            MarkerOptions markerOptions =
				new MarkerOptions()
					.position(latlng)
					.anchor(0.5f, 0.5f)
					.icon(
						BitmapDescriptorFactory
							.fromBitmap(((BitmapDrawable) getResources()
								.getDrawable(
									R.drawable.blue_location))
								.getBitmap()));
            currentMarker = googleMap.addMarker(markerOptions);
		} else {
			currentMarker.setPosition(latlng);
		}
		if (updateMarkerText) {
			// An invalid speed shows as 0.00; a valid reading of 10 becomes 36 km/h, or 22.37 mph
			// after unitFactor.
			float currentSpeed = speedSource.isSpeedValid()
				? speedSource.getSpeed() : 0f;
			currentSpeed *= 3.6f;// Convert to km/h.
			decimalFormat.applyPattern("0.00");
			currentMarker
				.setTitle(decimalFormat.format(currentSpeed
					* unitFactor)
					+ " " + speedUnit);
			// The info window is reopened each tick so the title stays visible while
			// updateMarkerText is set.
			currentMarker.showInfoWindow();
		}
		// Start camera on first GPS fix.
		if (firstFix) {
            // The first placement jumps straight to zoom 15; later fixes keep the user's zoom and
            // only pan.
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(latlng,
                    15f));
			firstFix = false;
		} else {
			// Camera follows user's location.
			if (followCamera) {
                googleMap.animateCamera(
                    CameraUpdateFactory.newLatLng(latlng));
			}
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.equals(startMarker)) {
			updateMarkerText = false;
			followCamera = false;
		} else if (marker.equals(currentMarker)) {
			updateMarkerText = true;
			followCamera = true;
		}
		System.out.println("onMarkerClick autoCameraLocation="+followCamera);
		return false;
	}
}
