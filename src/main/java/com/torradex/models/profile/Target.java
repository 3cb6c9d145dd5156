/*
 * One learning target of the user: its type and name, the target number, the number of words
 * learned toward it and the number of lessons learned toward it.
 */
package com.torradex.models.profile;

public class Target {
    private String targetType;
    private String targetName;
    private int targetNumber;
    private int vocaNumber;
    private int learnedNumber;

    public Target(String targetType, String targetName, int targetNumber, int vocaNumber, int learnedNumber) {
        this.targetType = targetType;
        this.targetName = targetName;
        this.targetNumber = targetNumber;
        this.vocaNumber = vocaNumber;
        this.learnedNumber = learnedNumber;
    }

    public int getTargetNumber() {
        return targetNumber;
    }

    public int getVocaNumber() {
        return vocaNumber;
    }

    public int getLearnedNumber() {
        return learnedNumber;
    }
}
