/*
 * Shows one recorded track: its summary figures read from the "track" table, and its route drawn
 * on a Google map. onCreate checks Google Play services, reads the row for the intent's id,
 * converts it to the chosen units, fills the views and requests the map asynchronously. onMapReady
 * stores the map and starts a TrackLoader thread that parses the gpx file with SAX. The loader
 * then posts marker, polyline and camera setup to the UI thread and closes the progress dialog.
 * When Play services are unavailable, only an error dialog is shown, and the later handlers check
 * playServicesStatus before touching views.
 */
package luo.digitaldashboardgps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import luo.customview.ToastHelper;
import luo.database.DatabaseManager;
import luo.util.FileUtils;
import luo.util.GpxTrackParser;

public class TrackLineActivity extends BaseActivity2 implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback
{
	private ImageButton vehicleImage;
	/**
	 * Row id from the intent extras, bound as the argument of the "_id=?" query.
	 */
	private String id;
	private String vehicle = "";
	private TextView distanceView;
	private TextView distanceUnitView;
	private TextView durationView;
	private TextView avgSpeedView;
	private TextView avgSpeedUnitView;
	private TextView maxSpeedView;
	private TextView maxSpeedUnitView;
	private String durationText;
	private float distance;
	private float avgSpeed;
	private float maxSpeed;
	private String distanceText;
	private String avgSpeedText;
	private String maxSpeedText;
	private ProgressDialog progressDialog;
	private LinearLayout mapButtonContainer;
	/**
	 * Written by the loader thread and read by its UI-thread runnable and by the vehicle button's
	 * click handler.
	 */
	private List<LatLng> trackPoints;
	private String startSnippet;
	private String endSnippet;
	private Resources resources;
	/**
	 * SAX handler that collects the points and the start and end snippet texts read by
	 * TrackLoader.
	 */
	private GpxTrackParser gpxHandler = new GpxTrackParser();
	private GoogleMap map;
	private ImageButton layerButton;
	private LinearLayout displayDataLayout;
	private String[] layerNames;
	private Polyline trackPolyline;
	private Marker startMarker;
	private Marker endMarker;
	private TrackLoader loaderThread;
	/**
	 * The file path is built as root + fileSaveFolder + gpxFileName with no separator added, so
	 * the folder extra must end with one.
	 */
	private String gpxFileName;
	private String fileSaveFolder;
	
	/**
	 * 2 selects miles, 3 selects nautical miles, and any other value keeps kilometres.
	 */
	private int unitSystem = 1;
	/**
	 * One formatter is reused, with its pattern switched before each group of values.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat();
	/**
	 * Overwritten in onCreate and compared with SUCCESS before onConfigurationChanged and onResume
	 * touch views.
	 */
	private int playServicesStatus = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		resources = this.getResources();
		//check google play service
		GoogleApiAvailability api = GoogleApiAvailability.getInstance();
		playServicesStatus = api.isGooglePlayServicesAvailable(this);
		// With no content view set, the view fields stay null, which is why the other handlers
		// check this status first.
		if (playServicesStatus != ConnectionResult.SUCCESS)
		{
			api.getErrorDialog(this, playServicesStatus, 0).show();
		}
		else
		{
			setContentView(R.layout.activity_track_line_in_map);

			// Show progress dialog
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(resources.getString(R.string.loading));
			progressDialog.setCancelable(false);
			// Not cancelable, so it stays up until TrackLoader dismisses it after drawing.
			progressDialog.show();
			
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			// The result arrives in onMapReady, which also starts the track loading.
			mapFragment.getMapAsync(this); // Getting googleMap
			
			layerNames = getResources().getStringArray(R.array.layers_array);
			layerButton = findViewById(R.id.map_layer);
			layerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(TrackLineActivity.this);
					builder.setItems(layerNames, new DialogInterface.OnClickListener() {
						// Set the layer depending on which layer name is clicked
						public void onClick(DialogInterface dialog, int item)
						{
							// The tapped index selects a name from layers_array, and setMapLayer
							// matches that name against localized strings.
							setMapLayer(layerNames[item]);
						}
					});
					AlertDialog alert = builder.create();
					alert.show(); // Show the built alert dialog
				}
			});
			mapButtonContainer = findViewById(R.id.container_map_button);
			// Shown again in onMapReady, so the layer button cannot be used before a map exists.
			mapButtonContainer.setVisibility(View.GONE); // Hide the button till map is ready
			
			vehicleImage = findViewById(R.id.track_line_vehicle_image);
			vehicleImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Moves the camera to the first point. The loader shows this button only when
					// there were points to draw and hides it otherwise.
					map.animateCamera(CameraUpdateFactory.newLatLng(trackPoints.get(0)));
				}

			});
			// Keys as the starting activity supplies them, including "fileSaveFloder".
			Bundle data = this.getIntent().getExtras();
			id = data.getString("id");
			gpxFileName = data.getString("gpxFileName");
			fileSaveFolder = data.getString("fileSaveFloder");
			unitSystem = data.getInt("mph_or_kmh");
			String distanceUnit = "KM";
			String speedUnit = "KM/H";

			displayDataLayout = findViewById(R.id.displayDataLayout);
			int orientation = resources.getConfiguration().orientation;
			// Applied now for the starting orientation; onConfigurationChanged applies it again on
			// rotation.
			applyOrientation(orientation);
			
			//get data from database
			DatabaseManager ds = DatabaseManager.getInstance();
			SQLiteDatabase sqDB = ds.openDatabase("TrackLineActivity");
			// Selects a single row by bound _id. When no row matches, vehicle stays "" and the
			// three texts stay null, so the views show nothing.
			Cursor c = sqDB.query("track", new String[] { "_id", "vehicle", "start_time",
					"end_time", "time_elapased", "distance", "max_speed", "avg_speed" }, "_id=?",
					new String[] { id }, null, null, "_id desc");

			if (c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				vehicle = c.getString(c.getColumnIndex("vehicle"));
				durationText = c.getString(c.getColumnIndex("time_elapased"));
				distance = c.getFloat(c.getColumnIndex("distance"));
				maxSpeed = c.getFloat(c.getColumnIndex("max_speed"));
				avgSpeed = c.getFloat(c.getColumnIndex("avg_speed"));
				
				if (unitSystem == 2) //mi
				{
					// Stored values are in kilometres. 10 km becomes 6.2137 and is shown as
					// "6.214" MI; with the factor 0.53996 for option 3, it becomes 5.3996, shown
					// as "5.400" N MI.
					distance = distance * 0.62137f;
					maxSpeed = maxSpeed * 0.62137f;
					avgSpeed = avgSpeed * 0.62137f;
					distanceUnit = "MI";
					speedUnit = "MPH";
				}
				else if (unitSystem == 3) //Knot
				{
					distance = distance * 0.53996f;
					maxSpeed = maxSpeed * 0.53996f;
					avgSpeed = avgSpeed * 0.53996f;
					distanceUnit = "N MI";
					speedUnit = "KNOT";
				}
				else //Km/h or others
				{
					distanceUnit = "KM";
					speedUnit = "KM/H";
				}
				
				// Distance gets three decimals and both speeds get two.
				decimalFormat.applyPattern("0.000");
				distanceText = decimalFormat.format(distance);
				decimalFormat.applyPattern("0.00");
				maxSpeedText = decimalFormat.format(maxSpeed);
				avgSpeedText = decimalFormat.format(avgSpeed);
			}
			c.close();
			ds.closeDatabase("TrackLineActivity");
			// A vehicle value not listed here leaves the layout's own image.
			if (vehicle.equals("car"))
			{
				vehicleImage.setImageResource(R.drawable.track_drive_gray);
			}
			else if (vehicle.equals("bike"))
			{
				vehicleImage.setImageResource(R.drawable.track_bike_gray);
			}
			else if (vehicle.equals("walk"))
			{
				vehicleImage.setImageResource(R.drawable.track_walk_gray);
			}
			else if (vehicle.equals("boat"))
			{
				vehicleImage.setImageResource(R.drawable.track_boat_gray);
			}
			else if (vehicle.equals("plane"))
			{
				vehicleImage.setImageResource(R.drawable.track_airplane_gray);
			}
			vehicleImage.invalidate();
			
			distanceView = findViewById(R.id.data_distance);
			distanceView.setText(distanceText);
			distanceUnitView = findViewById(R.id.distance_unit);
			distanceUnitView.setText(distanceUnit);
			
			durationView = findViewById(R.id.data_duration);
			durationView.setText(durationText);
			
			avgSpeedView = findViewById(R.id.data_avgspeed);
			avgSpeedView.setText(avgSpeedText);
			avgSpeedUnitView = findViewById(R.id.avgspeed_unit);
			avgSpeedUnitView.setText(speedUnit);
			
			maxSpeedView = findViewById(R.id.data_maxspeed);
			maxSpeedView.setText(maxSpeedText);
			maxSpeedUnitView = findViewById(R.id.maxspeed_unit);
			maxSpeedUnitView.setText(speedUnit);
		}
	}
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (playServicesStatus == ConnectionResult.SUCCESS)
		{
			// Reads the updated configuration and lays out the data and button rows again.
			int orientation = resources.getConfiguration().orientation;

			applyOrientation(orientation);
		}
	}
	/**
	 * Stacks both rows vertically in portrait and horizontally in landscape. Other orientation
	 * values leave them unchanged.
	 */
	private void applyOrientation(final int orientation)
	{
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			displayDataLayout.setOrientation(LinearLayout.VERTICAL);
			mapButtonContainer.setOrientation(LinearLayout.VERTICAL);
		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			displayDataLayout.setOrientation(LinearLayout.HORIZONTAL);
			mapButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		if (playServicesStatus == ConnectionResult.SUCCESS)
		{

		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onDestroy()
	{
		// Null until the loader has drawn a track.
		if (trackPolyline != null)
		{
			trackPolyline.remove();
		}
		super.onDestroy();
	}
	@Override
	public boolean onMarkerClick(final Marker marker)
	{
		// Only the start and end markers bounce. Returning false keeps the map's default click
		// behaviour.
		if (marker.equals(startMarker) || marker.equals(endMarker))
		{
			final Handler handler = new Handler();
			final long start = SystemClock.uptimeMillis();
			final Interpolator interpolator = new BounceInterpolator(); // Configure the scale

			handler.post(new Runnable() {
				@Override
				public void run()
				{
					long elapsed = SystemClock.uptimeMillis() - start; // Calculate time elapsed
					// Over 1500 ms, t runs from 0 to 1. At t = 0 the scale is 1 and the vertical
					// anchor is 3, raising the marker two heights above its point. From t = 1 on,
					// the interpolation gives 1, the scale is 0 and the anchor settles at 1.
					float t = elapsed / 1500f; // Computes the first 1.5 second of the entire animation (Duration)
					float value = 1 - interpolator.getInterpolation(t); // 1 to 0 in 1.5 seconds, with bounce
					float scale = Math.max(value, 0);
					marker.setAnchor(0.5f, 1 + (2 * scale));
					if (scale > 0.0)
					{
						// Repeats about every 16 ms until the scale reaches 0.
						handler.postDelayed(this, 16); // Post update event again till animation is done
					}
				}
			});
		}
		return false;
	}
	/**
	 * Reads and parses the gpx file off the UI thread, and then hands the drawing to the UI
	 * thread.
	 */
	class TrackLoader extends Thread
	{
		public TrackLoader()
		{
		}
		@Override
		public void run()
		{
			// Stays null when the file is missing or fails to open. Parsing is then skipped and
			// the points come from gpxHandler as it stands.
			InputStream in = null;
			//read gpx file
			if (FileUtils.exists(FileUtils.getRootPath() + fileSaveFolder + gpxFileName))
			{
				System.out.println("read from xml");
				try
				{
					in = FileUtils.openInputStream(FileUtils.getRootPath() + fileSaveFolder + gpxFileName);
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
					System.out.println("read from xml error");
				}
			}
			// read file into SAX parser to draw
			if (in != null)
			{
				try
				{
					// Parse exceptions are caught here, so drawing goes on with whatever the
					// handler collected before the failure.
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					// do not resolve external entities of the track file
					try
					{
						XMLReader reader = sp.getXMLReader();
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					}
					catch (SAXException e)
					{
						// the parser does not support these features
					}
					sp.parse(in, gpxHandler);
				}
				catch (Exception e)
				{
					
				}
				finally
				{
					try
					{
						// Runs whether parsing succeeded or not; in is known to be non-null inside
						// this block.
						in.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			// Read on the loader thread after parsing and used by the UI runnable below.
			trackPoints = gpxHandler.getLatLngs();
			startSnippet = gpxHandler.getStartInfo();
			endSnippet = gpxHandler.getEndInfo();
			
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					try
					{
						if (trackPoints != null)
						{
							// isMapReady also shows a toast when the map is null. The loader
							// starts only from onMapReady, so the map is set here.
							if (trackPoints.size() > 0 && isMapReady())
							{
								LatLng startPoint = trackPoints.get(0);
								LatLng endPoint = trackPoints.get(trackPoints.size() - 1);
								// The start marker is azure and the end marker keeps the default
								// colour. The camera opens at zoom 15 on the start point, and the
								// route is drawn as a 5-pixel red geodesic line.
								startMarker = map.addMarker(new MarkerOptions().position(startPoint).title(getResources().getString(R.string.startPoint)).snippet(startSnippet)
										.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
								endMarker = map.addMarker(new MarkerOptions().position(endPoint).title(getResources().getString(R.string.endPoint)).snippet(endSnippet));
								map.moveCamera(CameraUpdateFactory.newLatLngZoom(startPoint, 15));
								trackPolyline = map.addPolyline(new PolylineOptions().addAll(trackPoints).width(5.0f).color(Color.RED).geodesic(true));
								vehicleImage.setVisibility(View.VISIBLE);
							}
							else
							{
								ToastHelper.show(TrackLineActivity.this, "No Points", Toast.LENGTH_SHORT);
								vehicleImage.setVisibility(View.GONE);
							}
						}
					}
					catch (Exception e)
					{
						
					}
				}
			});
			// Runs on the loader thread right after the drawing is posted, not after it has
			// finished.
			progressDialog.dismiss();
		}
	}
	

	
	// Handles things after the map is ready
	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		// The map is stored before the loader starts, so the drawing step can rely on it.
		map = googleMap;
		map.setOnMarkerClickListener(TrackLineActivity.this);
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setCompassEnabled(true);
		mapButtonContainer.setVisibility(View.VISIBLE);
		loaderThread = new TrackLoader();
		loaderThread.start();
	}

	/**
	 * Sets the layer of the map
	 * 
	 * @param layer
	 *            selected layer
	 */
	private void setMapLayer(String layer)
	{
		// Names are compared with localized strings. An unknown name is only logged, and the map
		// type stays as it is.
		if (isMapReady()) // Check if map is ready before switching layers
		{
			if (layer.equals(getString(R.string.normal)))
			{
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
			else if (layer.equals(getString(R.string.hybrid)))
			{
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			}
			else if (layer.equals(getString(R.string.satellite)))
			{
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}
			else if (layer.equals(getString(R.string.terrain)))
			{
				map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			}
			else
			{
				Log.i("LDA", "Error setting layer with name " + layer);
			}
		}
	}

	// Check for null map object before interacting with map
	private boolean isMapReady()
	{
		// Has a side effect: a null map also shows the map-not-ready toast.
		boolean isReady = true;
		if (map == null)
		{
			// Can't set layer
			ToastHelper.show(TrackLineActivity.this, R.string.map_not_ready, Toast.LENGTH_SHORT);
			isReady = false;
		}
		return isReady;
	}
}
