/*
 * Plays one sound at a time through a single static MediaPlayer, from either app assets or a file
 * path. Every start releases the previous player first, and completion or stop releases it too.
 * currentPosition holds the paused position, with -1 meaning there is nothing to resume.
 */
package com.dorronex.xblpy.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xblpy.MyApplication;

import java.io.IOException;

/**
 *创建音频池
 */
public class SoundPool {
	
	private static MediaPlayer mPlayer;
	private static int currentPosition;
	private static MyApplication mBaseApplication = MyApplication.INSTANCE;
	
	
	public static void play(String path){
		
		// Null or empty paths are ignored. A path outside BaseConst.SDPATH that contains ".mp3" is
		// treated as an asset name, e.g. "bg/a.mp3"; anything else, such as SDPATH plus "/a.mp3"
		// or "b.wav", is opened as a file.
		if(path != null && path.length()>=1){
			
			//非sd卡下的绝对路径
			if(!path.startsWith(BaseConst.SDPATH) && path.indexOf(".mp3") >= 0){
				
				playAssetsMusic(path);
			}else{
				
				playSDcard(path);
			}
		}
	}

	/**
	 * 播放sd卡下的音乐
	 * @param path
	 */
	private static void playSDcard(final String path) {
		
		if(mPlayer != null){
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			currentPosition = -1;
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// On completion the player is released and the field cleared, so a later resume does
		// nothing.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer player) {
				
				if(mPlayer != null){
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
					currentPosition = -1;
				}
			}
		});
	}

	/**
	 * 停止播放
	 */
	public static void stop(){
		
		if(mPlayer != null){
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			currentPosition = -1;
		}
	}
	
	/**
	 *  播放assets面下指定路径下的音乐
	 */
	private static void playAssetsMusic(String musicname){
		
		try {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
				currentPosition = -1;
			}
			AssetFileDescriptor afd = mBaseApplication.getResources().getAssets().openFd(musicname);
			// Always true here, since the block above has just cleared the field.
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
				// The descriptor can be closed once setDataSource returns; the player keeps its
				// own reference.
				afd.close();
				mPlayer.prepare();
				//并开始播放
				mPlayer.start();
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer player) {
						
						if(mPlayer != null){
							mPlayer.stop();
							mPlayer.release();
							mPlayer = null;
							currentPosition = -1;
						}
					}
				});
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 暂停播放音乐
	 */
	public static void pauseAssetsMusic(){
		
		try {
			if(mPlayer != null && mPlayer.isPlaying()){
				
				//保存当前播放到的位置
				currentPosition = mPlayer.getCurrentPosition();
				mPlayer.pause();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 继续播放音乐
	 */
	public static void resumeAssetsMusic(){
		
		try {
			if(mPlayer != null && currentPosition != -1){
				
				mPlayer.seekTo(currentPosition);
				mPlayer.start();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
