/*
 * Shows a Baidu map with the device's own position and a car's reported position, and lets the
 * user jump between them. A LocationClient delivers device fixes about every second in bd09ll
 * coordinates to MyLocationListener, which moves the blue dot and accuracy circle and recenters
 * the map while followMyLocation is true. A LocationReceiver broadcast receiver delivers the car
 * position, which is converted from GPS to Baidu coordinates, drawn as a car marker and circle,
 * and centered, which turns following off. Map gestures also turn following off, and the
 * my-location button turns it back on. Device fixes run only between onResume and onPause, and
 * tapping the car marker opens the car's coordinates in an external map app.
 */
package luo.digitaldashboardgps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.text.DecimalFormat;

import luo.location.LocationReceiver;
import luo.customview.MapContainerLayout;
import luo.customview.ToastHelper;

public class BaiduMapFindMyCarActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener 
{
	/**
	 * Cached in onCreate and used to read the current orientation.
	 */
	Resources resources;
    /** 地图控件管理器 */
    private MapContainerLayout mapContainer;
    /** 地图控件 */
    private MapView mapView;
    /** 地图管理器  */
    private BaiduMap baiduMap;
    /** 定位客户端 */
	private LocationClient locationClient;
	/** 我的位置的圆圈覆盖物 */
	private Circle locationCircle;
	/** 寻找我的汽车 按钮 */
	private ImageView findCarButton;
	/** 地图图层名称 */
	private String[] layerNames;
	/** 广告的容器 */
	private LinearLayout adContainer;
	/** 横幅广告 */
	private BannerView bannerView;
	
	/////////////////////////////////////////////////////////////////////////////
	
    /** 我的位置的定位接收者 */
    private MyLocationListener locationListener = new MyLocationListener();
    /** 第一次定位标志 */
	private boolean initialized = true;
	
	/** 定位汽车的广播接收者 */
	private LocationReceiver carReceiver = null;
	/** 坐标转换器 */
	private CoordinateConverter coordinateConverter = new CoordinateConverter();
	/** 汽车位置的圆圈覆盖物 */
	private Circle carCircle = null;
	
	/** 我的位置 */
	private LatLng myLatLng = null; 
	/** 汽车的位置 */
	private LatLng carLatLng = null;
	/** 我的位置点的marker */
	private Marker locationMarker = null;
	/** 汽车位置点的marker */
	private Marker carMarker = null;
	/** 地图是否跟随我的位置移动 */
	private boolean followMyLocation = true;
	
	/** 我的位置点图标 */
	private BitmapDescriptor myLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.new_blue_dot);
	/** 汽车图标 */
	private BitmapDescriptor carIcon = BitmapDescriptorFactory.fromResource(R.drawable.mycar);
	
	/** 我的位置的半径 */
	private int locationRadius = 0;
	
	/** 距离的DecimalFormat*/
	private DecimalFormat distanceFormat = new DecimalFormat();
	
	/////////////////////////////////////////////////////////////////////////////

	/** 地图图层按钮 */
	private ImageView layerButton = null;
	/** 回到我的位置按钮 */
	private ImageView myLocationButton = null;
	
	/////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.resources = this.getResources();
		
		// 初始化定位服务  
	    this.locationClient = new LocationClient(this);
	    // 注册定位监听接口
	    this.locationClient.registerLocationListener(this.locationListener);
	    // 设置定位参数
	    LocationClientOption option = new LocationClientOption();
	    // GPS is allowed, fixes come back in bd09ll so they can be drawn without conversion, and a
	    // 1000 ms scan span makes the client report repeatedly instead of once.
	    option.setOpenGps(true);
	    option.setCoorType("bd09ll");
	    option.setScanSpan(1000);  // 1s  
	    this.locationClient.setLocOption(option);
	    
	    // Set once here, so every car coordinate passed to coord() is treated as GPS type and
	    // converted to the map's coordinate system.
	    this.coordinateConverter.from(CoordinateConverter.CoordType.GPS);
		   
	    // Must come before the findViewById calls below, which would otherwise return null.
	    this.setContentView(R.layout.activity_baidumap_find_my_car);
	    
		this.mapContainer = findViewById(R.id.mapview_container);
		// Any user pan or zoom clears following, so the next device fix does not drag the view
		// back to the user.
		this.mapContainer.setUpdateMapAfterUserInterectionListener(
				new MapContainerLayout.OnUserInteractionListener() 
				{
					@Override
					public void onUserInteraction() {
						// 取消地图跟随我的位置移动
						BaiduMapFindMyCarActivity.this.followMyLocation = false;
					}
				});
		
		this.mapView = this.findViewById(R.id.bmapView);       
		this.baiduMap = this.mapView.getMap();
		
		// Traffic is drawn, and the map starts at zoom 18 before any position is known.
		this.baiduMap.setTrafficEnabled(true);
		MapStatusUpdate mapStatus = MapStatusUpdateFactory.zoomTo(18.0f);
		this.baiduMap.animateMapStatus(mapStatus);
		
		this.baiduMap.setOnMarkerClickListener(this);
		
		// 注册获取汽车位置的广播接收者
		this.carReceiver = new LocationReceiver();
		// Uses the receiver's own filter; it stays registered until onDestroy.
		this.registerReceiver(this.carReceiver, this.carReceiver.intentFilter());
	    this.carReceiver.setCallback(new LocationReceiver.LocationCallback() {
			
			@Override
			public void onLocationResult(LatLng carLatLng, float radius, long timestamp) {

				// 更新汽车位置
				if(carLatLng != null) {
					
					// Keeps the raw, unconverted coordinate; onMarkerClick builds the geo URI from
					// this value, not from the converted map position.
					BaiduMapFindMyCarActivity.this.carLatLng = carLatLng;
					
					// 坐标转换
					BaiduMapFindMyCarActivity.this.coordinateConverter.coord(carLatLng);
					// The converter is stateful, so coord() has to be called before convert() for
					// each new car point.
					LatLng bndLatLng = BaiduMapFindMyCarActivity.this.coordinateConverter.convert();
					
					MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(bndLatLng, 
							18.0f);
					baiduMap.animateMapStatus(mapStatus);
					
					// Without this, the device fix that arrives about a second later would move
					// the map away from the car.
					BaiduMapFindMyCarActivity.this.followMyLocation = false;
					
					// The circle and marker are created on the first result and only moved
					// afterwards, so repeated results never stack overlays.
					if(BaiduMapFindMyCarActivity.this.carCircle == null) {
						CircleOptions co = new CircleOptions()
							.center(bndLatLng)
							.radius((int)radius)
							.stroke(new Stroke(Color.YELLOW,2))
							.fillColor(Color.argb(10, 10, 100, 90));
						BaiduMapFindMyCarActivity.this.carCircle = (Circle)BaiduMapFindMyCarActivity.this.baiduMap.addOverlay(co);
					} 
					else {
						// The float radius is truncated, so 25.8 m becomes 25 m.
						BaiduMapFindMyCarActivity.this.carCircle.setRadius((int)radius);
						BaiduMapFindMyCarActivity.this.carCircle.setCenter(bndLatLng);
					}
					
					if(BaiduMapFindMyCarActivity.this.carMarker == null) {
						// Anchor (0.5, 1.0) puts the bottom center of the car icon on the
						// position.
						MarkerOptions mo = new MarkerOptions()
							.position(bndLatLng)
							.anchor(0.5f, 1.0f)
							.icon(BaiduMapFindMyCarActivity.this.carIcon);
						BaiduMapFindMyCarActivity.this.carMarker = (Marker)BaiduMapFindMyCarActivity.this.baiduMap.addOverlay(mo);
					}
					else {
						BaiduMapFindMyCarActivity.this.carMarker.setPosition(bndLatLng);
					}
				} 
			}
		});
	    
	    // Asks for the car position right away; the find-car button asks again later.
	    this.carReceiver.startLocating(this);
		    
		String[] layerArray = this.getResources().getStringArray(R.array.layers_array);
		// Only items 0 and 2 of the resource array are offered, so dialog index 0 means normal and
		// index 1 means satellite, which is what the switch below relies on.
		this.layerNames = new String[] { 
			layerArray[0], layerArray[2]
		};
		
		// 设置地图图层类型按钮点击事件监听
		this.layerButton = findViewById(R.id.map_layer);
		this.layerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Shows a toast and opens no dialog when the map is not available.
				if(BaiduMapFindMyCarActivity.this.isMapReady()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(BaiduMapFindMyCarActivity.this);

					builder.setItems(BaiduMapFindMyCarActivity.this.layerNames, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							switch (which) {
							case 0:
								BaiduMapFindMyCarActivity.this.baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
								break;
							
							case 1:
								BaiduMapFindMyCarActivity.this.baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
								break;

							default:
								break;
							}
						}
					});
					
					AlertDialog dlg = builder.create();
					dlg.show();
				}
			}
		});
		
		// 设置回到我的位置的按钮点击事件监听
		this.myLocationButton = this.findViewById(R.id.go_mylocation);
		this.myLocationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps before the first device fix do nothing.
				if(BaiduMapFindMyCarActivity.this.myLatLng != null) {
					BaiduMapFindMyCarActivity.this.followMyLocation = true;
					MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLng(BaiduMapFindMyCarActivity.this.myLatLng);
					BaiduMapFindMyCarActivity.this.baiduMap.animateMapStatus(mapStatus);
				}
			}
		});
		
		// 设置寻找我的汽车按钮点击事件监听
		this.findCarButton = 
				this.findViewById(R.id.find_my_car);
		
		this.findCarButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaiduMapFindMyCarActivity.this.carReceiver.startLocating(BaiduMapFindMyCarActivity.this);
			}
		});
		
		// Runs once at start; onConfigurationChanged runs it again.
		this.applyOrientation(this.resources.getConfiguration().orientation);
		
		// 加载广告
	    this.adContainer = this.findViewById(R.id.container_adview);
	    // Stays hidden until an ad arrives; onADReceiv makes it visible.
	    this.adContainer.setVisibility(View.GONE);
		this.bannerView = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
		this.bannerView.setRefresh(30);
		this.bannerView.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(int arg0) {
				System.out.println("BannerNoAD，eCode=" + arg0);
			}

			@Override
			public void onADReceiv() {
				System.out.println("ONBannerReceive");
				BaiduMapFindMyCarActivity.this.adContainer.setVisibility(View.VISIBLE);
			}
		});
		this.bannerView.loadAD();
		this.adContainer.addView(this.bannerView);
	}

	
	@Override
	protected void onPause() {
		// Stopped here and restarted in onResume, so no device fixes are taken while the activity
		// is paused.
		this.locationClient.stop();   // 停止定位服务 
		this.mapView.onPause();
		super.onPause();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the orientation from the cached Resources rather than from newConfig.
		this.applyOrientation(this.resources.getConfiguration().orientation);
	}
	
	/**
	 * 屏幕方向变化时调用，目前无需调整UI
	 */
	private void applyOrientation(int orientation) {
	}


	@Override
	protected void onResume() {
		this.locationClient.start();  // 启动定位服务
		this.mapView.onResume();
		
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		
		this.bannerView.destroy();
		
		if(this.carReceiver != null) {
			// Pairs with the registerReceiver call in onCreate.
			this.unregisterReceiver(this.carReceiver);
		}
		
		this.mapView.onDestroy();
		// Clearing the field makes MyLocationListener skip any fix that arrives after destruction.
		this.mapView = null;
		
		if(this.myLocationIcon != null) {
			// The icons are released here, so no overlay may be created with them after this
			// point.
			this.myLocationIcon.recycle();
			this.myLocationIcon = null;
		}
		
		if(this.carIcon != null) {
			this.carIcon.recycle();
			this.carIcon = null;
		}
	    
		System.gc();
		
		super.onDestroy();
	}
	
	/**
	 * 判断地图是否准备好
	 */
	private boolean isMapReady() {
		
		// Returns true only when baiduMap is non-null; otherwise it shows a toast and returns
		// false.
		boolean isReady = false;

		if(this.baiduMap == null) {
			ToastHelper.show(this, R.string.map_not_ready, Toast.LENGTH_SHORT);
		} 
		else {
			isReady = true;
		}
		
		return isReady;
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

	    @Override
	    public void onReceiveLocation(BDLocation location) {
			// Ignores empty results and results that arrive after onDestroy has cleared mapView.
			if (location != null && BaiduMapFindMyCarActivity.this.mapView != null){
				// 获取我的位置
				LatLng myLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				BaiduMapFindMyCarActivity.this.myLatLng = myLatLng;
				
				// The accuracy radius is truncated to whole metres, so 12.9 becomes 12.
				BaiduMapFindMyCarActivity.this.locationRadius = (int)location.getRadius();
				// 更新我的位置位置
				BaiduMapFindMyCarActivity.this.updateLocationOverlay(myLatLng, 
						BaiduMapFindMyCarActivity.this.locationRadius);
			}
	    }
	    
		/**
		 * Required by the listener interface; hotspot messages are ignored.
		 */
		@Override
		public void onConnectHotSpotMessage(String s, int i) {    
	    }
	}
	
	/**
	 * 绘制我的位置覆盖物
	 */
	private void updateLocationOverlay(LatLng latLng, int radius) {

		// Same pattern as the car overlays: the circle and marker are built on the first fix and
		// moved on later fixes.
		if (this.locationCircle == null) {
			CircleOptions co = new CircleOptions().center(latLng)
					.radius(radius)
					.stroke(new Stroke(Color.YELLOW, 2))
					.fillColor(Color.argb(10, 10, 100, 90));
			this.locationCircle = (Circle)this.baiduMap.addOverlay(co);
		} else {
			this.locationCircle.setRadius(radius);
			this.locationCircle.setCenter(latLng);
		}
		
		if (this.locationMarker == null) {
			// Centre anchor and flat mode keep the dot centred on the fix and lying on the map
			// plane.
			this.locationMarker = (Marker)this.baiduMap.addOverlay(new MarkerOptions()
				.position(latLng)
				.anchor(0.5f, 0.5f)
				.flat(true)
				.icon(this.myLocationIcon));
		} else {
			this.locationMarker.setPosition(latLng);
		}
		
		// Recenters only while following is on; a gesture or a car result turns it off.
		if (this.followMyLocation) {
			this.baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		}
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		
		// 点击汽车图标时用地图客户端打开汽车位置
		if(marker == this.carMarker) {
			// carLatLng is set in the same callback that creates carMarker, so it is non-null
			// whenever this branch runs.
			try {
				// 移动汽车图标到中心显示位置
				this.baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(this.carMarker.getPosition()));
				
				// A geo URI whose q is the car's lat,lng with a label in brackets opens an external
				// map app with the car marked there.
				Uri uri = Uri.parse("geo:" + this.carLatLng.latitude + "," + this.carLatLng.longitude + "?q=" + this.carLatLng.latitude + "," + this.carLatLng.longitude + "(我的汽车)");
				// For a car at 31.2, 121.5 the URI becomes geo:31.2,121.5?q=31.2,121.5(我的汽车).
				Intent it = new Intent(Intent.ACTION_VIEW,uri);  
		    	this.startActivity(it);
			} catch (Exception e) {
				// Any exception, such as no installed app able to handle the geo URI, ends in this
				// toast.
				ToastHelper.show(this, "未安装地图客户端！", Toast.LENGTH_LONG);
			}
		}
		
		// Returning true consumes the click for every marker, including the location marker.
		return true;
	}
}
