/*
 * Stand-in for the RongCloud IM location message: a place the user picked to send, as a latitude,
 * a longitude and the address found for it.
 */
package io.rong.message;

public class LocationMessage {

	private final double latitude;
	private final double longitude;
	private final String address;

	public LocationMessage(double latitude, double longitude, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}
}
