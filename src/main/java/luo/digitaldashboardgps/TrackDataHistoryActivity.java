/*
 * Shows one recorded track: the track's summary row comes from the database and its points from a
 * GPX file, and the route is drawn on a Google map where the user can step a cursor along a speed
 * chart. onCreate checks Google Play services, shows a spinner and asks for the map; onMapReady
 * then starts TrackLoaderThread. That thread parses the file off the UI thread, works out speed
 * and elevation ranges and the map bounds, then posts the markers, polyline and summary text to
 * the UI thread. Each cursor move on the chart calls onCursorChanged, which refreshes the four
 * gauge circles and moves the current-point marker. When the parser reports a track-line file, the
 * loader opens TrackLineActivity and finishes this activity instead.
 */
package luo.digitaldashboardgps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.Tapjoy;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import luo.customview.SurfaceViewCircle;
import luo.customview.SurfaceViewSpeedChartHistory;
import luo.customview.SurfaceViewSpeedChartHistory.DrawListener;
import luo.customview.ToastHelper;
import luo.database.DatabaseManager;
import luo.util.DurationUtils;
import luo.util.FileUtils;
import luo.util.GpxTrackParser;
import luo.util.GpxTrackParser.TrackPoint;

/**
 * Acts as the listener for marker clicks (bounce animation), map readiness (starts the loader),
 * the Tapjoy currency balance (decides whether to show an interstitial ad) and chart cursor moves
 * (updates the gauges).
 */
public class TrackDataHistoryActivity extends BaseActivity2 implements
		OnMarkerClickListener, OnMapReadyCallback,
		TJGetCurrencyBalanceListener, DrawListener {
	private GoogleMap map;
	private Resources res;
	private LinearLayout container_map_button;
	private ImageButton nextButton, prevButton, mapLayerButton, vehicleImageButton;
	private SurfaceViewSpeedChartHistory speedChart;
	private SurfaceViewCircle timeCircle, distanceCircle, speedCircle, eleCircle;
	private LinearLayout speedChartContainer, container, container1, container2;
	private Marker startMarker, endMarker, currentMarker;
	private com.google.android.gms.maps.model.Polyline polyLine;
	private TrackLoaderThread trackLoadThread;
	private GpxTrackParser gpxTrackParser = new GpxTrackParser();
	private String trackId, vehicleType, startTImetext, elapsedtext,
			distancetext, avgSpeedtext, descriptiontext, startTimeLocaletext,
			endTime, gpxFileName, fileSaveFloder;
	private TextView startTime, description, duration, distance,
			averageSpeed;
	/**
	 * speedMph_Kmh selects the unit set in initViews: 2 is miles/mph/feet, 3 is nautical, and any
	 * other value keeps the metric defaults. eleLableFt_m only matters in mode 3, where 1 means
	 * metres. trackPointCount caches the point list size, so trackPointCount - 1 is the last
	 * point's index.
	 */
	private int speedMph_Kmh = 1, eleLableFt_m = 1,
			trackPointCount, pointTotal;
	private String distanceUnitString = "km", speedUnitString = "km/h",
			eleUnitString = "m";
	/**
	 * The factors turn a track point's raw distance and speed into the displayed unit: with the
	 * defaults, 1500 × 0.001 = 1.5 km and 10 × 3.6 = 36 km/h. The min and max values are filled in
	 * by the loader and bound the speed and elevation gauges.
	 */
	private float distanceFacter = 0.001f, speedFacter = 3.6f,
			eleFacter = 1f, minSpeed = 0f, maxSpeed = 0f, minEle = 0f,
			maxEle = 0f;
	private List<TrackPoint> listTrackPoints;
	private List<LatLng> listTrackLocations;
	private String pointString = "Point";
	private String[] layerItems;
	private ProgressDialog m_Dialog;
	private LatLngBounds bounds;
	/**
	 * Taken from the last point's duration; while it is 0, onCursorChanged draws the time gauge as
	 * full instead of dividing by it.
	 */
	private long durationMillis = 0;
	/**
	 * Shared by the loader thread and the UI thread.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat();
	/**
	 * Set by a long press and cleared on ACTION_UP; only when a flag is set does the touch
	 * listener stop the matching repeating runnable.
	 */
	private boolean fastForwarding = false, fastRewinding = false;
	private Handler mHandler = new Handler();
	private Runnable forwardBKRunnable, rewindBKRunnable;
	/**
	 * Delay in milliseconds between repeated cursor steps while a step button is held, so 50 gives
	 * about 20 steps per second.
	 */
	private int interval_scal_fast = 50;
	/**
	 * Starts at a value other than SUCCESS, so onResume and onConfigurationChanged skip the view
	 * work until onCreate has confirmed the services are available.
	 */
	private int playServicesStatus = 1;//Google Play 服务状态，0 表示可用
	private DateFormat dateFormat = null;
	private SimpleDateFormat sdf = null; 
	private InterstitialAd interstitial_ad;
	/**
	 * Ensures that an interstitial is requested at most once for each instance of this activity.
	 */
	private boolean isShownAd = false;
	/**
	 * Padding in pixels kept around the track bounds when the camera is fitted to the whole route.
	 */
	private int camera_padding = 80;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When services are missing, only the error dialog is shown and no layout is set, so every
		// view field stays null; the later callbacks check playServicesStatus for that reason.
		super.onCreate(savedInstanceState);
		res = this.getResources();
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		//判断是否已安装 Google Play 服务
		playServicesStatus = apiAvailability.isGooglePlayServicesAvailable(this);		
		if (playServicesStatus != ConnectionResult.SUCCESS) {
			apiAvailability.getErrorDialog(this, playServicesStatus, 0).show();
		} else {
			setContentView(R.layout.activity_track_data_history);
			m_Dialog = new ProgressDialog(this);
			m_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_Dialog.setMessage(res.getString(R.string.loading));
			// The spinner cannot be cancelled; the loader dismisses it on both of its paths.
			m_Dialog.setCancelable(false);
			m_Dialog.show();

	        // Getting GoogleMap object from the fragment
	        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, this.getResources().getConfiguration().locale);
			// Must match the time strings stored in the track points; those strings are parsed
			// with this pattern and then reformatted with the locale's medium date-time format.
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 	        
			initViews();
		}
	}

	private void initViews() {
		container_map_button = findViewById(R.id.container_map_button);
		// Hidden until onMapReady makes it visible, so the map controls cannot be used before a
		// map exists.
		container_map_button.setVisibility(View.GONE);
		nextButton = findViewById(R.id.btn_next_point);
		prevButton = findViewById(R.id.btn_prev_point);
		layerItems = res.getStringArray(R.array.layers_array);
		mapLayerButton = findViewById(R.id.map_layer);
		mapLayerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						TrackDataHistoryActivity.this);
				builder.setItems(layerItems,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setMapLayer(layerItems[which]);
							}
						});
				builder.create().show();
			}
		});
		vehicleImageButton = findViewById(R.id.track_line_vehicle_image);
		vehicleImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refits the camera to the whole route, using the bounds the loader computed.
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						camera_padding));
			}
		});
		// 获取 Intent 带来的数据
		Bundle bundle = getIntent().getExtras();
		// These keys must match the extras put by the activity that opens this one;
		// TrackLineActivity is later given some of the same keys.
		trackId = bundle.getString("id");
		gpxFileName = bundle.getString("gpxFileName");
		fileSaveFloder = bundle.getString("fileSaveFloder");
		speedMph_Kmh = bundle.getInt("mph_or_kmh");
		eleLableFt_m = bundle.getInt("lable_ele");
		startTImetext = bundle.getString("startTime");
		descriptiontext = bundle.getString("description");
		startTimeLocaletext = bundle.getString("startTImeLocale");
		pointString = res.getString(R.string.point);
		// Mode 2 example: 0.001 × 0.62137 = 0.00062137, so 1609 raw distance shows as about 1.0
		// mile; speed uses 3.6 × 0.62137 ≈ 2.237, so 10 shows as 22.37 mph; elevation is
		// multiplied by 3.28.
		if (speedMph_Kmh == 2) {//distance, speed, elevation unit change to british
			distanceUnitString = "mile";
			speedUnitString = "mph";
			eleUnitString = "feet";
			distanceFacter = distanceFacter * 0.62137f;
			speedFacter = speedFacter * 0.62137f;
			eleFacter = eleFacter * 3.28f;
		} else if (speedMph_Kmh == 3) {
			distanceUnitString = "n mile";
			speedUnitString = "kont";
			distanceFacter = distanceFacter * 0.53996f;
			speedFacter = speedFacter * 0.53996f;

			if (eleLableFt_m == 1) {
				eleUnitString = "m";
				eleFacter = 1f;
			} else {
				eleUnitString = "feet";
				eleFacter = eleFacter * 3.28f;
			}
		}
		startTime = findViewById(R.id.track_title_starttime);
		description = findViewById(R.id.track_title_description);
		duration = findViewById(R.id.duration_data);
		distance = findViewById(R.id.distance_data);
		averageSpeed = findViewById(R.id.avg_speed_data);

		description.setText(descriptiontext);
		startTime.setText(startTimeLocaletext);
		speedChartContainer = findViewById(R.id.speedChartHistoryContainer);
		container = findViewById(R.id.circle_group);
		container1 = findViewById(R.id.first_circle_group);
		container2 = findViewById(R.id.second_circle_group);

		// Sizes the gauge rows, chart and step buttons for the orientation the activity opened in;
		// onConfigurationChanged repeats this on rotation.
		applyOrientationLayout(res.getConfiguration().orientation);

		speedChart = findViewById(R.id.surfaceViewSpeedChartHistory);
		// After this, the chart reports every cursor move through onCursorChanged.
		speedChart.setDrawListener(this);

		timeCircle = findViewById(R.id.surfaceViewCircleTimeElapased);
		distanceCircle = findViewById(R.id.surfaceViewCircleDistance);
		speedCircle = findViewById(R.id.surfaceViewCircleSpeed);
		eleCircle = findViewById(R.id.surfaceViewCircleEle);

		timeCircle
				.setCircleColor(res.getColor(R.color.orange));
		// The zero labels are placeholders shown until the loader sets the real range labels.
		timeCircle.setLabels(
				res.getString(R.string.current_elapased_time),
				"00:00:00", "hh:mm:ss", "00:00:00");
		timeCircle.setValue("00:00:00");
		timeCircle.redraw();

		distanceCircle.setCircleColor(res.getColor(R.color.green));
		distanceCircle.setLabels(
				res.getString(R.string.current_distance), "0", distanceUnitString, "0");
		distanceCircle.setValue("0");
		distanceCircle.redraw();

		speedCircle
				.setCircleColor(res.getColor(R.color.red));
		speedCircle.setLabels(
				res.getString(R.string.current_speed), "0", speedUnitString, "0");
		speedCircle.setValue("0");
		speedCircle.redraw();
		eleCircle.setCircleColor(res.getColor(R.color.aqua));
		eleCircle.setLabels(
				res.getString(R.string.current_altitude), "0", eleUnitString, "0");
		eleCircle.setValue("0");
		eleCircle.redraw();

		// Each run posts itself again, so a single post starts a loop that steps the cursor
		// forward until removeCallbacks is called.
		forwardBKRunnable = new Runnable() {
			@Override
			public void run() {
				speedChart.moveCursorForward();
				mHandler.postDelayed(forwardBKRunnable, interval_scal_fast);
			}
		};

		rewindBKRunnable = new Runnable() {
			@Override
			public void run() {
				speedChart.moveCursorBackward();
				mHandler.postDelayed(rewindBKRunnable, interval_scal_fast);
			}
		};

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				speedChart.moveCursorForward();
			}
		});

		// 长按按钮连续快进
		nextButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				fastForwarding = true;
				System.out.println("快进");
				mHandler.post(forwardBKRunnable);
				return true;
			}
		});
		// Returns false so that click and long-click detection still receive every event; the
		// listener only watches for the finger lifting.
		nextButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP) && fastForwarding) {
					// 如果手指离开屏幕时，fastForwarding=true,说明之前长按过快进按钮但还没有停止长快进
					mHandler.removeCallbacks(forwardBKRunnable);
					fastForwarding = false;
				}
				return false;
			}
		});
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				speedChart.moveCursorBackward();
			}
		});

		// 长按按钮连续快退
		prevButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				fastRewinding = true;
				System.out.println("快退");
				mHandler.post(rewindBKRunnable);
				return true;
			}
		});
		prevButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP) && fastRewinding) {
					mHandler.removeCallbacks(rewindBKRunnable);
					fastRewinding = false;
				}
				return false;
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (playServicesStatus == ConnectionResult.SUCCESS) {
			applyOrientationLayout(res.getConfiguration().orientation);
		}
	}

	private void applyOrientationLayout(int orientationState) {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels;  // 屏幕宽度（像素）
        int screenHeight = metric.heightPixels;  // 屏幕高度（像素）
        // Portrait example on a 1080-pixel-wide screen: each gauge row is 1080 × 270. The chart
        // gets 10% of the screen height, and each step button gets 1/30 of the width (36 px) and
        // the same height as the chart.
        if (orientationState == Configuration.ORIENTATION_PORTRAIT) {
			container.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams layParam1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layParam1.width = screenWidth;
			layParam1.height = (screenWidth / 4);
			container1.setLayoutParams(layParam1);
			container2.setLayoutParams(layParam1);
			LinearLayout.LayoutParams layParam2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layParam2.width = screenWidth;
			layParam2.height = (int) (screenHeight * 0.1f);
			speedChartContainer.setLayoutParams(layParam2);
			LinearLayout.LayoutParams layParam3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layParam3.width = (int) (screenWidth * 0.033333335f);
			layParam3.height = (int) (screenHeight * 0.1f);
			nextButton.setLayoutParams(layParam3);
			prevButton.setLayoutParams(layParam3);
			container_map_button.setOrientation(LinearLayout.VERTICAL);
		} else if (orientationState == Configuration.ORIENTATION_LANDSCAPE) {
			container.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layParam1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layParam1.width = (screenWidth / 2);
			layParam1.height = (screenWidth / 8);
			container1.setLayoutParams(layParam1);
			container2.setLayoutParams(layParam1);
			LinearLayout.LayoutParams layParam2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layParam2.height = (int) (screenHeight * 0.1f);
			speedChartContainer.setLayoutParams(layParam2);
			LinearLayout.LayoutParams layParam3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layParam3.width = (int) (screenWidth * 0.033333335f);
			layParam3.height = (int) (screenHeight * 0.1f);
			nextButton.setLayoutParams(layParam3);
			prevButton.setLayoutParams(layParam3);
			container_map_button.setOrientation(LinearLayout.HORIZONTAL);
		}
	}    

	@Override
	protected void onResume() {
		super.onResume();
		if (playServicesStatus == ConnectionResult.SUCCESS) {
			// The balance arrives later in onGetCurrencyBalanceResponse or
			// onGetCurrencyBalanceResponseFailure.
			Tapjoy.getCurrencyBalance(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tapjoy.onActivityStart(this);
	}

	@Override
	protected void onStop() { 
		// Paired with onActivityStart in onStart; the library is told about the stop before the
		// superclass handles it.
		Tapjoy.onActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes the drawn route and drops the point lists and parser data held by this activity.
		if (polyLine != null) {
			polyLine.remove();
		}
		listTrackPoints = null;
		listTrackLocations = null;
		if (gpxTrackParser != null) {
			gpxTrackParser.clear();
			gpxTrackParser = null;
		}
		super.onDestroy();
	}
	/**
	 * On any of the three track markers, runs a bounce animation. The anchor's y value starts at 1
	 * + 2 × 1 = 3, which draws the marker two icon heights above its point, and falls back to 1.0
	 * over 1500 ms. The runnable reposts every 16 ms until v reaches 0. Returning false keeps the
	 * map's default marker behaviour, which opens the info window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.equals(startMarker) || marker.equals(endMarker)
				|| marker.equals(currentMarker)) {
			final Handler handler = new Handler();
			final long startTime = SystemClock.uptimeMillis();
			final long duration = 1500;
			final Interpolator interpolator = new BounceInterpolator();
			handler.post(new Runnable() {
				@Override
				public void run() {
					long elapsed = SystemClock.uptimeMillis() - startTime;
					float t = interpolator.getInterpolation((float) elapsed
							/ duration);
					// Math.max keeps v from going negative, so the anchor never drops below 1.0
					// and the loop ends once the interpolation reaches 1.
					float v = Math.max(1 - t, 0);
					marker.setAnchor(0.5f, 1.0f + 2 * v);
					if (v > 0.0) {
						handler.postDelayed(this, 16);
					}
				}
			});
		}
		return false;
	}

	/**
	 * Matches the chosen label against the localized layer names, so the entries in layers_array
	 * must equal these strings. Unknown names are only logged, and nothing happens before the map
	 * is ready.
	 */
	private void setMapLayer(String mapLayerType) {
		if (map != null) {
			// Normal
			if (mapLayerType.equals(getString(R.string.normal))) {
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
			// Hybrid
			else if (mapLayerType.equals(getString(R.string.hybrid))) {
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			}
			// Satellite
			else if (mapLayerType.equals(getString(R.string.satellite))) {
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}
			// Terrain
			else if (mapLayerType.equals(getString(R.string.terrain))) {
				map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			} else {
				Log.i("LDA", "Error setting layer with name " + mapLayerType);
			}
		}
	}

	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
		// A balance under 20 leads to an interstitial being requested, once only.
		pointTotal = balance;
		System.out.println("pointTotal:" + pointTotal);
		runOnUiThread(new Runnable() {
			public void run() {
				if (pointTotal < 20 && !isShownAd) {
					interstitial_ad = new InterstitialAd(TrackDataHistoryActivity.this);
					interstitial_ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					interstitial_ad.setAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(int errorCode) {
						}
						@Override
						public void onAdLoaded() {
							// The ad is shown as soon as it finishes loading. isShownAd is already
							// true from the request, so a load failure is not retried when
							// onResume fetches the balance again.
							if (interstitial_ad.isLoaded()) {
								interstitial_ad.show();
							}
						}
					});
					AdRequest ad_request = new AdRequest.Builder().build();
					interstitial_ad.loadAd(ad_request);
					isShownAd = true;
				}

			}
		});
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {
		System.out.println("Tayjoy error:" + error);
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
        // Setting listener for marker clicks
        map.setOnMarkerClickListener(this);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setCompassEnabled(true);
		container_map_button.setVisibility(View.VISIBLE);
        // Starting the loader here means that parsing and marker creation happen only after the
        // map exists.
        trackLoadThread = new TrackLoaderThread();
        trackLoadThread.start();
	}

	/**
	 * The position indexes both listTrackPoints and listTrackLocations, so the two lists must stay
	 * the same length. Each gauge maps its value onto 0 to 180 degrees. For example, a point at
	 * 00:30:00 in a 01:00:00 track gives 0.5 × 180 = 90. A zero range falls back to a full 180.
	 */
	@Override
	public void onCursorChanged(int position) {
		timeCircle.setValue(listTrackPoints.get(position).duration);
		if (durationMillis > 0) {
			timeCircle.setAngle((float) DurationUtils
					.parseDuration(listTrackPoints.get(position).duration)
					/ durationMillis * 180f);
		} else {
			timeCircle.setAngle(180f);
		}

		decimalFormat.applyPattern("0.000");
		distanceCircle.setValue(decimalFormat.format(listTrackPoints.get(position).distance
				* distanceFacter));
		// The distance angle is relative to the last point's distance, so the end of the track
		// always reads 180 degrees.
		if (listTrackPoints.get(trackPointCount - 1).distance > 0f) {
			distanceCircle
					.setAngle(listTrackPoints.get(position).distance
							/ listTrackPoints.get(trackPointCount - 1).distance
							* 180f);
		} else {
			distanceCircle.setAngle(180f);
		}

		decimalFormat.applyPattern("0.00");
		speedCircle.setValue(decimalFormat.format(listTrackPoints.get(position).speed
				* speedFacter));
		// Speed is placed within the track's own min-max range: with min 2 and max 12, a speed of
		// 7 gives (7 − 2) / 10 × 180 = 90.
		if (maxSpeed > minSpeed) {
			speedCircle.setAngle((listTrackPoints.get(position).speed - minSpeed)
					/ (maxSpeed - minSpeed) * 180f);
		} else {
			speedCircle.setAngle(180f);
		}
		if (maxEle > minEle) {
			eleCircle.setAngle((listTrackPoints.get(position).altitude - minEle)
					/ (maxEle - minEle) * 180f);
		} else {
			eleCircle.setAngle(180f);
		}
		// This reuses the "0.00" pattern set above. decimalFormat keeps whatever pattern was applied
		// last, so every use sets its own pattern first.
		eleCircle.setValue(decimalFormat.format(listTrackPoints.get(position).altitude
				* eleFacter));
		timeCircle.redraw();
		distanceCircle.redraw();
		speedCircle.redraw();
		eleCircle.redraw();
		
		currentMarker.setPosition(listTrackLocations.get(position));
		currentMarker.setTitle(pointString + ":" + (position + 1)
				+ "/" + trackPointCount);
		// On a parse failure the raw time string is kept as the snippet.
		String time_currentPoint = listTrackPoints.get(position).time;
		Date date;
		try {
			date = sdf.parse(time_currentPoint);
			time_currentPoint = dateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		currentMarker.setSnippet(time_currentPoint);
		currentMarker.showInfoWindow();
		// The camera follows the cursor point without changing the zoom.
		map.moveCamera(CameraUpdateFactory.newLatLng(listTrackLocations.get(position)));
	}
	
	/**
	 * Runs the slow work off the UI thread: the database query, GPX parsing and range calculation.
	 * Everything that touches views or the map is posted back with runOnUiThread.
	 */
	class TrackLoaderThread extends Thread {
		public TrackLoaderThread() {
		}

		public void run() {
			FileInputStream inputStream = null;
			// Looks up the single track row by its _id; vehicle, elapsed time, distance and
			// average speed are used for the summary text.
			Cursor cursor = DatabaseManager
					.getInstance().openDatabase("TrackDataHistoryActivity")
					.query("track",
					new String[] { "_id", "vehicle",
							"start_time", "end_time",
							"time_elapased", "distance",
							"max_speed", "avg_speed",
							"description" }, "_id=?", new String[] { trackId }, null, null, "_id desc");
			if ((cursor != null) && (cursor.getCount() > 0)) {
        		cursor.moveToFirst();
        		vehicleType = cursor.getString(cursor.getColumnIndex("vehicle"));
        		elapsedtext = cursor.getString(cursor.getColumnIndex("time_elapased"));
        		decimalFormat.applyPattern("0.000");
        		// The × 1000 cancels the 0.001 in distanceFacter, so the stored distance is only
        		// unit-converted. For example, a stored 12.5 shows as "12.500" km, or as 12.5 ×
        		// 0.62137 ≈ "7.767" miles in mode 2.
        		distancetext = decimalFormat.format(cursor.getFloat(cursor.getColumnIndex("distance"))*distanceFacter*1000f);
        		decimalFormat.applyPattern("0.00");
        		// Dividing by 3.6 likewise leaves only the unit conversion: a stored 36 stays 36
        		// km/h, or becomes about 22.37 mph.
        		avgSpeedtext = decimalFormat.format(cursor.getFloat(cursor.getColumnIndex("avg_speed"))*speedFacter/3.6f);
        	}
			cursor.close();
			// Uses the same tag as openDatabase so that the manager can pair the open with this
			// close.
			DatabaseManager.getInstance().closeDatabase("TrackDataHistoryActivity");
			// The path is plain concatenation, so fileSaveFloder must end with a separator for the
			// name to resolve.
			if (FileUtils.exists(FileUtils.getRootPath() + fileSaveFloder
					+ gpxFileName)){
				System.out.println("read from xml");
				try {
					inputStream = FileUtils
							.openInputStream(FileUtils.getRootPath() + fileSaveFloder
									+ gpxFileName);
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println("read from xml error");
				}
			} 
			if (inputStream != null) {
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// A parser that does not support these features throws; the error is only
					// printed and parsing goes ahead.
					try {
						// Do not resolve external entities
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// gpxTrackParser is the SAX handler that collects the points. A parse
					// exception is only printed, and the code below then reads whatever the parser
					// holds.
					factory.newSAXParser()
							.parse(inputStream, gpxTrackParser);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Track-line files are shown by TrackLineActivity instead. The same file, id, start
			// time and unit mode are passed on, and finish removes this activity from the back
			// stack.
			if (gpxTrackParser.isTrackLine()) {
				runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.setClass(TrackDataHistoryActivity.this,
								TrackLineActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("gpxFileName", gpxFileName);
						bundle.putString("fileSaveFloder", fileSaveFloder);
						bundle.putString("id", trackId);
						bundle.putString("startTime", startTImetext);
						bundle.putInt("mph_or_kmh", speedMph_Kmh);
						intent.putExtras(bundle);
						startActivity(intent);
						m_Dialog.dismiss();
						finish();
					}
				});
			} else {
				listTrackPoints = gpxTrackParser.getTrackPoints();
				trackPointCount = listTrackPoints.size();
				listTrackLocations = gpxTrackParser.getLatLngs();	
				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
				boundsBuilder.include(listTrackLocations.get(0));
				durationMillis = DurationUtils
						.parseDuration(listTrackPoints.get(trackPointCount - 1).duration);
				// Min and max values are seeded from the first point and updated from index 1 on;
				// speeds 3, 7, 2 give min 2 and max 7.
				maxSpeed = minSpeed = listTrackPoints.get(0).speed;
				maxEle = minEle = listTrackPoints.get(0).altitude;
				for (int i = 1; i < trackPointCount; i++) {

					if (maxSpeed < listTrackPoints.get(i).speed) {
						maxSpeed = listTrackPoints.get(i).speed;
					}
					if (minSpeed > listTrackPoints.get(i).speed) {
						minSpeed = listTrackPoints.get(i).speed;
					}

					if (maxEle < listTrackPoints.get(i).altitude) {
						maxEle = listTrackPoints.get(i).altitude;
					}
					if (minEle > listTrackPoints.get(i).altitude) {
						minEle = listTrackPoints.get(i).altitude;
					}
					boundsBuilder.include(listTrackLocations.get(i));
				}
				bounds = boundsBuilder.build();
				// Passes the data to the chart here; the chart is redrawn in the UI runnable only
				// once its surface has a width.
				speedChart.setSrcTrackDatas(listTrackPoints);
				speedChart.setMaxSpeed(maxSpeed);
				speedChart.setValueRange(maxEle, minEle);

				timeCircle
						.setValueLabelRight(listTrackPoints
								.get(trackPointCount - 1).duration);
				decimalFormat.applyPattern("0.000");
				distanceCircle
						.setValueLabelRight(decimalFormat.format(listTrackPoints
								.get(trackPointCount - 1).distance
										* distanceFacter));

				decimalFormat.applyPattern("0.00");
				speedCircle
						.setValueLabelLeft(decimalFormat.format(minSpeed * speedFacter));
				speedCircle
						.setValueLabelRight(decimalFormat.format(maxSpeed * speedFacter));

				eleCircle.setValueLabelLeft(decimalFormat.format(minEle * eleFacter));
				eleCircle.setValueLabelRight(decimalFormat.format(maxEle * eleFacter));

				// When parsing fails partway, any times not yet reformatted keep their raw form.
				startTImetext = listTrackPoints.get(0).time;
				endTime = listTrackPoints.get(trackPointCount - 1).time;
				try {
					Date date = sdf.parse(startTImetext);
					startTImetext = dateFormat.format(date);
					Date date2 = sdf.parse(endTime);
					endTime = dateFormat.format(date2);
				} catch (ParseException e) {
					e.printStackTrace();
					System.out.println("parse error!");
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (speedChart.getSurfaceWidth() > 0) {
							speedChart.updateLayout();
							speedChart.refresh();
						}
						timeCircle.redraw();
						distanceCircle.redraw();
						speedCircle.redraw();
						eleCircle.redraw();

						duration.setText(elapsedtext);
						distance.setText(distancetext + " "
								+ distanceUnitString);
						averageSpeed.setText(avgSpeedtext + " "
								+ speedUnitString);
						// Chooses the vehicle icon from the stored type; other types keep the
						// layout's default image.
						if (vehicleType.equals("car")) {
			    			vehicleImageButton.setImageResource(R.drawable.track_drive_gray);	    			
			    		} else if (vehicleType.equals("bike")){
			    			vehicleImageButton.setImageResource(R.drawable.track_bike_gray);
			    		} else if (vehicleType.equals("walk")){
			    			vehicleImageButton.setImageResource(R.drawable.track_walk_gray);
			    		} else if (vehicleType.equals("boat")){
			    			vehicleImageButton.setImageResource(R.drawable.track_boat_gray);
			    		} else if (vehicleType.equals("plane")){
			    			vehicleImageButton.setImageResource(R.drawable.track_airplane_gray);
			    		}
						vehicleImageButton.invalidate();
						if (listTrackLocations != null) {
							if (listTrackLocations.size() > 0
									&& map != null) {
								LatLng startPoint = listTrackLocations.get(0);// first
																				// point
								LatLng endPoint = listTrackLocations.get(listTrackLocations
												.size() - 1);
								// The yellow current-point marker starts at the first point and is
								// the only marker that onCursorChanged moves. The start and end
								// markers stay fixed.
								currentMarker = map
										.addMarker(new MarkerOptions()
												.position(startPoint)
												.title(pointString + ":1" + "/"
														+ trackPointCount)
												.snippet(startTImetext).icon(
														BitmapDescriptorFactory
																.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));
								startMarker = map.addMarker(new MarkerOptions()
										.position(startPoint)
										.title(res.getString(R.string.startPoint))
										.snippet(startTImetext)
										.icon(BitmapDescriptorFactory
												.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
								endMarker = map.addMarker(new MarkerOptions()
										.position(endPoint)
										.title(res.getString(R.string.endPoint))
										.snippet(endTime)
										.icon(BitmapDescriptorFactory
												.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
								map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
										camera_padding));
	
								// geodesic(true) draws each segment as a great-circle path rather
								// than a straight screen line.
								PolylineOptions polyLineOptions = new PolylineOptions()
										.addAll(listTrackLocations)
										.width(5.0f)
										.color(Color.RED)
										.geodesic(true);
								polyLine = map.addPolyline(polyLineOptions);
	
								vehicleImageButton.setVisibility(View.VISIBLE);
								mapLayerButton.setVisibility(View.VISIBLE);
							} else {
								// With no points, the step and map controls are hidden and only a
								// toast is shown.
								ToastHelper.show(TrackDataHistoryActivity.this,
										"No Points", Toast.LENGTH_SHORT);
								vehicleImageButton.setVisibility(View.GONE);
								mapLayerButton.setVisibility(View.GONE);
								nextButton.setVisibility(View.GONE);
								prevButton.setVisibility(View.GONE);
							}
						}
						// Runs on both branches, so the spinner always closes once loading is
						// done.
						m_Dialog.dismiss();
					}
				});
			}
		}
	}

}
