/*
 * Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client uses the scan
 * span (repeat interval); it always reads the device's last known fix, so the mode, coordinate
 * type, address, direction and GPS settings are kept but change nothing.
 */
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;
	LocationMode locationMode;
	String coorType;
	boolean isNeedAddress;
	boolean needDeviceDirect;
	boolean openGps;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; below 1000 a started client gives one fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public enum LocationMode {
		Hight_Accuracy
	}
}
