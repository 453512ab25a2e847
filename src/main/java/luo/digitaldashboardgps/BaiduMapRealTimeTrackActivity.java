/*
 * Shows a recording track live on a Baidu map. A background RefreshThread copies new points from
 * the shared TrackData, converted from GPS to Baidu coordinates, into finished 10000-point
 * segments plus the open trackPoints list. Each pass then posts a UI pass that adds new segments,
 * redraws the open line, the connector to the latest fix, the accuracy circle, the marker and
 * speed bubble, and the summary figures. The Baidu LocationClient feeds currentLocation through
 * MyLocationListener between onResume and onPause. The worker and the UI pass both lock on the
 * activity around the shared lists.
 */
package luo.digitaldashboardgps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import luo.app.App;
import luo.customview.InfoBubbleView;
import luo.customview.MapContainerLayout;
import luo.gps.GpsData;
import luo.track.TrackData;
import luo.util.DurationUtils;

/**
 * 百度地图实时轨迹
 */
public class BaiduMapRealTimeTrackActivity extends BaseActivity
		implements BaiduMap.OnMarkerClickListener{
	
	/**
	 * Their orientation is switched by applyOrientation on create and on configuration changes.
	 */
	private LinearLayout buttonContainer, dataContainer;
	Resources resources;
	/**
	 * After onCreate this holds two names, so dialog index 0 is the normal map and index 1 is
	 * satellite.
	 */
	private String[] layerNames;
	
	private LinearLayout adContainer;
	private BannerView bannerView;
	//容纳地图的自定义控件
	private MapContainerLayout mapContainer;
	//百度地图控件
	private MapView mapView;
	//地图对象
	private BaiduMap baiduMap;

	//百度地图SDK之定位客户端
	private LocationClient locationClient;
	private App app;
	private GpsData gpsInfo;
	/**
	 * The refresh thread reads points and totals from this object, which the application shares.
	 */
	private TrackData trackData;
	//保存实时轨迹点的列表
	private List<LatLng> trackPoints;
	/**
	 * Created on the first UI pass that has points, then only updated through setPoints.
	 */
	private Polyline trackLine;
	/**
	 * Joins the last recorded track point to the newest location fix.
	 */
	private Polyline currentLine;
	private Circle accuracyCircle;
	//保存轨迹线的选项
	private PolylineOptions trackLineOptions;
	private PolylineOptions currentLineOptions;

	/**
	 * Writes currentLocation and accuracy, which the UI pass reads on its next run.
	 */
	private MyLocationListener locationListener = new MyLocationListener();

	/**
	 * The first updateCurrentLocation call zooms to level 15; later calls only re-center while
	 * followUser is true.
	 */
	private boolean firstLocate = true;
	//坐标转换模块
	private CoordinateConverter coordConverter = new CoordinateConverter();
	//已分段保存的轨迹线段选项
	private List<PolylineOptions> lineSegments = new ArrayList<PolylineOptions>();
	//已添加到地图的线段数
	private int drawnSegments = 0;

	/**
	 * Stays null until the first fix, and the UI pass then falls back to the last track point.
	 */
	private LatLng currentLocation = null;
	private Marker startMarker = null;
	private MarkerOptions startMarkerOptions = null;
	private Marker currentMarker = null;
	/**
	 * Cleared by touching the map or tapping the start marker, and set again by the location
	 * button or by tapping the current marker.
	 */
	private boolean followUser = true;
	//用到的图标等图片资源
	private BitmapDescriptor startIcon = BitmapDescriptorFactory.fromResource(R.drawable.start);
	private BitmapDescriptor dotIcon = BitmapDescriptorFactory.fromResource(R.drawable.new_blue_dot);
	//起点和当前位置标记的信息气泡
	private InfoBubbleView startInfo = null;
	private InfoBubbleView currentInfo = null;
	//地图气泡窗口（自定义View）
	private InfoWindow infoWindow;
	//气泡Y轴上的偏移量（单位：像素）
	private int startInfoOffset = -50;
	/**
	 * Both offsets are scaled by screen density in onCreate.
	 */
	private int currentInfoOffset = -8;

	//定位精度半径
	private int accuracy = 0;
	/**
	 * 显示移动速度的气泡是否可显示
	 */
	private boolean showCurrentInfo = true;

	/**
	 * Created once in onResume and flagged to stop in onDestroy, so pause and resume cycles keep
	 * the same thread.
	 */
	private RefreshThread refreshThread = null;
	//记录数据格式化
	private DecimalFormat decimalFormat = new DecimalFormat();

    /**
     * These totals stay in km, km/h and seconds; unitFactor is applied only when they are
     * formatted.
     */
    private float distanceKm = 0f;
    private float averageSpeed = 0f;
    private float maxSpeed = 0f;
    private long durationSeconds;

	//显示笔记数据用的TextView
	private TextView distanceText, durationText, avgSpeedText, maxSpeedText;
	//显示各笔记数据单位用的TextView
	private TextView distanceUnitText, avgSpeedUnitText, maxSpeedUnitText;
	//显示单位模式，1表示公制km/h，2表示英制mph，其他表示节
	private int unitMode = 1;
	//速度单位换算因子
	private float unitFactor = 1.0f;
	//显示海里，英里，公里的单位
	private String unitLabel = "km/h";

	/**
	 * 卫星/普通切换地图图层按钮
	 */
	private ImageView layerButton = null;

	/**
	 * 导向当前定位点按钮
	 */
	private ImageView locationButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		
		app = (App)getApplication();
		gpsInfo = app.getGpsData();
		trackData = app.getTrackData();
		trackPoints = new ArrayList<LatLng>();
		
		locationClient = new LocationClient(this);
		//注册监听函数
		locationClient.registerLocationListener(locationListener);
		//配置定位SDK参数
		LocationClientOption option = new LocationClientOption();  
		//打开GPS  
		option.setOpenGps(true);  
		//设置坐标类型  
		option.setCoorType("bd09ll");
		//设置扫描间隔 
		option.setScanSpan(1000);  
		// Fixes arrive about every 1000 ms in bd09ll coordinates, so currentLocation needs no
		// further conversion.
		locationClient.setLocOption(option);
		
		// Track points are GPS coordinates; each use sets coord() and then calls convert() to get
		// a Baidu point.
		coordConverter.from(CoordinateConverter.CoordType.GPS);
		
		setContentView(R.layout.activity_baidumap_real_time_track);
		
		//按屏幕密度缩放气泡偏移量
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dpi = dm.densityDpi;
		//以240dpi（1.5x）为基准
		startInfoOffset *= (dpi/240f);
		currentInfoOffset *= (dpi/240f);
		
		//应用界面
		mapContainer = findViewById(R.id.mapview_container);
		// Any user gesture on the map stops auto-centering until the user asks for it again.
		mapContainer.setUpdateMapAfterUserInterectionListener(new MapContainerLayout.OnUserInteractionListener() {
			@Override
			public void onUserInteraction() {
				followUser = false;
			}
		});
		mapView = findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		baiduMap.setTrafficEnabled(true);
		//地图缩放级别设为15
		MapStatusUpdate zoomOptions = MapStatusUpdateFactory.zoomTo(15);
		baiduMap.animateMapStatus(zoomOptions);
		
		//设置标记点击事件
		baiduMap.setOnMarkerClickListener(this);
	
		//切换地图图层按钮
		layerNames = getResources().getStringArray(R.array.layers_array);
		// Keeps entries 0 and 2 of the resource array, which therefore needs at least three
		// entries.
		layerNames = new String[]{layerNames[0], layerNames[2]};
		layerButton = findViewById(R.id.map_layer);
		layerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When baiduMap is null, a toast is shown instead of the dialog.
				if (isMapReady()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(BaiduMapRealTimeTrackActivity.this);
					builder.setItems(layerNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								//普通地图
								baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
								break;
							case 1:
								//卫星地图
								baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
								break;
							}
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});
		
		//回到当前定位点按钮
		locationButton = findViewById(R.id.go_mylocation);
		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prefers the latest fix and falls back to the last track point; with neither, the
				// tap does nothing.
				if (currentLocation != null) {
					showCurrentInfo = true;
					followUser = true;
					MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(currentLocation);
					baiduMap.animateMapStatus(update);
				}
				else {
					int size = trackPoints.size();
					if (size > 0) {
						showCurrentInfo = true;
						followUser = true;
						MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(trackPoints.get(size-1));
						baiduMap.animateMapStatus(update);
					}
				}
			}
		});

		//处理传入的参数
		unitMode = getIntent().getExtras().getInt("mph_or_kmh");
		String distanceUnit;
		String speedUnit;
		// unitFactor turns km and km/h into the chosen unit: 100 km/h shows as 62.14 mph or 54.00
		// knot.
		if (unitMode == 1) {
			unitLabel = "km/h";
			unitFactor = 1;
			distanceUnit = "KM";
			speedUnit = "KM/H";
		}
		else if (unitMode == 2) {
			unitLabel = "mph";
			unitFactor = 0.62137f;
			distanceUnit = "MI";
			speedUnit = "MPH";
		}
		else {
			unitLabel = "knot";
			unitFactor = 0.53996f;
			distanceUnit = "N MI";
			speedUnit = "KNOT";
		}
		
		//记录数据加载
		distanceText = findViewById(R.id.data_distance);
        distanceText.setText("0.000");
        distanceUnitText = findViewById(R.id.distance_unit);
        distanceUnitText.setText(distanceUnit);
        durationText = findViewById(R.id.data_duration);
        durationText.setText("00:00:00");
        avgSpeedText = findViewById(R.id.data_avgspeed);
        avgSpeedText.setText("0.00");
        avgSpeedUnitText = findViewById(R.id.avgspeed_unit);
        avgSpeedUnitText.setText(speedUnit);
        maxSpeedText = findViewById(R.id.data_maxspeed);
        maxSpeedText.setText("0.00");
        maxSpeedUnitText = findViewById(R.id.maxspeed_unit);
        maxSpeedUnitText.setText(speedUnit);
		
        //气泡实例
		startInfo = new InfoBubbleView(this);
		//气泡标题固定
		startInfo.setTitle(resources.getString(R.string.startPoint));
		
		// This bubble shows only the speed title, refreshed on each location update.
		currentInfo = new InfoBubbleView(this);
		//当前位置气泡只显示标题
		currentInfo.setContentVisibility(View.GONE);
		currentInfo.setTitle("0.00"+unitLabel);
		
		buttonContainer = findViewById(R.id.container_map_button);
		dataContainer = findViewById(R.id.displayDataLayout);
		//适应横屏/竖屏
		applyOrientation(resources.getConfiguration().orientation);
		
		//广告条
		adContainer = findViewById(R.id.container_adview);
		// The banner reloads by its own refresh setting and is destroyed in onDestroy.
		bannerView = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
		bannerView.setRefresh(30);
		bannerView.setADListener(new AbstractBannerADListener() {
			@Override
			public void onNoAD(int arg0) {
				System.out.println("BannerNoAD，eCode=" + arg0);
			}
			@Override
			public void onADReceiv() {
				System.out.println("ONBannerReceive");
			}
		});
		bannerView.loadAD();
		adContainer.addView(bannerView);
	}

	/**
	 * Only location updates and the map pause here; the refresh thread keeps polling until
	 * onDestroy.
	 */
	@Override
	protected void onPause() {
		//不可见时停止定位
		locationClient.stop();
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//适应横屏/竖屏
		applyOrientation(resources.getConfiguration().orientation);
	}
	/**
	 * 依据横屏/竖屏状态加载布局
	 * @param orientation Configuration.ORIENTATION_PORTRAIT/LANDSCAPE
	 */
	private void applyOrientation(int orientation) {
		// Orientations other than portrait and landscape leave both containers as they are.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			dataContainer.setOrientation(LinearLayout.VERTICAL);
			buttonContainer.setOrientation(LinearLayout.VERTICAL);
		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dataContainer.setOrientation(LinearLayout.HORIZONTAL);
			buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		}
	}
	
	@Override
	protected void onResume() {
		locationClient.start();
		mapView.onResume();

		//启动刷新轨迹线数据线程，只启动一次
		if (refreshThread == null) {
			refreshThread = new RefreshThread(1000);
			refreshThread.start();
		}

        super.onResume();
	}
	
	@Override
    protected void onDestroy() {
		// The thread is flagged and mapView is nulled before the icons are recycled, so late UI
		// passes and fixes return early.
		bannerView.destroy();
		if (refreshThread != null) {
			// The loop sees the flag at its next check. Drawing that a pass under way still posts
			// is skipped once mapView is cleared below.
			refreshThread.stopped = true;
			refreshThread = null;
		}
	    mapView.onDestroy();
	    mapView = null;
	    
	    if (startIcon != null) {
	    	startIcon.recycle();
	    	startIcon = null;
	    }
	    if (dotIcon != null) {
	    	dotIcon.recycle();
	    	dotIcon = null;
	    }
	    System.gc();
    	super.onDestroy();
    }
	
	/**
	 * Copies latitude and longitude unchanged; the datum shift to Baidu coordinates is done
	 * afterwards by coordConverter.
	 */
	private static LatLng toBaidu(com.google.android.gms.maps.model.LatLng latLng) {
		return new LatLng(latLng.latitude, latLng.longitude);
	}

	/**
	 * 检测地图是否已准备好
	 */
	private boolean isMapReady() {
		// Returns false, with a short toast, while baiduMap is null.
		if (baiduMap == null) {
			Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * 在地图上更新当前位置必要的组件
	 */
	private void updateCurrentLocation(LatLng location, int accuracy) {
		// The first call creates the circle and marker, and later calls only move them. A radius
		// of 0 is passed when the position is a track point rather than a fix.
		if (accuracyCircle == null) {
			CircleOptions cOptions = new CircleOptions().center(location)
					.radius(accuracy).stroke(new Stroke(Color.YELLOW, 2))
					.fillColor(Color.argb(10, 10, 100, 90));
			accuracyCircle = (Circle)baiduMap.addOverlay(cOptions);
		}
		else {
			accuracyCircle.setRadius(accuracy);
			accuracyCircle.setCenter(location);
		}
		
		if (currentMarker == null) {
			MarkerOptions mOptions = new MarkerOptions().position(location)
					.anchor(0.5f, 0.5f).flat(true).icon(dotIcon);
			currentMarker = (Marker)baiduMap.addOverlay(mOptions);
		}
		else {
			currentMarker.setPosition(location);
		}
		
		//更新当前位置气泡
		if (showCurrentInfo) {
			// getSpeed is in m/s, and 3.6 gives km/h: 10 m/s is 36 km/h, which shows as 22.37 mph.
			float speed = gpsInfo.isSpeedValid() ? gpsInfo.getSpeed()*3.6f : 0f;
			decimalFormat.applyPattern("0.00");
			currentInfo.setTitle(decimalFormat.format(speed*unitFactor) + " " + unitLabel);
			// The bubble is rebuilt at each update so it follows the marker; tapping the start
			// marker suppresses it.
			infoWindow = new InfoWindow(currentInfo, location, currentInfoOffset);
			baiduMap.showInfoWindow(infoWindow);
		}
		
		if (firstLocate) {
			MapStatusUpdate zoomPoint = MapStatusUpdateFactory.newLatLngZoom(location, 15);
			baiduMap.animateMapStatus(zoomPoint);
			firstLocate = false;
		} else if (followUser) {
			MapStatusUpdate centerPoint = MapStatusUpdateFactory.newLatLng(location);
			baiduMap.animateMapStatus(centerPoint);
		}
	}
	//标记点击事件
	@Override
	public boolean onMarkerClick(Marker marker) {
		// The start marker exists only after trackData had a point, so get(0) has something to
		// read.
		if (marker == startMarker) {
			showCurrentInfo = false;
			followUser = false;
			//设置气泡内容 - 显示起点时间
			DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getResources().getConfiguration().locale);
			startInfo.setContent(format.format(trackData.getPoints().get(0).time));
			infoWindow = new InfoWindow(startInfo, startMarker.getPosition(), startInfoOffset);
			baiduMap.showInfoWindow(infoWindow);
			MapStatusUpdate centerPoint = MapStatusUpdateFactory.newLatLng(startMarker.getPosition());
			baiduMap.animateMapStatus(centerPoint);
		}
		else if (marker == currentMarker) {
			showCurrentInfo = true;
			followUser = true;
			MapStatusUpdate centerPoint = MapStatusUpdateFactory.newLatLng(currentMarker.getPosition());
			baiduMap.animateMapStatus(centerPoint);
		}
		//消耗（不传递）事件
		return true;
	}
	
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation loc) {
			// mapView is null after onDestroy, so fixes that arrive late are dropped.
			if (loc != null && mapView != null) {
				currentLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
				// The radius in metres is truncated to whole metres for the circle.
				accuracy = (int)loc.getRadius();
			}
		}
		@Override
		public void onConnectHotSpotMessage(String str, int i) {}
	}
	
	/**
	 * 刷新绘制轨迹线及必要的地图元素
	 */
	class RefreshThread extends Thread {
		/**
		 * Volatile so that the loop sees the flag set from the UI thread.
		 */
		public volatile boolean stopped = false;
		private int refreshInterval = 1000;
		
		public RefreshThread(int interval) {
			refreshInterval = interval;
		}
		
		@Override
		public void run() {
			System.out.println("BaiduMapRealTimeTrackActivity:ThreadRefreshLine:thread start");
			while (!stopped) {
				// Sizes are taken before the lock; points added after this are picked up on the
				// next pass.
				int dataSize = trackData.getPoints().size();
				int trackPointsSize = trackPoints.size();
				int segmentsSize = lineSegments.size();
				//从轨迹笔记获取新轨迹点
				// The points are added under the lock that the UI pass holds while it draws them.
				synchronized (BaiduMapRealTimeTrackActivity.this) {
					if (dataSize > 0) {
						//起点的标记只记一次
						if (startMarkerOptions == null) {
							// Built once from the first recorded point; the UI pass adds the
							// marker when it first draws.
							coordConverter.coord(toBaidu(trackData.getPoints().get(0).latLng));
							startMarkerOptions = new MarkerOptions().position(
									coordConverter.convert()).icon(startIcon);
						}
						//本次需要添加点数足够多，表明应该新建轨迹线
						if (segmentsSize == 0 && trackPointsSize == 0 && dataSize >= 10000) {
							//计算需要新建的轨迹线段数
							int k = (dataSize-1)/9999;
							for (int i=1;i<=k;i++) {
								List<LatLng> line = new ArrayList<LatLng>();
								for (int j=(i-1)*9999;j<=i*9999;j++) {
									coordConverter.coord(toBaidu(trackData.getPoints().get(j).latLng));
									line.add(coordConverter.convert());
								}
								if (line.size() == 1) line.add(line.get(0));
								lineSegments.add(new PolylineOptions().width(5).color(Color.GREEN).points(line));
							}
							//把多余点存进trackPoints
							for (int i=k*9999;i<dataSize;i++) {
								coordConverter.coord(toBaidu(trackData.getPoints().get(i).latLng));
								trackPoints.add(coordConverter.convert());
							}
						}
						else {
							//当前点数多于已有轨迹线对应的总点数，表明有新点，要判断点数是否达到上限，以做分段处理
							if (dataSize > segmentsSize*9999+trackPointsSize) {
								int i = trackPointsSize + segmentsSize*9999;
								for (;i<dataSize;i++) {
									coordConverter.coord(toBaidu(trackData.getPoints().get(i).latLng));
									trackPoints.add(coordConverter.convert());
									//当前线段已达10000点，需要分段处理
									if (trackPoints.size() == 10000) {
										break;
									}
								}
								//i<dataSize表示当前线段已满，剩余的点放进新的线段，
								//分段处的点在两条线段中重复，使轨迹线连续
								if (i < dataSize) {
									lineSegments.add(new PolylineOptions().width(5).color(Color.GREEN).points(trackPoints));
									//开始新的线段
									trackPoints = new ArrayList<LatLng>();
									for (;i<dataSize;i++) {
										coordConverter.coord(toBaidu(trackData.getPoints().get(i).latLng));
										trackPoints.add(coordConverter.convert());
									}
								}
							}
						}
					}
				}
				//到UI线程渲染地图，先判断地图引用是否有效
				if (isMapReady()) {
					runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Drawing posted by a pass that was under way at onDestroy is skipped.
						if (mapView == null) return;
						// The same lock as the worker keeps trackPoints and lineSegments from
						// changing while they are drawn.
						synchronized (BaiduMapRealTimeTrackActivity.this) {
							try {
								int pointsLength = trackPoints.size();
								int segmentsLength = lineSegments.size();
								//依次添加尚未加载的轨迹线段
								for (int i=drawnSegments;i<segmentsLength;i++) {
									baiduMap.addOverlay(lineSegments.get(i));
									// After a bulk load, the start marker goes on with the first
									// segment.
									if (startMarker == null && startMarkerOptions != null)
										startMarker = (Marker)baiduMap.addOverlay(startMarkerOptions);
								}
								//更新已加载的线段数
								drawnSegments = segmentsLength;
							
								//有数据
								if (pointsLength > 0) {
									//如果线段不存在，则新建，且有点则绘制当前位置
									if (trackLine == null) {
										// A single point is doubled so the polyline gets two
										// points.
										if (pointsLength == 1) {
											//only one point
											List<LatLng> xline = new ArrayList<LatLng>();
											xline.add(trackPoints.get(0));
											xline.add(trackPoints.get(0));
											trackLineOptions = new PolylineOptions().width(5)
													.color(0xFF00B3FD).points(xline);
										}
										else
											trackLineOptions = new PolylineOptions().width(5)
													.color(0xFF00B3FD).points(trackPoints);
										trackLine = (Polyline)baiduMap.addOverlay(trackLineOptions);
										//添加当前定位点
										if (currentLocation != null) {
											// The connector runs from the last recorded point to
											// the newest fix.
											List<LatLng> bline = new ArrayList<LatLng>();
											bline.add(trackPoints.get(pointsLength-1));
											bline.add(currentLocation);
											if (currentLine == null) {
												currentLineOptions = new PolylineOptions().width(5)
														.color(0xFFFF9E00).points(bline);
												currentLine = (Polyline)baiduMap.addOverlay(currentLineOptions);
											}
											else {
												currentLine.setPoints(bline);
											}
											updateCurrentLocation(currentLocation, accuracy);
										}
										else {
											// With no fix yet, the marker sits on the last track
											// point with a zero-radius circle.
											updateCurrentLocation(trackPoints.get(pointsLength-1), 0);
										}
										//添加起始点标记
										if (startMarker == null && startMarkerOptions != null)
											startMarker = (Marker)baiduMap.addOverlay(startMarkerOptions);
									}
									else {
										if (pointsLength == 1) {
											//only one point
											List<LatLng> xline = new ArrayList<LatLng>();
											xline.add(trackPoints.get(0));
											xline.add(trackPoints.get(0));
											trackLine.setPoints(xline);
										}
										else
											trackLine.setPoints(trackPoints);
										//添加当前定位点
										if (currentLocation != null) {
											List<LatLng> bline = new ArrayList<LatLng>();
											bline.add(trackPoints.get(pointsLength-1));
											bline.add(currentLocation);
											if (currentLine == null) {
												currentLineOptions = new PolylineOptions().width(5)
														.color(0xFFFF9E00).points(bline);
												currentLine = (Polyline)baiduMap.addOverlay(currentLineOptions);
											}
											else {
												currentLine.setPoints(bline);
											}
											updateCurrentLocation(currentLocation, accuracy);
										}
										else {
											updateCurrentLocation(trackPoints.get(pointsLength-1), 0);
										}
									}
								}
								//没有笔记数据，但是有GPS定位，把地图中心设为当前GPS定位点
								else if (currentLocation != null) {
									updateCurrentLocation(currentLocation, accuracy);
								}
								// Converts m/s to km/h, metres to km and ms to s; 12345 m shows as
								// 12.345 km or 7.671 mi.
								averageSpeed = trackData.getAverageSpeed() * 3.6f;
	                            distanceKm = trackData.getDistance() / 1000f;
	                            durationSeconds = trackData.getDuration() / 1000;
	                            maxSpeed = trackData.getMaxSpeed() * 3.6f;
								//更新笔记记录
								durationText.setText(DurationUtils.formatDuration(durationSeconds));
								decimalFormat.applyPattern("0.000");
								distanceText.setText(decimalFormat.format(distanceKm*unitFactor));
								decimalFormat.applyPattern("0.00");
								avgSpeedText.setText(decimalFormat.format(averageSpeed*unitFactor));
								maxSpeedText.setText(decimalFormat.format(maxSpeed*unitFactor));
							}
							catch (Exception ex) {}
						}
					}
					});
				}
				try {
					// The interval is the 1000 ms given in onResume, so stop takes effect within
					// about one sleep.
					Thread.sleep(refreshInterval);
				} catch (Exception e) {}
			}
			System.out.println("BaiduMapRealTimeTrackActivity:ThreadRefreshLine:thread exit");
		}
	}
}
