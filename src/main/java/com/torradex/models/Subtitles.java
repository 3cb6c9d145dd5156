/*
 * Serializable subtitle line with English and Vietnamese text, a millisecond time window, a media
 * link and listening, selection and practice state. Three constructors fill different subsets: two
 * parse timestamp strings and start in MediaState.None, and the third takes no times and leaves
 * mediaState null. Timestamp parsing follows the same "H:M:S.ms" rules as Conversation and throws
 * on malformed input.
 */
package com.torradex.models;

import com.torradex.models.enums.MediaState;

import java.io.Serializable;

public class Subtitles implements Serializable {
	private int id;
	private long startTime;
	private long endTime;
	private String english;
	private String vietnamese;
	private boolean selected;
	private boolean listened;
	/**
	 * Kept as a String and never set by a constructor, so it stays null until setListenId.
	 */
	private String listenId;
	private String mediaUrl;
	/**
	 * Null for objects built by the constructor that takes vocalCount and hasPractice.
	 */
	private MediaState mediaState;
	private int currentTime;
	private int vocalCount;
	private boolean hasPractice;
	public Subtitles(int id, String startTime, String endTime, String english, String vietnamese) {
		this.id = id;
		this.startTime = getDuration(startTime);
		this.endTime = getDuration(endTime);
		this.english = english;
		this.vietnamese = vietnamese;
		this.mediaState = MediaState.None;
	}

	/**
	 * Leaves id at 0, so every line built this way shares that id.
	 */
	public Subtitles(String startTime, String endTime, String english, String vietnamese, String mediaUrl) {
		this.startTime = getDuration(startTime);
		this.endTime = getDuration(endTime);
		this.english = english;
		this.vietnamese = vietnamese;
		this.mediaUrl = mediaUrl;
		this.mediaState = MediaState.None;
	}

	/**
	 * Builds a line without timing: startTime and endTime stay 0 and mediaState stays null.
	 */
	public Subtitles(int id, String english, String vietnamese, int vocalCount, boolean hasPractice) {
		this.id = id;
		this.english = english;
		this.vietnamese = vietnamese;
		this.vocalCount = vocalCount;
		this.hasPractice = hasPractice;
	}

	public int getVocalCount() {
		return vocalCount;
	}

	public void setVocalCount(int vocalCount) {
		this.vocalCount = vocalCount;
	}

	public boolean isHasPractice() {
		return hasPractice;
	}

	public void setHasPractice(boolean hasPractice) {
		this.hasPractice = hasPractice;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public String getVietnamese() {
		return vietnamese;
	}

	public void setVietnamese(String vietnamese) {
		this.vietnamese = vietnamese;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Example: "01:00:00.250" gives 3600000 + 0 + 0 + 250 = 3600250 ms. The sum is computed in int
	 * before widening to long, so it wraps for inputs past about 596 hours.
	 */
	private long getDuration(String time) {
		String[] datePlTime = time.split(":");
		int hour = Integer.valueOf(datePlTime[0]);
		int minute = Integer.valueOf(datePlTime[1]);

		String[] secAndMs = datePlTime[2].split("\\.");
		return hour * 60 * 60 * 1000 + minute * 60 * 1000 + Integer.valueOf(secAndMs[0]) * 1000 + Integer.valueOf(secAndMs[1]);
	}

	public boolean isListened() {
		return listened;
	}

	public void setListened(boolean listened) {
		this.listened = listened;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getListenId() {
		return listenId;
	}

	public void setListenId(String listenId) {
		this.listenId = listenId;
	}

	public MediaState getMediaState() {
		return mediaState;
	}

	public void setMediaState(MediaState mediaState) {
		this.mediaState = mediaState;
	}

	public int getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(int currentTime) {
		this.currentTime = currentTime;
	}
}
