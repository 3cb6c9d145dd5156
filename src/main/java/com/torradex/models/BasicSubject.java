/*
 * Serializable value holder for a course entry: id, title, lesson type, links, description,
 * progress percent and test settings. It has no behavior beyond field access. Which fields are
 * filled depends on which of the three constructors built it, and the rest keep Java defaults
 * until a setter is called.
 */
package com.torradex.models;

import com.torradex.models.enums.LessonType;

import java.io.Serializable;

public class BasicSubject implements Serializable {

	private int courseId;
	private String title;
	private LessonType lessonType;
	private String url;
	private String imageUrl;
	private String description;
	/**
	 * Lesson, vocabulary and sentence counts are kept as strings, not numbers, so callers get them
	 * back exactly as passed in.
	 */
	private String lessonCount;
	/**
	 * Spelled vocalcount here and in its getter and setter, while the full constructor's parameter
	 * is vocalCount.
	 */
	private String vocalcount;
	private String sentencesCount;
	private int percent;
	private String postIdTest;
	private boolean isSkipTest;

	/**
	 * Fills every field except lessonType, which stays null.
	 */
	public BasicSubject(int courseId, String title, String url, String imageUrl, String description, String lessonCount, String vocalCount, String sentencesCount, int percent, String postIdTest, boolean isSkipTest) {
		this.courseId = courseId;
		this.title = title;
		this.url = url;
		this.imageUrl = imageUrl;
		this.description = description;
		this.lessonCount = lessonCount;
		this.vocalcount = vocalCount;
		this.sentencesCount = sentencesCount;
		this.percent = percent;
		this.postIdTest = postIdTest;
		this.isSkipTest = isSkipTest;
	}

	/**
	 * Sets only the id, title, links and description; the counts, lessonType and postIdTest stay
	 * null, percent is 0 and isSkipTest is false.
	 */
	public BasicSubject(int courseId, String title, String url, String imageUrl, String description) {
		this.courseId = courseId;
		this.title = title;
		this.url = url;
		this.imageUrl = imageUrl;
		this.description = description;
	}

	/**
	 * Sets only id, title and lessonType; every string field other than title stays null.
	 */
	public BasicSubject(int courseId, String title, LessonType lessonType) {
		this.courseId = courseId;
		this.title = title;
		this.lessonType = lessonType;
	}

	public String getLessonCount() {
		return lessonCount;
	}

	public void setLessonCount(String lessonCount) {
		this.lessonCount = lessonCount;
	}

	public String getVocalcount() {
		return vocalcount;
	}

	public void setVocalcount(String vocalcount) {
		this.vocalcount = vocalcount;
	}

	public String getSentencesCount() {
		return sentencesCount;
	}

	public void setSentencesCount(String sentencesCount) {
		this.sentencesCount = sentencesCount;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public LessonType getLessonType() {
		return lessonType;
	}

	public void setLessonType(LessonType lessonType) {
		this.lessonType = lessonType;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getPostIdTest() {
		return postIdTest;
	}

	public void setPostIdTest(String postIdTest) {
		this.postIdTest = postIdTest;
	}

	public boolean isSkipTest() {
		return isSkipTest;
	}

	public void setSkipTest(boolean skipTest) {
		isSkipTest = skipTest;
	}
}
