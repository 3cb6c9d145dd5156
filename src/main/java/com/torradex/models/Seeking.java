/*
 * Serializable record of an id, English and Vietnamese subtitle text and a sound URL.
 */
package com.torradex.models;

import java.io.Serializable;

public class Seeking implements Serializable {
	/**
	 * These fields have package access, so other classes in com.torradex.models can read or change
	 * them without the accessors.
	 */
	int id;
	String enSub, viSub, soundUrl;

	public Seeking(int id, String enSub, String viSub, String soundUrl) {
		this.id = id;
		this.enSub = enSub;
		this.viSub = viSub;
		this.soundUrl = soundUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEnSub() {
		return enSub;
	}

	public void setEnSub(String enSub) {
		this.enSub = enSub;
	}

	public String getViSub() {
		return viSub;
	}

	public void setViSub(String viSub) {
		this.viSub = viSub;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}
}
