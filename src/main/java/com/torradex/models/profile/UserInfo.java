/*
 * Gathers a user's profile data into one object: a list of targets, a single Achievement summary,
 * a list of learning-process entries and a list of Statics items. The constructor stores each
 * reference as passed, and the getters return them unchanged. A null argument stays null, and the
 * lists are shared with the caller.
 */
package com.torradex.models.profile;

import com.torradex.models.home.Statics;

import java.util.ArrayList;

public class UserInfo {
    private ArrayList<Target> targets;
    /**
     * Holds one Achievement, not a list, even though the name is plural.
     */
    private Achievement achievements;
    private ArrayList<LearningProcess> learningProcess;
    private ArrayList<Statics> statics;

    public UserInfo(ArrayList<Target> targets, Achievement achievements, ArrayList<LearningProcess> learningProcess, ArrayList<Statics> statics) {
        this.targets = targets;
        this.achievements = achievements;
        this.learningProcess = learningProcess;
        this.statics = statics;
    }

    public ArrayList<Target> getTargets() {
        return targets;
    }

    public void setTargets(ArrayList<Target> targets) {
        this.targets = targets;
    }

    public Achievement getAchievements() {
        return achievements;
    }

    public void setAchievements(Achievement achievements) {
        this.achievements = achievements;
    }

    public ArrayList<LearningProcess> getLearningProcess() {
        return learningProcess;
    }

    public void setLearningProcess(ArrayList<LearningProcess> learningProcess) {
        this.learningProcess = learningProcess;
    }

    public ArrayList<Statics> getStatics() {
        return statics;
    }

    public void setStatics(ArrayList<Statics> statics) {
        this.statics = statics;
    }
}
