/* Stand-in for Baidu location's LocationClientOption: keeps the options; LocationClient uses the scan span. */
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps, isNeedAddress;
	private String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
