/*
 * The user's progress in one kind of course: the CourseType, a title and the per-course
 * statistics.
 */
package com.torradex.models.profile;

import com.torradex.models.enums.CourseType;

import java.util.ArrayList;

public class LearningProcess {
    private CourseType type;
    private String title;
    private ArrayList<StatisticCourse> courses;

    public LearningProcess(CourseType type, String title, ArrayList<StatisticCourse> courses) {
        this.type = type;
        this.title = title;
        this.courses = courses;
    }

    public CourseType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<StatisticCourse> getCourses() {
        return courses;
    }
}
