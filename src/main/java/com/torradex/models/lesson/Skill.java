/*
 * Describes one skill item: a type, a title, content text, a percent value and an enabled flag,
 * plus two flags for showing dots on the left and on the right. It implements Serializable, so
 * every field, including the SkillType value, must itself be serializable when an instance is
 * written out.
 */
package com.torradex.models.lesson;

import com.torradex.models.enums.SkillType;

import java.io.Serializable;

public class Skill implements Serializable {
    private SkillType typeId;
    private String title;
    /**
     * No range is enforced, so any int is stored exactly as given.
     */
    private int percent;
    private boolean isShowDotsLeft;
    private boolean isShowDotsRight;
    private String content;
    private boolean isEnable;

    /**
     * Sets every field except the two dot flags, which stay false until setShowDotsLeft or
     * setShowDotsRight is called. The argument order puts content before percent.
     */
    public Skill(SkillType typeId, String title, String content, int percent, boolean isEnable) {
        this.typeId = typeId;
        this.title = title;
        this.percent = percent;
        this.isEnable = isEnable;
        this.content = content;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public SkillType getTypeId() {
        return typeId;
    }

    public void setTypeId(SkillType typeId) {
        this.typeId = typeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public boolean isShowDotsLeft() {
        return isShowDotsLeft;
    }

    public void setShowDotsLeft(boolean showDotsLeft) {
        isShowDotsLeft = showDotsLeft;
    }

    public boolean isShowDotsRight() {
        return isShowDotsRight;
    }

    public void setShowDotsRight(boolean showDotsRight) {
        isShowDotsRight = showDotsRight;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
