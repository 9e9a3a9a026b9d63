/*
 * Holds one image entry for a picking or upload list, built directly or from a FilePathEntity
 * through getInstance. Both constructors start uploadState at -1.
 */
package com.dorronex.xbl.model;

import android.text.TextUtils;

import com.dorronex.xbl.util.BaseUtils;

import java.io.Serializable;

public class SingleImageModel implements Serializable {

	public SingleImageModel(String path, boolean isPicked, long filesize,
			long date, long id) {
		this.path = path;
		this.isPicked = isPicked;
		this.date = date;
		this.id = id;
		this.fileSize = filesize;
		this.uploadState = -1;
	}

	public SingleImageModel() {
		this.uploadState = -1;
	};

	/**
	 * 路径
	 */
	public String path;
	/**
	 * 文件名
	 */
	private String fileName;

	public String getFileName() {
		if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(path)) {
			// Resolves and caches the name on the first call once path is set; with a null or
			// empty path it returns whatever fileName already holds.
			fileName = BaseUtils.resolveWebfileName(path);
		}
		return fileName;
	}

	/**
	 * 是否被选择
	 */
	public boolean isPicked;
	/**
	 * 日期
	 */
	public long date;
	/**
	 * 唯一标识
	 */
	public long id;
	/**
	 * 在队列中的索引
	 */
	public int index;
	/**
	 * 是否上传成功 上传中-1
	 */
	public int uploadState;

	public long fileSize;

	public boolean isThisImage(String path) {
		return this.path.equalsIgnoreCase(path);
	}

	/**
	 * Copies size, path and the camera-or-create date in seconds, and marks the image picked; id
	 * and index stay at 0.
	 */
	public static SingleImageModel getInstance(FilePathEntity file) {
		SingleImageModel model = new SingleImageModel();
		model.fileSize = file.getFileSize();
		model.path = file.getPath();
		model.date = file.getCompareDate();
		model.isPicked = true;
		return model;
	}
}
