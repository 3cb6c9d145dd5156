/*
 * One step of a lesson: the skill id it belongs to, its title, and whether it is enabled and
 * whether it is the current step. Serializable because Lesson keeps a list of steps; equal when
 * all four values match.
 */
package com.torradex.models.lesson;

import java.io.Serializable;
import java.util.Objects;

public class Step implements Serializable {
    private String skillId;
    private String title;
    private boolean isEnable;
    private boolean isCurrent;

    public Step(String skillId, String title, boolean isEnable, boolean isCurrent) {
        this.skillId = skillId;
        this.title = title;
        this.isEnable = isEnable;
        this.isCurrent = isCurrent;
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * Compares every field, so Lesson.equals can tell when a step's state changed on reload.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Step step = (Step) o;
        return isEnable == step.isEnable
                && isCurrent == step.isCurrent
                && Objects.equals(skillId, step.skillId)
                && Objects.equals(title, step.title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(skillId, title, isEnable, isCurrent);
    }
}
