/*
 * One lesson of a course as the lesson list shows it: post id, relative (group) title, title and
 * the title shown in a child row, image link, description, its skills and steps, the screen to
 * open, locked/enabled/test flags, its own percent and the percent shown on its parent row, the
 * page it was loaded from and, for a group head, the other lessons of the group. Two more flags
 * belong to the list: whether the row is expanded (showing) and whether that state was just
 * changed. Serializable for Intents and Bundles, Cloneable so a reloaded lesson can replace the
 * one in the list.
 */
package com.torradex.models.lesson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class Lesson implements Serializable, Cloneable {
    private String postId;
    private String relativeTitle;
    private String title;
    private String childTitle;
    private String imageUrl;
    private String description;
    private ArrayList<Skill> skills;
    private ArrayList<Step> steps;
    /**
     * Name of a SkillType constant when the lesson opens one screen directly; null otherwise.
     */
    private String screenName;
    private boolean isLocked;
    private boolean isEnabled;
    private int percent;
    private int parentPercent;
    private boolean isTest;
    /**
     * The other lessons of a group, set only on the group's head lesson; null for a lesson that
     * heads no group.
     */
    private ArrayList<Lesson> lessons;
    private int page;
    private boolean isShowing;
    private boolean changeStatus;

    /**
     * Empty lesson whose values are filled in through the setters.
     */
    public Lesson() {
    }

    public Lesson(String postId, String relativeTitle, String title, String childTitle, String imageUrl, String description, ArrayList<Skill> skills, ArrayList<Step> steps, String screenName, boolean isLocked, boolean isEnabled, int percent, int parentPercent, boolean isTest) {
        this.postId = postId;
        this.relativeTitle = relativeTitle;
        this.title = title;
        this.childTitle = childTitle;
        this.imageUrl = imageUrl;
        this.description = description;
        this.skills = skills;
        this.steps = steps;
        this.screenName = screenName;
        this.isLocked = isLocked;
        this.isEnabled = isEnabled;
        this.percent = percent;
        this.parentPercent = parentPercent;
        this.isTest = isTest;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getRelativeTitle() {
        return relativeTitle;
    }

    public void setRelativeTitle(String relativeTitle) {
        this.relativeTitle = relativeTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChildTitle() {
        return childTitle;
    }

    public void setChildTitle(String childTitle) {
        this.childTitle = childTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<Skill> getSkills() {
        return skills;
    }

    public void setSkills(ArrayList<Skill> skills) {
        this.skills = skills;
    }

    public ArrayList<Step> getSteps() {
        return steps;
    }

    public String getScreenName() {
        return screenName;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public int getPercent() {
        return percent;
    }

    public int getParentPercent() {
        return parentPercent;
    }

    public void setParentPercent(int parentPercent) {
        this.parentPercent = parentPercent;
    }

    public boolean isTest() {
        return isTest;
    }

    public ArrayList<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(ArrayList<Lesson> lessons) {
        this.lessons = lessons;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public void setChangeStatus(boolean changeStatus) {
        this.changeStatus = changeStatus;
    }

    /**
     * Shallow copy: the skill, step and child lesson lists are shared with this lesson.
     */
    @Override
    public Lesson clone() throws CloneNotSupportedException {
        return (Lesson) super.clone();
    }

    /**
     * Two lessons are equal when everything the server sent for them is the same: ids, titles,
     * image, description, screen name, flags, percents, page, skills, steps and child lessons.
     * The list state (showing and changeStatus) is ignored, so a reloaded lesson equals the
     * listed one unless its data changed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Lesson lesson = (Lesson) o;
        return isLocked == lesson.isLocked
                && isEnabled == lesson.isEnabled
                && percent == lesson.percent
                && parentPercent == lesson.parentPercent
                && isTest == lesson.isTest
                && page == lesson.page
                && Objects.equals(postId, lesson.postId)
                && Objects.equals(relativeTitle, lesson.relativeTitle)
                && Objects.equals(title, lesson.title)
                && Objects.equals(childTitle, lesson.childTitle)
                && Objects.equals(imageUrl, lesson.imageUrl)
                && Objects.equals(description, lesson.description)
                && Objects.equals(screenName, lesson.screenName)
                && sameSkills(skills, lesson.skills)
                && Objects.equals(steps, lesson.steps)
                && Objects.equals(lessons, lesson.lessons);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(postId);
    }

    /**
     * Skill has no equals of its own, so skills are compared here field by field, in order.
     */
    private static boolean sameSkills(ArrayList<Skill> a, ArrayList<Skill> b) {
        if (a == b) return true;
        if (a == null || b == null || a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            Skill x = a.get(i);
            Skill y = b.get(i);
            if (x == y) continue;
            if (x == null || y == null) return false;
            if (x.getTypeId() != y.getTypeId()
                    || x.getPercent() != y.getPercent()
                    || x.isEnable() != y.isEnable()
                    || !Objects.equals(x.getTitle(), y.getTitle())
                    || !Objects.equals(x.getContent(), y.getContent())) return false;
        }
        return true;
    }
}
