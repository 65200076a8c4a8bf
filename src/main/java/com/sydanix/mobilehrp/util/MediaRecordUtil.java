/*
 * Records microphone audio to AMR files in a given folder and plays back one file at a time.
 * startRecord and stopRecord are called in pairs, and stopRecord fixes the duration that
 * getRecordFile reports with the file. The audioFile field serves both recording and playback, so
 * a new recording or setAudioFileByUrl changes what playAudio plays. releaseService frees both the
 * recorder and the player.
 */
package com.sydanix.mobilehrp.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 录音(AMR，存到给定目录)和播放录音
 */
public class MediaRecordUtil {

	private Context context;
	private String dir;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private File audioFile;
	private long startTime;
	private long times;

	public MediaRecordUtil(Context context, String dir) {
		this.context = context;
		this.dir = dir;
	}

	public void startRecord() {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// The millisecond timestamp in the name keeps recordings in the same folder apart.
		audioFile = new File(folder, "record_" + System.currentTimeMillis() + ".amr");
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(audioFile.getAbsolutePath());
			// MediaRecorder needs this order: source, format, encoder, output file, then prepare
			// and start.
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is freed and the file removed, so audioFile is null and
			// getRecordFile returns null.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			audioFile.delete();
			audioFile = null;
		}
	}

	public void stopRecord() {
		if (recorder != null) {
			try {
				// stop throws a RuntimeException when no valid audio was captured, such as a very
				// short take; it is caught so release still runs.
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
			// The duration is truncated to whole seconds: 2.9 s gives 2.
			times = (System.currentTimeMillis() - startTime) / 1000;
		}
	}

	/**
	 * 最近的录音："file"为录音文件，"times"为时长(秒)；没有录音时为null
	 */
	public Map<String, Object> getRecordFile() {
		if (audioFile == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("file", audioFile);
		map.put("times", times);
		return map;
	}

	/**
	 * 播放已有的录音文件
	 */
	public void setAudioFileByUrl(String path) {
		if (path != null) {
			// Replaces the current file while leaving times as it was, so getRecordFile then pairs
			// this path with the old duration.
			audioFile = new File(path);
		}
	}

	public void playAudio() {
		if (audioFile == null) {
			return;
		}
		// Any earlier player is released first, so at most one player exists at a time.
		playEndOrFail(false);
		try {
			player = new MediaPlayer();
			player.setDataSource(audioFile.getAbsolutePath());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On completion the player is released and the field cleared.
					playEndOrFail(true);
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放结束或停止播放；isEnd为true时停止正在播放的录音
	 */
	public void playEndOrFail(boolean isEnd) {
		if (player != null) {
			if (isEnd && player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	public void releaseService() {
		// Call this when the owner goes away, so an unfinished recording is stopped and both media
		// objects are freed.
		stopRecord();
		playEndOrFail(true);
	}
}
