/*
 * Serializable holder for one latitude and longitude pair, both set by its single constructor.
 */
package fenronor.pd.service.reversegeocoding;

import java.io.Serializable;

public class GeoLocation implements Serializable
{
	private double latitude = -1000;
	private double longitude = -1000;
	
	public GeoLocation(double latitude, double longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
