/*
 * Shows one recorded track from history as a Google map with markers and polylines above a speed
 * and altitude line chart. onCreate checks Play services, shows a blocking progress dialog and
 * requests the map. onMapReady stores the map and only then starts TrackDataLoaderThread, so the
 * map exists before the loader posts its drawing work. The loader reads the summary row from
 * SQLite, parses the GPX file with SAX, fills the shared points, latLngs and min/max fields, then
 * either hands off to TrackLineActivity or builds the chart and map on the UI thread. Chart
 * selections then move the current marker, whose info window the adapter fills from the same point
 * list.
 */
package luo.digitaldashboardgps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.Tapjoy;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import luo.chart.PointIndexAxisFormatter;
import luo.customview.MapContainerLayout;
import luo.customview.ToastHelper;
import luo.customview.TrackInfoModuleViewInHistory;
import luo.database.DatabaseManager;
import luo.util.DurationUtils;
import luo.util.FileUtils;
import luo.util.GpxTrackParser;

public class TrackDataHistoryMpchartActivity extends BaseActivity2 implements OnChartValueSelectedListener,
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback, TJGetCurrencyBalanceListener {

    /**
     * Its x values are point indexes, so a highlighted x maps directly to an index in points and
     * latLngs.
     */
    private LineChart chart;
    private TrackInfoModuleViewInHistory durationModule, distanceModule, avgSpeedModule;
    private LinearLayout mapInfoContainer;
    private MapContainerLayout mapContainer;
    private LinearLayout chartContainer;
    private LinearLayout mapButtonContainer;
    private String[] layerNames;
    private ImageView mapLayerButton;
    private GoogleMap googleMap;
    private LatLngBounds bounds;
    /**
     * Parsed GPX points, filled by the loader thread; the info window and chart selection read
     * them by the index stored in the current marker's title.
     */
    private List<GpxTrackParser.TrackPoint> points;
    /**
     * Same order and length as points, so index i in either list refers to the same sample.
     */
    private List<LatLng> latLngs;
    /**
     * Size of points, used for the last-point lookups and as the total in the info window title.
     */
    private int pointCount;
    /**
     * Both follow the same path; onDestroy removes them from the map.
     */
    private Polyline trackPolyline, highlightPolyline;
    /**
     * The current marker's title holds the selected point index as text, e.g. "0" at first, which
     * getInfoContents parses back.
     */
    private Marker startMarker, endMarker, currentMarker;
    private String startTime, endTime, vehicleType, distanceText, avgSpeedText, elapsedText, description, startTimeLocale;
    private TextView descriptionView, startTimeView, speedRangeView, altitudeRangeView;
    private ImageView vehicleImage;
    private TrackDataLoaderThread loaderThread;
    private ProgressDialog progressDialog;
    /**
     * Pixel padding kept around the track when the camera fits bounds; playServicesStatus gates
     * every lifecycle step that needs the inflated layout.
     */
    private int padding = 80, playServicesStatus;
    /**
     * Locale-aware output format for timestamps shown to the user.
     */
    private DateFormat dateFormat = null;
    /**
     * Parses raw GPX time strings such as "2020-01-31 08:05:09" before they are re-formatted with
     * dateFormat.
     */
    private SimpleDateFormat sourceDateFormat = null;
    /**
     * Total track time from the last point's duration text, parsed by DurationUtils.
     */
    private long durationMillis = 0;

    // data for chart
    private LineDataSet speedDataSet, altitudeDataSet;

    /**
     * SAX handler that collects points while parsing; afterwards it reports whether the file is a
     * track line and hands back the point and LatLng lists.
     */
    private GpxTrackParser gpxHandler = new GpxTrackParser();

    private String gpxFileName, fileSaveFolder;


    /**
     * speedUnitMode 1 keeps metric units, 2 switches to miles, 3 to nautical units;
     * elevationLabelMode only matters in mode 3, choosing metres (1) or feet.
     */
    private int speedUnitMode = 1, elevationLabelMode = 1;
    private String distanceUnit = "km", speedUnit = "km/h", altitudeUnit = "m", pointLabel = "Point";
    /**
     * Multipliers from stored values to display units; defaults give km from metres (5000 × 0.001
     * = 5 km) and km/h from metres per second (10 × 3.6 = 36 km/h).
     */
    private float distanceFactor = 0.001f, speedFactor = 3.6f, altitudeFactor = 1.0f;
    /**
     * Kept in raw stored units and only multiplied by the factors when shown or used for axis
     * limits.
     */
    private float minSpeed = 0.0f, maxSpeed = 0.0f, minAltitude = 0.0f, maxAltitude = 0.0f;
    /**
     * One shared formatter whose pattern is switched between "0.00" and "0.000", so each use
     * applies its pattern right before formatting.
     */
    private DecimalFormat decimalFormat = new DecimalFormat();
    private String trackId;
    private Resources resources;
    // ad
    private int pointTotal;
    /**
     * Set once an interstitial has been requested, so later balance callbacks from onResume do not
     * request another.
     */
    private boolean adShown = false;

    /**
     * Without Play services it only shows the error dialog and never inflates the layout, leaving
     * every view field null; onResume and onConfigurationChanged check playServicesStatus for that
     * reason.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        playServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(this);

        if (playServicesStatus != ConnectionResult.SUCCESS) {
            googleApiAvailability.getErrorDialog(this, playServicesStatus, 0).show();
        } else {
            // The layout must be set before initViews looks up its views.
            setContentView(R.layout.activity_track_data_history_mpchart);
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(resources.getString(R.string.loading));
            progressDialog.setCancelable(false);
            // The dialog is not cancelable and stays up until the loader finishes or hands off to
            // TrackLineActivity.
            progressDialog.show();
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // The map arrives later through onMapReady, which starts the data loader.
            mapFragment.getMapAsync(this);

            dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getResources()
                    .getConfiguration().locale);
            // No locale is given, so parsing uses the device default locale for this fixed numeric
            // pattern.
            sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            initViews();
        }
    }

    /**
     * Looks up and wires the views, reads the track extras from the intent and derives unit labels
     * and factors before the loader uses them, since the loader formats distance and speed with
     * these factors.
     */
    private void initViews() {
        chart = findViewById(R.id.chart);
        chart.setNoDataText(resources.getString(R.string.loading));
        chart.setOnChartValueSelectedListener(this);

        // info container on map
        mapInfoContainer = findViewById(R.id.map_info_container);
        mapInfoContainer.setVisibility(View.GONE);
        speedRangeView = findViewById(R.id.content_speed_range);
        altitudeRangeView = findViewById(R.id.content_altitude_range);

        mapContainer = findViewById(R.id.map_container);
        // Any touch on the map while the point info panel is open hides the panel and turns map
        // controls back on, undoing what onValueSelected did.
        mapContainer.setUpdateMapAfterUserInterectionListener(new MapContainerLayout.OnUserInteractionListener() {
            @Override
            public void onUserInteraction() {
                if (mapInfoContainer.getVisibility() == View.VISIBLE && googleMap != null) {
                    mapInfoContainer.setVisibility(View.GONE);
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    googleMap.getUiSettings().c(true);
                }
            }
        });

        // layer and return button
        mapButtonContainer = findViewById(R.id.container_map_button);
        mapButtonContainer.setVisibility(View.GONE);

        // layer button
        layerNames = resources.getStringArray(R.array.layers_array);
        mapLayerButton = findViewById(R.id.map_layer);
        // Lists the layer names in a dialog; the chosen text is matched back to a map type in
        // setMapLayer.
        mapLayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TrackDataHistoryMpchartActivity.this);
                builder.setItems(layerNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setMapLayer(layerNames[which]);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });


        vehicleImage = findViewById(R.id.track_line_vehicle_image);
        // Re-fits the camera to the whole track; bounds is only assigned by the loader thread.
        vehicleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
        });


        // Extras are read by the exact key strings the caller used, including "fileSaveFloder",
        // "lable_ele" and "startTImeLocale".
        final Bundle bundle = getIntent().getExtras();
        trackId = bundle.getString("id");
        gpxFileName = bundle.getString("gpxFileName");
        fileSaveFolder = bundle.getString("fileSaveFloder");
        speedUnitMode = bundle.getInt("mph_or_kmh");
        elevationLabelMode = bundle.getInt("lable_ele");
        startTime = bundle.getString("startTime");
        description = bundle
                .getString("description");
        startTimeLocale = bundle.getString("startTImeLocale");

        pointLabel = resources.getString(R.string.point);
        // Mode 2 example: speedFactor becomes 3.6 × 0.62137 ≈ 2.237, so 10 m/s shows as 22.37 mph,
        // and 5000 m shows as 3.107 mile.
        if (speedUnitMode == 2) {
            // mph
            distanceUnit = "mile";
            speedUnit = "mph";
            altitudeUnit = "feet";
            // Scales the existing default factors, so these blocks rely on the field initial
            // values and on running once.
            distanceFactor = distanceFactor * 0.62137f;
            speedFactor = speedFactor * 0.62137f;
            altitudeFactor = altitudeFactor * 3.28f;
        } else if (speedUnitMode == 3) {
            distanceUnit = "n mile";
            speedUnit = "kont";
            distanceFactor = distanceFactor * 0.53996f;
            speedFactor = speedFactor * 0.53996f;
            // Any elevationLabelMode other than 1 selects feet.
            if (elevationLabelMode == 1) {
                altitudeUnit = "m";
                altitudeFactor = 1.0f;
            } else {
                altitudeUnit = "feet";
                altitudeFactor = altitudeFactor * 3.28f;
            }
        }
        startTimeView = findViewById(R.id.track_title_starttime);
        descriptionView = findViewById(R.id.track_title_description);

        descriptionView.setText(description);
        startTimeView.setText(startTimeLocale);

        durationModule = findViewById(R.id.duration_container);
        distanceModule = findViewById(R.id.distance_container);
        avgSpeedModule = findViewById(R.id.avg_speed_container);

        durationModule.setTextLabel(resources.getString(R.string.duration));
        distanceModule.setTextLabel(resources.getString(R.string.distance));
        avgSpeedModule.setTextLabel(resources.getString(R.string.lable_avg_speed));

        chartContainer = findViewById(R.id.speedChartHistoryContainer);
        // Applies the chart height for the orientation the activity starts in.
        int orientation = resources.getConfiguration().orientation;
        updateLayoutForOrientation(orientation);


    } // end of init views

    /**
     * Runs when the activity handles a configuration change itself instead of being recreated, so
     * the chart height and button row direction are recomputed here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped without Play services because the views were never inflated.
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            int orientation = resources.getConfiguration().orientation;
            updateLayoutForOrientation(orientation);
        }
    }

    /**
     * Sizes the chart container from the current screen pixels and lays the map buttons out
     * vertically in portrait and horizontally in landscape.
     */
    private void updateLayoutForOrientation(int orientation) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // These are the dimensions after rotation, so width and height swap between the two
        // branches.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout.LayoutParams chartLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Keep the chart height to (width/4 + height * 0.1)
            chartLp.width = width;
            // Example for a 1080 × 1920 portrait screen: 1080 / 4 = 270 plus 1920 × 0.1 = 192
            // gives 462 px; width / 4 is integer division.
            chartLp.height = (int) (width / 4 + height * 0.1f);
            chartContainer.setLayoutParams(chartLp);
            mapButtonContainer.setOrientation(LinearLayout.VERTICAL);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape example for 1920 × 1080: 1920 / 8 = 240 plus 108 gives a 348 px high chart
            // spanning the parent width.
            LinearLayout.LayoutParams chartLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // keep the chart height to (width/8 + height * 0.1)
            chartLp.height = (int) (width / 8 + height * 0.1f);
            // Orientations other than portrait or landscape leave the current layout unchanged.
            chartContainer.setLayoutParams(chartLp);
            mapButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * Asks Tapjoy for the currency balance on each resume; the answer arrives in
     * onGetCurrencyBalanceResponse.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (playServicesStatus == ConnectionResult.SUCCESS)
            Tapjoy.getCurrencyBalance(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Paired with the Tapjoy stop call in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Tapjoy.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        Tapjoy.onActivityStop(this);
        super.onStop();
    }

    /**
     * Removes both polylines from the map and clears the parser so the point lists can be
     * released.
     */
    @Override
    protected void onDestroy() {
        if (trackPolyline != null) {
            trackPolyline.remove();
            trackPolyline = null;
        }

        if (highlightPolyline != null) {
            highlightPolyline.remove();
            highlightPolyline = null;
        }
        points = null;
        latLngs = null;
        if (gpxHandler != null){
            gpxHandler.clear();
            gpxHandler = null;
        }


        super.onDestroy();
    }

    /**
     * Turns map controls back on, hides the point info panel and, for any of the three track
     * markers, plays a drop-and-bounce animation.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (!googleMap.getUiSettings().isZoomControlsEnabled()) {
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().c(true);
        }
        // hide the info container
        if (mapInfoContainer.getVisibility() == View.VISIBLE)
            mapInfoContainer.setVisibility(View.GONE);

        // Only the track markers bounce; other markers just get the control and panel handling
        // above.
        if (marker.equals(startMarker) || marker.equals(endMarker) || marker.equals(currentMarker)) {

            final Handler handler = new Handler();
            final long startUptime = SystemClock.uptimeMillis();
            final long duration = 1500;

            // The animation reposts itself on the main thread every 16 ms for 1500 ms.
            final Interpolator interpolator = new BounceInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - startUptime;
                    // t runs from 0 at the click to 1 after 1500 ms and past 1 afterwards.
                    float t = elapsed / (float) duration;
                    float v = Math.max(1 - interpolator.getInterpolation(t), 0);
                    // The vertical anchor starts at 3 when v is 1, so the icon is drawn two
                    // heights above its point, and settles at 1, the normal bottom anchor, as v
                    // falls to 0.
                    marker.setAnchor(0.5f, 1 + 2 * v);

                    // Once the interpolation reaches 1, v clamps to 0 and no further frame is
                    // posted.
                    if (v > 0.0) {
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }

        // Returning false keeps the map's default click handling, which centres the marker and
        // opens its info window.
        return false;
    }

    /**
     * Maps a localized layer name from the layers array to a map type by comparing against the
     * string resources; before the map is ready it does nothing.
     */
    private void setMapLayer(String value) {
        if (googleMap != null) {
            if (value.equals(getString(R.string.normal))) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (value.equals(getString(R.string.hybrid))) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else if (value.equals(getString(R.string.satellite))) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else if (value.equals(getString(R.string.terrain))) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            } else {
                // Names that match none of the four resources only get logged.
                Log.i("LDA", "Error setting layer with name " + value);
            }
        }
    }

    /**
     * May arrive off the main thread, so the ad work is posted to the UI thread; below 20 points
     * an interstitial is requested once for this activity instance.
     */
    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int pointTotal) {
        this.pointTotal = pointTotal;
        System.out.println("pointTotal:" + pointTotal);
        // The runnable reads the field, not the parameter, so it sees the latest stored balance.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TrackDataHistoryMpchartActivity.this.pointTotal < 20 && !adShown) {

                    // Create the interstitial.
                    final InterstitialAd interstitialAd = new InterstitialAd(TrackDataHistoryMpchartActivity.this);
                    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                    // Create ad listener
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                        }

                        @Override
                        public void onAdLoaded() {
                            // The ad only shows after it has loaded.
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }

                    });

                    // create and load an ad to receive request
                    AdRequest.Builder adBuilder = new AdRequest.Builder();
                    AdRequest adRequest = adBuilder.build();
                    interstitialAd.loadAd(adRequest);

                    // Set as soon as the request is made, before the ad loads or fails, so a
                    // failed load is not retried here.
                    adShown = true;
                }

            }
        });


    }

    /**
     * Only logs the failure; no ad is requested when the balance cannot be read.
     */
    @Override
    public void onGetCurrencyBalanceResponseFailure(final String s) {
        System.out.println("Tayjoy error:" + s);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Sets up the map and only then starts the loader, whose UI work relies on googleMap being
     * non-null.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.getUiSettings().setCompassEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.getUiSettings().c(true);

        // Gives the current marker a custom info window; the start and end markers fall back to
        // the default one.
        this.googleMap.setInfoWindowAdapter(new TrackInfoWindowAdapter());

        // load the track file
        loaderThread = new TrackDataLoaderThread();
        // File and database reading run on this background thread; results come back through
        // runOnUiThread.
        loaderThread.start();
    }

    /**
     * Maps a chart highlight to a track point: moves the current marker and camera there, opens
     * its info window, and shows the speed and altitude range panel.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

        // Entries were created with x equal to the point index, so e.g. x 42.0 selects latLngs[42]
        // and points[42].
        int index = (int) h.getX();
        // The index is stored as the title so getInfoContents can look up the same point.
        currentMarker.setPosition(latLngs.get(index));
        currentMarker.setTitle("" + index);
        currentMarker.showInfoWindow();
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLngs.get(index)));

        // show if hide
        if (mapInfoContainer.getVisibility() == View.GONE) {
            // While the panel is open the map controls are hidden; a map touch or a marker click
            // shows them again.
            if (googleMap != null) {
                mapInfoContainer.setVisibility(View.VISIBLE);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().c(false);
            }
        }
        // The panel shows the highest speed, e.g. raw 12.5 m/s in mode 1 gives "45.00km/h".
        decimalFormat.applyPattern("0.00");
        speedRangeView.setText(decimalFormat.format(maxSpeed * speedFactor) + speedUnit);
        // The altitude range is the track minimum to maximum, e.g. 95.5 and 130 m in feet mode
        // show "313.24~426.40feet".
        altitudeRangeView.setText(decimalFormat.format(minAltitude * altitudeFactor) + "~"
                + decimalFormat.format(maxAltitude * altitudeFactor) + altitudeUnit);

    }

    /**
     * Clearing the selection leaves the marker and panel as they are.
     */
    @Override
    public void onNothingSelected() {

    }

    /*
     * Info window for markers.
     */
    class TrackInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * One view inflated once and refilled for each info window request.
         */
        private View infoView;
        private TextView titleView, durationView, speedView, altitudeView, distanceView;
        private ImageView vehicleImageView;

        /**
         * Inflates the info window layout and caches its child views.
         */
        public TrackInfoWindowAdapter() {
            infoView = getLayoutInflater().inflate(R.layout.infowindow, null);
            titleView = infoView.findViewById(R.id.title);
            durationView = infoView.findViewById(R.id.content_duration);
            speedView = infoView.findViewById(R.id.content_speed);
            altitudeView = infoView.findViewById(R.id.content_altitude);
            distanceView = infoView.findViewById(R.id.content_distance);
            vehicleImageView = infoView.findViewById(R.id.vehicle_image);
        }

        /**
         * Returning null keeps the default window frame and asks getInfoContents for the inside.
         */
        @Override
        public View getInfoWindow(Marker arg0) {

            return null;
        }

        /**
         * Fills the cached view for the current marker from the point whose index is in its title;
         * returns null for other markers so their title and snippet are shown by default.
         */
        @Override
        public View getInfoContents(Marker marker) {
            // vehicleType comes from the database row read by the loader; a value outside these
            // five leaves the previous image.
            if (vehicleType.equals("car")) {
                vehicleImageView.setImageResource(R.drawable.track_drive_gray);
            } else if (vehicleType.equals("bike")) {
                vehicleImageView.setImageResource(R.drawable.track_bike_gray);
            } else if (vehicleType.equals("walk")) {
                vehicleImageView.setImageResource(R.drawable.track_walk_gray);
            } else if (vehicleType.equals("boat")) {
                vehicleImageView.setImageResource(R.drawable.track_boat_gray);
            } else if (vehicleType.equals("plane")) {
                vehicleImageView.setImageResource(R.drawable.track_airplane_gray);
            }

            // Only the current marker carries a numeric title, so parsing is limited to it.
            if (marker.equals(currentMarker)) {
                // pos is one-based for display, e.g. index 0 of 250 points gives the title
                // "[1/250]".
                int index = Integer.parseInt(marker.getTitle());
                int pos = index + 1;
                GpxTrackParser.TrackPoint point = points.get(index);

                durationView.setText(point.duration);

                decimalFormat.applyPattern("0.00");
                speedView.setText(decimalFormat.format(point.speed * speedFactor) + speedUnit);

                altitudeView.setText(decimalFormat.format(point.altitude * altitudeFactor) + altitudeUnit);

                decimalFormat.applyPattern("0.000");

                distanceView.setText(decimalFormat.format(point.distance * distanceFactor) + distanceUnit);

                String strDate = point.time;
                // If the raw time does not match the source pattern, the raw string is shown
                // unchanged.
                try {
                    Date date = sourceDateFormat.parse(point.time);
                    strDate = dateFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Title combines position and time, e.g. "[1/250][Jan 31, 2020 8:05:09 AM]" in an
                // English locale.
                titleView.setText("[" + pos + "/" + pointCount + "][" + strDate + "]");

                return infoView;

            }
            // Falls through to the default contents for the start and end markers.
            return null;
        }

    }

    /**
     * Reads the track's summary row and GPX points, then posts the drawing work or the hand-off to
     * the UI thread.
     */
    class TrackDataLoaderThread extends Thread {
        @Override
        public void run() {
            // Column names match the table as written, including "time_elapased".
            final String[] columns = new String[]{"_id", "vehicle", "start_time", "end_time", "time_elapased",
                    "distance", "max_speed", "avg_speed", "description"};

            // load the info of the track in management Db
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase("TrackDataHistoryActivity");
            // Looks up the single row whose _id equals the track id from the intent.
            String whereClause = "_id=?";
            String[] whereArgs = {trackId};
            String defaultSortBy = "_id desc";

            Cursor cursor = database
                    .query("track", columns, whereClause, whereArgs, null, null, defaultSortBy);

            // Without a matching row, vehicleType, elapsedText, distanceText and avgSpeedText stay
            // unset.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                vehicleType = cursor.getString(cursor.getColumnIndex("vehicle"));
                elapsedText = cursor.getString(cursor.getColumnIndex("time_elapased"));

                // Distance is printed with three decimals.
                decimalFormat.applyPattern("0.000");

                // The database distance is already in km, so the factor is scaled back by 1000;
                // e.g. 10 km in mode 2 gives 10 × 0.00062137 × 1000 = 6.214 mile.
                distanceText = decimalFormat.format(cursor.getFloat(cursor.getColumnIndex("distance"))
                        * distanceFactor * 1000);

                decimalFormat.applyPattern("0.00");
                // Average speed is stored in km/h, so dividing by 3.6 undoes the m/s factor; e.g.
                // 50 km/h in mode 2 gives 50 × 2.237 / 3.6 = 31.07 mph.
                avgSpeedText = decimalFormat.format(cursor.getFloat(cursor.getColumnIndex("avg_speed"))
                        * speedFactor / 3.6f);

            }
            // The database is opened and closed under the same tag string, and both calls happen
            // before the GPX file is touched.
            cursor.close();
            DatabaseManager.getInstance().closeDatabase("TrackDataHistoryActivity");

            // load the points in the gpx file
            FileInputStream xmlStream = null;

            // The full path is root path plus folder plus file name, joined without separators; a
            // missing file leaves xmlStream null and skips parsing.
            if (FileUtils.exists(FileUtils.getRootPath() + fileSaveFolder + gpxFileName)) {
                System.out.println("read from xml");
                try {
                    xmlStream = FileUtils.openInputStream(FileUtils.getRootPath() + fileSaveFolder + gpxFileName);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    System.out.println("read from xml error");
                }
            }


            // Parsing fills gpxHandler, which the branch below reads whether parsing finished or
            // failed partway.
            if (xmlStream != null) {
                try {
                    // External general and parameter entities are switched off; a parser that
                    // rejects either feature only logs it and parsing continues.
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    try {
                        // gpx files need no external entities
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception featureError) {
                        featureError.printStackTrace();
                    }
                    // Parse errors are logged and the stream is closed in the finally block in
                    // every case.
                    SAXParser parser = factory.newSAXParser();
                    parser.parse(xmlStream, gpxHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // A failure while closing is only logged.
                        xmlStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A track-line file is shown by TrackLineActivity instead; this activity passes on the
            // file, folder, id, start time and unit mode, then finishes.
            if (gpxHandler.isTrackLine()) {
                // open the track line view instead
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(TrackDataHistoryMpchartActivity.this, TrackLineActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("gpxFileName", gpxFileName);
                        bundle.putString("fileSaveFloder", fileSaveFolder);
                        bundle.putString("id", trackId);
                        bundle.putString("startTime", startTime);
                        bundle.putInt("mph_or_kmh", speedUnitMode);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Dismissed before finish so the dialog does not outlive the activity.
                        progressDialog.dismiss();
                        finish();
                    }
                });

            } else {
                // Points and LatLngs come from the same parse and share indexes.
                points = gpxHandler.getTrackPoints();
                pointCount = points.size();
                latLngs = gpxHandler.getLatLngs();

                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                // The first point seeds the bounds and the min/max values, so the loop starts at
                // index 1.
                boundsBuilder.include(latLngs.get(0));
                // The last point's duration holds the whole track time.
                durationMillis = DurationUtils.parseDuration(points.get(pointCount - 1).duration);
                // init min max speed and altitude
                minSpeed = maxSpeed = points.get(0).speed;
                // Min and max are kept raw; e.g. altitudes 100, 92, 130 give min 92 and max 130.
                minAltitude = maxAltitude = points.get(0).altitude;
                // create list for chart dataSetEntries
                List<Entry> speedDataSetEntries = new ArrayList<>();
                List<Entry> altitudeDataSetEntries = new ArrayList<>();
                // Each entry's x is its point index and its y the value already in display units.
                speedDataSetEntries.add(new Entry(0, points.get(0).speed * speedFactor));
                altitudeDataSetEntries.add(new Entry(0, points.get(0).altitude * altitudeFactor));
                // One pass updates the ranges, widens the bounds and adds chart entries for every
                // remaining point.
                for (int i = 1; i < pointCount; i++) {
                    if (maxSpeed < points.get(i).speed) {
                        maxSpeed = points.get(i).speed;
                    }
                    if (minSpeed > points.get(i).speed) {
                        minSpeed = points.get(i).speed;
                    }
                    if (maxAltitude < points.get(i).altitude) {
                        maxAltitude = points.get(i).altitude;
                    }
                    if (minAltitude > points.get(i).altitude) {
                        minAltitude = points.get(i).altitude;
                    }
                    boundsBuilder.include(latLngs.get(i));
                    speedDataSetEntries.add(new Entry(i, points.get(i).speed * speedFactor));
                    altitudeDataSetEntries.add(new Entry(i, points.get(i).altitude * altitudeFactor));
                }

                // Legend labels carry the unit, e.g. speed label followed by "(km/h)".
                speedDataSet = new LineDataSet(speedDataSetEntries, resources.getString(R.string.current_speed)
                        + "(" + speedUnit + ")");
                altitudeDataSet = new LineDataSet(altitudeDataSetEntries,
                        resources.getString(R.string.current_altitude) + "(" + altitudeUnit + ")");

                // Bounds cover every point and are reused by the vehicle image click to re-fit the
                // camera.
                bounds = boundsBuilder.build();

                // Start and end times overwrite the intent value and become the marker snippets
                // once reformatted.
                startTime = points.get(0).time;
                endTime = points.get(pointCount - 1).time;

                // If the start time fails to parse, the end time is not reformatted either and
                // both keep their raw text.
                try {
                    Date date = sourceDateFormat.parse(startTime);
                    startTime = dateFormat.format(date);
                    Date date2 = sourceDateFormat.parse(endTime);
                    endTime = dateFormat.format(date2);
                } catch (ParseException e) {
                    e.printStackTrace();
                    System.out.println("parse error!");
                }

                // Everything below touches views and the map, so it runs on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Summary texts were formatted from the database row above.
                        durationModule.setTextData(elapsedText);
                        distanceModule.setTextData(distanceText + " " + distanceUnit);
                        avgSpeedModule.setTextData(avgSpeedText + " " + speedUnit);

                        // With no points the map and chart stay empty and a short toast is shown.
                        if (latLngs != null) {
                            if (latLngs.size() > 0 && googleMap != null) {
                                LatLng startPoint = latLngs.get(0);
                                LatLng endPoint = latLngs.get(latLngs.size() - 1);
                                // init current marker at the start point
                                currentMarker = googleMap.addMarker(new MarkerOptions().position(startPoint).title("0").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));
                                // add markers for start and end and add a polyline

                                startMarker = googleMap.addMarker(new MarkerOptions().position(startPoint)
                                        .title(resources.getString(R.string.startPoint)).snippet(startTime)
                                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                                // Start and end markers carry the formatted times as snippets
                                // shown by the default info window.
                                endMarker = googleMap.addMarker(new MarkerOptions().position(endPoint)
                                        .title(resources.getString(R.string.endPoint)).snippet(endTime)
                                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

                                // Fits the whole track in view with the padding in pixels.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

                                // A wide black line at z-index 0 under a narrower coloured line at
                                // z-index 1 gives the track a dark outline.
                                trackPolyline = googleMap.addPolyline(new PolylineOptions().addAll(latLngs).width(6.0f).color(Color.BLACK)
                                        .geodesic(true).zIndex(0.0f));

                                highlightPolyline = googleMap.addPolyline(new PolylineOptions().addAll(latLngs).width(4.0f)
                                        .color(0xFF00B3FD).geodesic(true).zIndex(1.0f));

                                // show vehicle image and layer button
                                vehicleImage.setVisibility(View.VISIBLE);
                                // The layer button becomes usable only once a track is drawn.
                                mapLayerButton.setVisibility(View.VISIBLE);

                                // XAxis formatter
                                XAxis xAxis = chart.getXAxis();
                                xAxis.enableGridDashedLine(10f, 10f, 0f);
                                // Labels the x axis from the point list; granularity 1 keeps
                                // labels on whole point indexes.
                                xAxis.setValueFormatter(new PointIndexAxisFormatter(points));
                                xAxis.setGranularity(1f);

                                // Y axis setting
                                YAxis leftAxis = chart.getAxisLeft();
                                leftAxis.setTextColor(Color.RED);
                                // The speed axis never tops out below 10, e.g. a top speed of 4.2
                                // km/h still gives a 0 to 10 axis.
                                if (maxSpeed * speedFactor < 10) {
                                    leftAxis.setAxisMaximum(10f);
                                } else {
                                    leftAxis.setAxisMaximum(maxSpeed * speedFactor);
                                }
                                leftAxis.setAxisMinimum(0f);
                                leftAxis.enableGridDashedLine(10f, 10f, 0f);
                                leftAxis.setDrawZeroLine(false);

                                YAxis rightAxis = chart.getAxisRight();
                                rightAxis.setTextColor(ColorTemplate.getHoloBlue());
                                // A flat track would give a zero-height axis, so it is widened by
                                // 5 units each way, e.g. 100 m gives 95 to 105.
                                if (maxAltitude == minAltitude) {
                                    rightAxis.setAxisMaximum(maxAltitude * altitudeFactor + 5.0f);
                                    rightAxis.setAxisMinimum(minAltitude * altitudeFactor - 5.0f);
                                } else {
                                    rightAxis.setAxisMaximum(maxAltitude * altitudeFactor);
                                    rightAxis.setAxisMinimum(minAltitude * altitudeFactor);
                                }
                                rightAxis.setDrawGridLines(false);
                                rightAxis.setDrawZeroLine(false);

                                // configure the speed dataset
                                speedDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                                // Only the speed set can be highlighted, so every chart selection
                                // comes from it.
                                speedDataSet.enableDashedHighlightLine(10f, 5f, 0f);
                                speedDataSet.setHighLightColor(Color.RED);
                                speedDataSet.setColor(Color.RED);
                                speedDataSet.setDrawCircles(false);
                                speedDataSet.setLineWidth(1f);
                                speedDataSet.setValueTextSize(9f);
                                speedDataSet.setDrawFilled(false);

                                // fill the speed line with a drawable on newer devices
                                if (Utils.getSDKInt() >= Build.VERSION_CODES.LOLLIPOP) {
                                    // The faded fill drawable is only applied on Lollipop and
                                    // newer; older devices draw an unfilled line.
                                    speedDataSet.setDrawFilled(true);
                                    Drawable drawable = ContextCompat.getDrawable(TrackDataHistoryMpchartActivity.this,
                                            R.drawable.mpchart_fade_red);
                                    speedDataSet.setFillDrawable(drawable);
                                }

                                // Altitude uses the right axis so its range does not squeeze the
                                // speed line.
                                altitudeDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                                altitudeDataSet.enableDashedLine(10f, 5f, 0f);
                                // Highlighting off here keeps selections on the speed set, whose x
                                // values still index the points.
                                altitudeDataSet.setHighlightEnabled(false);
                                altitudeDataSet.setColor(ColorTemplate.getHoloBlue());
                                altitudeDataSet.setDrawCircles(false);
                                altitudeDataSet.setLineWidth(1f);
                                altitudeDataSet.setValueTextSize(9f);
                                altitudeDataSet.setDrawFilled(false);
                                altitudeDataSet.setFormLineWidth(1f);

                                // create a data object with the datasets
                                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                                dataSets.add(speedDataSet);
                                dataSets.add(altitudeDataSet);

                                // Speed is added first and altitude second.
                                LineData data = new LineData(dataSets);
                                // Values are not printed on each point.
                                data.setDrawValues(false);

                                chart.setData(data);
                                chart.setDescription(null);

                                // Only horizontal zoom is allowed.
                                chart.setScaleYEnabled(false);
                                // do not animate when too few data points
                                if (pointCount < 10) {
                                    // Fewer than 10 points are drawn at once; otherwise the lines
                                    // are drawn in over 3000 ms.
                                    chart.invalidate();
                                } else
                                    chart.animateX(3000);

                                // The button row appears only after the chart and map are set up.
                                mapButtonContainer.setVisibility(View.VISIBLE);
                            } else {
                                // This path is only reached when the parsed list is empty.
                                ToastHelper.show(TrackDataHistoryMpchartActivity.this, "No Points", Toast.LENGTH_SHORT);
                                mapInfoContainer.setVisibility(View.GONE);
                            }
                        }
                        // The loading dialog closes whether or not points were drawn.
                        progressDialog.dismiss();
                    }
                });

            } // end of if-else


        } // end of run
    }
}
