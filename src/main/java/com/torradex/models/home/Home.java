/*
 * One section of the home screen: its HomeType, the section title and the section's items. The
 * items are kept as a plain Object because their type depends on the section: a list of
 * HomeCourse for course sections, a list of HomePersonal for the personal one. Callers cast
 * getObject to the list type that matches getHomeType.
 */
package com.torradex.models.home;

import com.torradex.models.enums.HomeType;

public class Home {
    private HomeType homeType;
    private String title;
    private Object object;

    public Home(HomeType homeType, String title, Object object) {
        this.homeType = homeType;
        this.title = title;
        this.object = object;
    }

    public HomeType getHomeType() {
        return homeType;
    }

    public String getTitle() {
        return title;
    }

    public Object getObject() {
        return object;
    }
}
