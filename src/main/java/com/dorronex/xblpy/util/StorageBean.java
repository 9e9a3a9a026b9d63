/*
 * Holds a disk's path, drive label, and total and available space in megabytes, and formats those
 * sizes for display.
 */
package com.dorronex.xblpy.util;

public class StorageBean {
	
    // 磁盘路径
    private String path;
    // 磁盘符
    private String drive;
    
    private float driveTotalMB;
    private float driveAvailableMB;
    
	public String getDrive() {
		return drive;
	}
	public void setDrive(String drive) {
		this.drive = drive;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public float getDriveTotalMB() {
		return driveTotalMB;
	}
	public String getDriveTotal() {
		return format(driveTotalMB);
	}
	public void setDriveTotalMB(float driveTotalMB) {
		this.driveTotalMB = driveTotalMB;
	}
	public float getDriveAvailableMB() {
		return driveAvailableMB;
	}
	public String getDriveAvailable() {
		return format(driveAvailableMB);
	}
	public void setDriveAvailableMB(float driveAvailableMB) {
		this.driveAvailableMB = driveAvailableMB;
	}
	
	/**
	 * Converts bytes to megabytes by dividing by 1048576: 5242880 bytes lowers the available value
	 * by 5.
	 */
	public void decreaseDriveAvailable(long dicreaseBytes) {
		// 按字节数减少可用空间
		this.driveAvailableMB = driveAvailableMB - (dicreaseBytes / (1024 * 1024.f));
	}
	
	/**
	 * Rounds to one decimal: 512.34 gives "512.3M", while 2048 switches to gigabytes and gives
	 * "2.0G".
	 */
	private String format(float sizeMB) {
		StringBuilder sb = new StringBuilder();
		if(sizeMB < 1024) {
			// M为单位
			sb.append(Math.round(sizeMB * 10)/10.f + "M");
		} else {
			// G为单位
			sb.append(Math.round((sizeMB/1024) * 10)/10.f + "G");
		}
		return sb.toString();
	}
	
}
