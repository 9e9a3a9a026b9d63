/*
 * Describes one local or remote media file queued for upload: its paths, location strings,
 * timestamps in seconds, size and upload counters. Date strings are computed from the timestamps
 * on first request and cached in fields. Both the sort order and the date label prefer the camera
 * time over the create time. The jpeg and gif checks take their file name from path, so path must
 * be set before either is called, and a path that is an http or https URL counts as already
 * uploaded.
 */
package com.dorronex.xbl.model;

import android.text.TextUtils;

import com.dorronex.xbl.util.BaseUtils;

import java.io.Serializable;
import java.util.Date;

public class FilePathEntity implements Serializable,Comparable<FilePathEntity>{
	
	private boolean isVideo;
	private String path;
	private String embellishpath;
	private String compressPath;
	private String originalpath;
	private String latitude;
	private String longitude;
	private long cameraTime;
	private long createTime;
	private String createDateStr;
	private String cameraDateStr;
	private boolean completeUpload;
	private int uploadTimes;
	private long fileSize;
	private float filesizeInmb;
	/**
	 * Cached last path segment used by the type checks, filled on first use.
	 */
	private String endfix;
	private int totalFailTimes;
	
	
	public String getEmbellishpath() {
		return embellishpath;
	}
	public void setEmbellishpath(String embellishpath) {
		this.embellishpath = embellishpath;
	}
	public int getTotalFailTimes() {
		return totalFailTimes;
	}
	public void addTotalFailTimes() {
		totalFailTimes++;
	}
	public boolean inNetwork(){
		return !TextUtils.isEmpty(path)
				&& (path.toLowerCase().startsWith("http:") ||
						path.toLowerCase().startsWith("https:"));
	}
	public String getOriginalpath() {
		return originalpath;
	}
	public void setOriginalpath(String originalpath) {
		this.originalpath = originalpath;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public boolean isVideo() {
		return isVideo;
	}
	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}
	public int getUploadTimes() {
		return uploadTimes;
	}
	/**
	 * Counts an attempt in both counters; resetUploadTimes clears only uploadTimes, so
	 * totalFailTimes keeps the running total across resets.
	 */
	public void addUploadTimes() {
		this.uploadTimes++;
		this.totalFailTimes++;
	}
	public void resetUploadTimes() {
		this.uploadTimes = 0;
	}
	/**
	 * Uses cameraTime unless it is 0, so a file without camera data sorts by its create time.
	 */
	public long getCompareDate(){
		return cameraTime == 0 ? createTime : cameraTime; 
	}
	public void setCameraTime(long cameraTime) {
		this.cameraTime = cameraTime;
	}
	/**
	 * @return the fileSize
	 */
	public long getFileSize() {
		return fileSize;
	}
	/**
	 * @param fileSize the fileSize to set
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	/**
	 * Returns false only for a jpg or jpeg name of 2 MB or more; every other name returns true.
	 * Size in MB is derived from fileSize, e.g. 3145728 bytes / 1024 / 1024 = 3.0, which returns
	 * false.
	 */
	public boolean isPngorLittle(){
		if(TextUtils.isEmpty(endfix)){
			// With no slash in path, lastIndexOf gives -1 and the whole path becomes the name.
			endfix = path.substring(path.lastIndexOf("/")+1);
		}
		if(endfix.toLowerCase().contains("jpg") || endfix.toLowerCase().contains("jpeg")){
			// A stored value below 0.0001 is treated as not yet computed.
			if(filesizeInmb < 0.0001f){
				filesizeInmb = fileSize / 1024.0f / 1024.0f;
			}
			if(filesizeInmb < 2.0f){
				return true;
			}
			else{
				return false;
			}
		}
		return true;
	}
	public boolean isGif(){
		if(TextUtils.isEmpty(endfix)){
			endfix = path.substring(path.lastIndexOf("/")+1);
		}
		return endfix == null ? false : endfix.toLowerCase().contains("gif");
	}
	public String getCompressPath() {
		return compressPath;
	}
	public void setCompressPath(String compressPath) {
		this.compressPath = compressPath;
	}

	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	/**
	 * 拍照日期优先
	 */
	public String getCompareDateStr(){
		String cacheStr = getCameraDateStr();
		if(TextUtils.isEmpty(cacheStr)){
			cacheStr = getCreateDateStr();
		}
		return cacheStr;
	}
	 
	public String getCreateDateStr() {
		if(TextUtils.isEmpty(createDateStr)){
			// Timestamps are in seconds, hence the multiplication to milliseconds for Date.
			Date date = new Date(createTime * 1000);
			createDateStr = BaseUtils.getFormatter("yyyy-MM-dd").format(date);
		}
		return createDateStr;
	}
	private String getCameraDateStr() {
		// Stays null while cameraTime is 0, which makes getCompareDateStr fall back to the create
		// date.
		if(TextUtils.isEmpty(cameraDateStr) && cameraTime != 0){
			Date date = new Date(cameraTime * 1000);
			cameraDateStr = BaseUtils.getFormatter("yyyy-MM-dd").format(date);
		}
		return cameraDateStr;
	}
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public boolean isCompleteUpload() {
		// A remote http or https path counts as complete even if the flag was never set.
		return completeUpload || inNetwork();
	}
	public void setCompleteUpload(boolean completeUpload) {
		this.completeUpload = completeUpload;
	}
	/**
	 * Orders newest first: a larger compare date sorts before a smaller one.
	 */
	@Override
	public int compareTo(FilePathEntity another) {
		return this.getCompareDate() > another.getCompareDate() ? -1 : (this.getCompareDate() == another.getCompareDate() ? 0 : 1);
	}
	
	public boolean isFileExist(){
		return BaseUtils.isFileExist(path,false);
	}
}
