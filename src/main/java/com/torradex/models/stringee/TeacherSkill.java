/*
 * One skill a teacher offers: the skill id and its display name, both kept as the server's text.
 * TeacherDetails holds a list of these and is passed in a Bundle, so this class is Serializable.
 */
package com.torradex.models.stringee;

import java.io.Serializable;

public class TeacherSkill implements Serializable {
    private String id;
    private String skillName;

    public TeacherSkill(String id, String skillName) {
        this.id = id;
        this.skillName = skillName;
    }

    public String getSkillName() {
        return skillName;
    }
}
