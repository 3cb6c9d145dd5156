/*
 * The signed-in user's profile: user id, full name, email, phone, avatar link, coin balance,
 * expiry date, guest / old-user / premium flags, the token used for calls, the last course
 * learned (may be null) and the chosen Language, which is attached after construction.
 */
package com.torradex.models.home;

import com.torradex.models.Language;
import com.torradex.models.enums.LessonType;

public class Profile {
    private String id;
    private String fullName;
    private String email;
    private String phone;
    private String avatarUrl;
    private String coins;
    private String expiredAt;
    private boolean isGuest;
    private String callToken;
    private boolean isOldUser;
    private LastLearning lastLearning;
    /**
     * Premium (VIP) membership, read through isVIP.
     */
    private boolean isPremium;
    private Language language;

    public Profile(String id, String fullName, String email, String phone, String avatarUrl, String coins, String expiredAt, boolean isGuest, String callToken, boolean isOldUser, LastLearning lastLearning, boolean isPremium) {
        this.id = id;
        this.fullName = fullName;
        this.email = email;
        this.phone = phone;
        this.avatarUrl = avatarUrl;
        this.coins = coins;
        this.expiredAt = expiredAt;
        this.isGuest = isGuest;
        this.callToken = callToken;
        this.isOldUser = isOldUser;
        this.lastLearning = lastLearning;
        this.isPremium = isPremium;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCoins() {
        return coins;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public String getCallToken() {
        return callToken;
    }

    public boolean isVIP() {
        return isPremium;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    /**
     * The course the user learned last: its id, title and LessonType.
     */
    public static class LastLearning {
        private int courseId;
        private String courseTitle;
        private LessonType type;

        public LastLearning(int courseId, String courseTitle, LessonType type) {
            this.courseId = courseId;
            this.courseTitle = courseTitle;
            this.type = type;
        }
    }
}
