/*
 * Keeps a set of circular location alerts keyed by id, stores them in a private app file, and
 * checks each new location fix against them, sending a broadcast Intent when a fix crosses an
 * alert's edge. addAlert, removeAlert and clearAlerts change the shared static map held by
 * SaveData and then write the whole map back to the file. The constructor must run first, because
 * it stores the service that every file access, toast and broadcast goes through, and it reloads
 * saved alerts. onLocation then walks every alert, decides whether to broadcast, updates each
 * alert's inside or outside state, and sets fireAlert from an estimate of how soon the device
 * could reach the edge.
 */
package fenronor.pd.service;

import fenronor.pd.internal.GeoMath;
import fenronor.pd.service.api.common.Point;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

public final class LocationAlert {
	
	/**
	 * Static and set by the constructor. SaveData.save, SaveData.load, the toasts and the
	 * broadcasts all read it, so none of them can work before a LocationAlert exists.
	 */
	private static MobilityService service;
	private static char[] cipherChars = {};
	private static long cipherKey = 4196442685588885170L;
	// Control-flow counters; they have no effect on the results.
	private static int flowCounter = 0;
	private static int flowState = 1;
    private SaveData saveData;
    /**
     * Result of the latest onLocation call. It is reset to false at the start of each call and set
     * when a timing check decides the edge may be reached within one polling period.
     */
    private boolean fireAlert = false;
    private boolean ignoreLocation = false;
    /**
     * The first non-null fix is stored here, and every fix is stored again after each alert is
     * processed.
     */
    private Location previousLocation = null;	
	
	/**
	 * One circular region. The other* fields hold the fix and accuracy recorded while the device
	 * was last judged inside, which later gives the second distance used to confirm a real exit.
	 */
	class Alert implements Serializable {
		private static final long serialVersionUID = 1L;
		double latitude;
		double longitude;
		long radius;
		double otherLatitude;
		double otherLongitude;
		float otherRadius;
		long expiration;
		long id;
		boolean exitAlert;
		boolean enterAlert;
		boolean active;
		private LocationAlert owner = LocationAlert.this;
		/**
		 * inside, outside and first are not written by save, so an alert loaded from the file
		 * starts with all three false.
		 */
		boolean inside = false;
		private long insideTime = 0;
		boolean outside = false;
		private long outsideTime = 0;
		/**
		 * Set only by addAlert and cleared after the alert's first pass through onLocation. It
		 * lets both broadcast checks run once without an earlier inside or outside state.
		 */
		boolean first = false;
	}
	
	static class SaveData implements Serializable {
		
		private static final long serialVersionUID = 1L;
		private static char[] nameChars = {};
		private static int nameFlowState = 1;
		/**
		 * Static, so every SaveData and LocationAlert shares one map. Keys are alert ids, so
		 * loading an id again replaces the earlier entry.
		 */
		private static HashMap<Long, Alert> alerts = new HashMap<Long, Alert>();
		private static SaveData instance = null;
		
		private SaveData() {
			
		}
		
		public static SaveData getInstance() {
			
			if(SaveData.instance == null) {
				SaveData.instance = new SaveData();
			}
			return SaveData.instance;
		}
		
		/**
		 * Rewrites the whole file each time: a count, then eleven fixed-type fields per alert.
		 * load must read them back in exactly this order. Any exception is caught here, so callers
		 * never see a failure.
		 */
		public static void save() {
			
			ObjectOutput objectOutput;
			
			try {
                objectOutput = new ObjectOutputStream(service.getApplicationContext().openFileOutput(decodeName(new int[] {}, "").intern(), Context.MODE_PRIVATE));
		        objectOutput.writeInt(SaveData.alerts.size());
		        Iterator<Alert> iter = SaveData.alerts.values().iterator();
		        while(iter.hasNext()) {
		        	Alert alert = iter.next();
		            objectOutput.writeDouble(alert.latitude);
		            objectOutput.writeDouble(alert.longitude);
		            objectOutput.writeLong(alert.radius);
		            objectOutput.writeDouble(alert.otherLatitude);
		            objectOutput.writeDouble(alert.otherLongitude);
		            objectOutput.writeFloat(alert.otherRadius);
		            objectOutput.writeLong(alert.expiration);
		            objectOutput.writeLong(alert.id);
		            objectOutput.writeBoolean(alert.exitAlert);
		            objectOutput.writeBoolean(alert.enterAlert);
		            objectOutput.writeBoolean(alert.active);
		        }
		        objectOutput.close();
			}
			catch (Exception e) {
				
			}
		}
		
		/**
		 * Reads the layout that save writes and adds each alert to the shared map without clearing
		 * it first. A missing or short file stops reading at the point of failure and keeps the
		 * alerts read so far. It always returns the singleton, never null.
		 */
		public static SaveData load(LocationAlert locationAlert) {
			
			if(SaveData.instance == null) {
				SaveData.instance = new SaveData();
			}
			SaveData saveData = SaveData.instance;
			try (ObjectInput objectInput = new ObjectInputStream(service.getApplicationContext().openFileInput(decodeName(new int[] {}, "").intern()))) {
		        int size = objectInput.readInt();
		        for(int i = 0; i < size; i++) {
		        	// Alert is an inner class, so it needs the outer LocationAlert instance passed
		        	// in here.
		        	Alert alert = locationAlert.new Alert();
		            alert.latitude = objectInput.readDouble();
		            alert.longitude = objectInput.readDouble();
		            alert.radius = objectInput.readLong();
		            alert.otherLatitude = objectInput.readDouble();
		            alert.otherLongitude = objectInput.readDouble();
		            alert.otherRadius = objectInput.readFloat();
		            alert.expiration = objectInput.readLong();
		            alert.id = objectInput.readLong();
		            alert.exitAlert = objectInput.readBoolean();
		            alert.enterAlert = objectInput.readBoolean();
		            alert.active = objectInput.readBoolean();
		            SaveData.alerts.put(alert.id, alert);
		        }
			}
			catch (Exception e) {
				
			}
			return saveData;
		}
		
		// Rebuilds an obfuscated string from the character table: unfold, rotate, reverse, shift.
	    private static String decodeName(int[] keys, String s)
	        throws UnsupportedEncodingException {
	    	
	        byte[] flags = s.getBytes("");
	        // The four key entries are, in order, the start index in nameChars, the output length,
	        // a subtracted shift, and a rotation count.
	        int offset = keys[0];
	        int length = keys[1];
	        int shift = keys[2];
	        int rotation = keys[3];
	        char[] source = nameChars;
	        char[] chars = new char[length];
	        System.arraycopy(source, offset, chars, 0, length);
	        char[] decoded;
	        if(flags == null) {
	            decoded = chars;
	        } else {
	            decoded = new char[length];
	            char previous = '\0';
	            for(int n = 0; n < length; n++) {
	                if(flags[n] == 1) {
	                    // Each output char is twice the table char, plus one where the flag byte
	                    // is 1, minus the previous output char. This makes each char depend on the
	                    // one before it.
	                    decoded[n] = (char)((chars[n] << 1) + 1 - previous);
	                } else {
	                    decoded[n] = (char)((chars[n] << 1) - previous);
	                }
	                previous = decoded[n];
	            }
	        }
	        if(rotation > 0) {
	            char[] copy = new char[length];
	            System.arraycopy(decoded, 0, copy, 0, length);
	            // Moves the first rotation chars to the end. For example, with length 5 and
	            // rotation 2, abcde becomes cdeab.
	            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
	            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
	        }
	        char[] reversed = new char[length];
	        for(int n = 0; n < length; n++) {
	            reversed[n] = decoded[(length - n) - 1];
	        }
	        if(shift > 0) {
	            for(int n = 0; n < length; n++) {
	                reversed[n] -= keys[2];
	            }
	        }
	        return new String(reversed);
	    }
	}
	
	/**
	 * Sets the static service before loading, because load opens its file through that service.
	 */
	public LocationAlert(MobilityService service) {
		
		LocationAlert.service = service;
        SaveData data = SaveData.load(this);
        if(data == null) {
        	data = SaveData.getInstance();
        }
        saveData = data;
	}

	public final void addAlert(double latitude, double longitude, long radius, long expiration, long id, boolean enterAlert, boolean exitAlert, boolean active) {

		// A duplicate id only shows a toast. The existing alert is left unchanged and nothing is
		// saved or logged.
		boolean bool = SaveData.alerts.containsKey(id);
		switch(bool? 1 : 0) {
		default:
			Toast.makeText(service, decode(0, '\u95d2', 55).intern(), Toast.LENGTH_SHORT).show();
			flowState = (119 + flowCounter) % 128;
			break;
		case 0:
			Alert alert = new Alert();
			alert.latitude = latitude;
			alert.longitude = longitude;
			alert.radius = radius;
			alert.expiration = expiration;
			alert.id = id;
	        alert.exitAlert = exitAlert;
	        alert.enterAlert = enterAlert;
	        alert.active = active;
	        alert.first = true;
	        SaveData.alerts.put(alert.id, alert);
	        SaveData.save();
	        MobilityService.log(decode(55, '\0', 25).intern() + latitude + decode(80, '\u429b', 5).intern() + longitude + decode(85, '\ud99b', 8).intern() + radius + decode(93, '\u410b', 5).intern() + expiration + decode(98, '\0', 4).intern() + id + decode(102, '\0', 6).intern() + enterAlert + decode(108, '\u646a', 7).intern() + exitAlert + decode(115, '\0', 10).intern() + active);
		}
	}
	
	/**
	 * A missing id shows a toast, but the remove, save and log still run.
	 */
	public static void removeAlert(long id) {
		
		boolean bool = SaveData.alerts.containsKey(id);
		switch(bool? 0 : 1) {
		case 0:
			break;
		default:
			Toast.makeText(service, decode(125, '\u1a4c', 23).intern(), Toast.LENGTH_SHORT).show();
		}
        SaveData.alerts.remove(id);
        SaveData.save();
        MobilityService.log(decode(148, '\0', 28).intern() + id);
	}
	
	public static void clearAlerts() {
		
        SaveData.alerts.clear();
        SaveData.save();
        MobilityService.log(decode(176, '\u5c00', 28).intern());
	}
	
	public static boolean isEmpty() {
		
		return SaveData.alerts.size() == 0;
	}
	
	// Decodes an obfuscated string by XOR-ing the character table with the key.
    private static String decode(int offset, char mask, int length) {

    	char[] chars = new char[length];
        for(int k = 0; k < length; k++) {
            // Each char is the table char XORed with its index times cipherKey and with the mask,
            // truncated to 16 bits. Each call site passes its own offset and length into the one
            // shared table.
            chars[k] = (char)(cipherChars[offset + k] ^ (long)k * cipherKey ^ (long)mask);
        }
        return new String(chars);
    }

    /**
     * Processes one fix for every stored alert. For each alert it may send an enter-type broadcast
     * or an exit-type broadcast, then updates inside or outside state, and saves if that state
     * changed. The type, geofence and significantChange arguments only choose which timing check
     * can set fireAlert.
     */
    public final void onLocation(int type, boolean geofence, boolean significantChange, Location location) {

    	boolean saveNeeded = false;
    	
		this.fireAlert = false;
		if(previousLocation == null) {
			previousLocation = location;
		}
    	// A null fix still fills previousLocation if it was empty, because the return comes after
    	// that step.
    	switch(location == null? 1 : 0) {
		case 0:
			break;
		default:
			return;
		}
        Iterator<Alert> iter = SaveData.alerts.values().iterator();
        while(iter.hasNext()) {
        	
        	flowCounter = (63 + flowState) % 128;
        	Alert alert = iter.next();
            Point alertLocation = new Point(alert.latitude, alert.longitude);
            Point previousAlertLocation = new Point(alert.otherLatitude, alert.otherLongitude);
            double currentDistance = GeoMath.distance(location, alertLocation);
            // d1 is the gap between the alert's edge and the nearest point of the fix's accuracy
            // circle. For example, with distance 500, accuracy 30 and radius 200, d1 = 270, so the
            // whole circle is beyond the edge. Any negative d1 counts as inside.
            double d1 = (currentDistance - location.getAccuracy()) - alert.radius;
            // d2 measures the same gap against the fix recorded while the device was last inside.
            // A negative d2 means the two accuracy circles still overlap.
            double d2 = (GeoMath.distance(location, previousAlertLocation) - location.getAccuracy()) - alert.otherRadius;
            // An enter notification skips the exit check for this alert.
            alerting: {
            switch(alert.enterAlert? 1 : 0) {
            case 1:
            	switch(alert.inside? 1 : 0) {
            	case 1:
            		flowCounter = (29 + flowState) % 128;
            		break;
            	default:
            		break;
            	}
            	// The first broadcast needs a state of inside with the new fix clear of the last
            	// inside fix, or the alert's first pass, and also d1 >= 0. Its two trailing
            	// boolean extras are true, false.
            	switch((alert.inside && d2 >= 0.0D) || alert.first? 1 : 0) {
            	case 1:
            		switch(d1 >= 0.0D? 1 : 0) {
            		case 1:
            			flowCounter = (19 + flowState) % 128;
            			Intent intent = new Intent(decode(204, '\ua5bc', 39).intern());
            			flowState = (121 + flowCounter) % 128;
            			intent.putExtra(decode(243, '\0', 8).intern(), location.getLatitude());
            			intent.putExtra(decode(251, '\0', 9).intern(), location.getLongitude());
            			intent.putExtra(decode(260, '\u43b9', 8).intern(), location.getAccuracy());
            			intent.putExtra(decode(268, '\0', 13).intern(), alert.latitude);
            			intent.putExtra(decode(281, '\0', 14).intern(), alert.longitude);
            			intent.putExtra(decode(295, '\0', 11).intern(), alert.radius);
            			intent.putExtra(decode(306, '\u5240', 2).intern(), alert.id);
            			intent.putExtra(decode(308, '\u3d8d', 4).intern(), true);
            			intent.putExtra(decode(312, '\uf214', 5).intern(), false);
            			service.sendBroadcast(intent);
        			    MobilityService.log(decode(317, '\0', 21).intern() + alert.id + decode(338, '\ua274', 5).intern() + alert.latitude + decode(80, '\u429b', 5).intern() + alert.longitude);
            			// Leaving the labelled block skips the exit check below, so one fix yields
            			// at most one broadcast per alert.
            			break alerting;
            		default:
            			break;
            		}
            		break;
            	default:
            		break;
            	}
            	break;
            case 0:
            	break;
            }
            	switch(alert.exitAlert? 1 : 0) {
            	case 0:
            		break;
            	default:
            		flowCounter = (123 + flowState) % 128;
            		switch(alert.outside? 0 : 1) {
            		case 0:
            			break;
            		default:
            			flowState = (57 + flowCounter) % 128;
            			break;
            		}
            	    // The second broadcast needs a state of outside or the alert's first pass, and
            	    // also d1 < 0. Its boolean extras are reversed: false, true.
            	    switch(alert.outside || alert.first? 1 : 0) {
            	    case 0:
            	    	break;
            	    default:
            	    	switch(d1 < 0.0D? 1 : 0) {
            	    	case 1:
                			flowCounter = (83 + flowState) % 128;
            	    		Intent intent = new Intent(decode(204, '\ua5bc', 39).intern());
            	    		intent.putExtra(decode(243, '\0', 8).intern(), location.getLatitude());
            	    		intent.putExtra(decode(251, '\0', 9).intern(), location.getLongitude());
            	    		intent.putExtra(decode(260, '\u43b9', 8).intern(), location.getAccuracy());
            	    		intent.putExtra(decode(268, '\0', 13).intern(), alert.latitude);
            	    		intent.putExtra(decode(281, '\0', 14).intern(), alert.longitude);
            	    		intent.putExtra(decode(295, '\0', 11).intern(), alert.radius);
            	    		intent.putExtra(decode(306, '\u5240', 2).intern(), alert.id);
            	    		intent.putExtra(decode(308, '\u3d8d', 4).intern(), false);
            	    		intent.putExtra(decode(312, '\uf214', 5).intern(), true);
            	    		service.sendBroadcast(intent);
            	    		MobilityService.log(decode(343, '\u2cb0', 22).intern() + alert.id + decode(338, '\ua274', 5).intern() + alert.latitude + decode(80, '\u429b', 5).intern() + alert.longitude);
                			break;
            	    	case 0:
                			break;
            	    	}
            	    	break;
            	    }
            		break;
            	}
            }
            	// d1 < 0 marks the alert inside, and d1 >= 0 marks it outside. saveNeeded is set
            	// only when the previous flags differ from the new ones.
            	state: switch(d1 >= 0.0D? 1 : 0) {
            	case 0:
    				switch(alert.inside? 0 : 1) {
    				default:
    					switch(alert.outside? 1 : 0) {
    					default:
    						break;
    					case 1:
    						saveNeeded = true;
    					}
    					break;
    				case 1:
    					saveNeeded = true;
    				}
					alert.inside = true;
					alert.outside = false;
					// Records this inside fix as the reference point that later d2 values are
					// measured against.
					alert.otherLatitude = location.getLatitude();
					alert.otherLongitude = location.getLongitude();
					alert.otherRadius = location.getAccuracy();
					// type 1 without significantChange uses 50 m/s and 30 s. Other types use 2 m/s
					// and 60 s, but only when geofence is true and significantChange is false.
					switch(type != 1? 1 : 0) {
					case 0:
						switch(significantChange? 0 : 1) {
						case 1:
			            	double vmax = 50.0;
			            	long frequency = 30000;
			            	// delta is the distance still inside the edge, which equals -d1.
			            	// maxsleep is how many milliseconds it would take to cover that at
			            	// vmax.
			            	double delta = alert.radius - currentDistance - location.getAccuracy();
			            	double maxsleep = delta / vmax * 1000.0;
			            	long currentTime = System.currentTimeMillis();
			            	long locationTime = location.getTime();
			            	double diff = maxsleep - frequency;
			            	diff += locationTime;
			            	// fireAlert is set when the fix time plus maxsleep minus the period is
			            	// already past. For example, delta 200 at 2 m/s gives 100000 - 60000 =
			            	// 40000 ms, so the flag is set once the fix is over 40 s old.
			            	if(diff < currentTime) {
			            		flowState = (13 + flowCounter) % 128;
			            		this.fireAlert = true;
			            	}
							break;
						case 0:
							break;
						}
						break;
					case 1:
						switch(geofence && !significantChange? 1 : 0) {
						default:
							flowState = (23 + flowCounter) % 128;
			            	double vmax = 2.0;
			            	long frequency = 60000;
			            	double delta = alert.radius - currentDistance - location.getAccuracy();
			            	double maxsleep = delta / vmax * 1000.0;
			            	long currentTime = System.currentTimeMillis();
			            	long locationTime = location.getTime();
			            	double diff = maxsleep - frequency;
			            	diff += locationTime;
			            	if(diff < currentTime) {
			            		this.fireAlert = true;
			            	}
		            		break;
						case 0:
							break;
						}
					}
            		break;
            	case 1:
            		// When the current fix still overlaps the last inside fix (d2 < 0), the state
            		// stays inside and nothing below runs, unless this is the alert's first pass.
            		switch(alert.inside && d2 < 0.0D? 1 : 0) {
            		case 1:
                		flowCounter = (35 + flowState) % 128;
                    	switch(alert.first? 1 : 0) {
                    	case 0:
                    		break state;
                    	default:
                			break;
                    	}
                		break;
            		default:
            			break;
            		}
            		switch(alert.inside? 1 : 0) {
            		default:
                		switch(alert.outside? 0 : 1) {
                		default:
                			break;
                		case 1:
                			saveNeeded = true;
                			break;
                		}
                		break;
            		case 1:
            			saveNeeded = true;
            			break;
            		}
					alert.inside = false;
					alert.outside = true;
					// The exit timing check runs only for alerts with exitAlert set. Here delta is
					// d1, the distance already beyond the edge.
					switch(alert.exitAlert? 1 : 0) {
					case 1:
		            	double vmax;
		            	long frequency;
		            	double delta;
		            	double maxsleep;
		            	long currentTime;
		            	long locationTime;
		            	double diff;

		            	// Here type 1 uses 50 m/s and 30 s regardless of significantChange. Other
		            	// types use 2 m/s and 60 s whenever geofence is true.
		            	switch(type == 1? 1 : 0) {
						default:
			            	vmax = 50.0;
			            	frequency = 30000;
			            	delta = d1;
			            	maxsleep = delta / vmax * 1000.0;
			            	currentTime = System.currentTimeMillis();
			            	locationTime = location.getTime();
			            	diff = maxsleep - frequency;
			            	diff += locationTime;
			            	if(diff < currentTime) {
			            		flowCounter = (57 + flowState) % 128;
			            		this.fireAlert = true;
			            	}
							break;
						case 0:
							switch(geofence? 1 : 0) {
							case 0:
								break;
							default:
								delta = d1;
								vmax = 2.0;
								frequency = 60000;
								delta = delta / vmax * 1000.0;
								currentTime = System.currentTimeMillis();
								locationTime = location.getTime();
								diff = delta - frequency;
								diff += locationTime;
								if(diff < currentTime) {
									this.fireAlert = true;
								}
								break;
							}
							break;
						}
						break;
					case 0:
						break;
					}
            	break;
            }
            previousLocation = location;
            alert.first = false;
            // saveNeeded is not reset between alerts, so once it is set, this alert and every
            // later alert in the same call write the file again.
            switch(saveNeeded? 1 : 0) {
            case 0:
            	break;
            case 1:
                SaveData.save();
                break;
            }
        }
    }
}
