/*
 * Course picker whose four public methods each open a subject screen with a LessonType under extra
 * "111" and log a named analytics event. BASIC goes to BasicSubjectActivity, while SPECIALIZED and
 * the two school levels share SchoolSubjectActivity and differ only by lesson type. This activity
 * is not finished, so back returns here.
 */
package com.torradex.activities.unuse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.activities.course.basic.BasicSubjectActivity;
import com.torradex.activities.course.school.SchoolSubjectActivity;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.CommonUtils;

public class SelectCourseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_course);
    }

    /**
     * The View argument is not used; the method's effect is the same whichever view triggers it.
     */
    public void basicOnclick(View view) {
        Intent intent = new Intent(this, BasicSubjectActivity.class);
        // LessonType is an enum and so Serializable, which lets it travel in the intent under the
        // same "111" key that every handler uses.
        intent.putExtra("111", LessonType.BASIC);
        startActivity(intent);
        CommonUtils.setAppsFlyerAnalystic(this, "open_course_communication");
    }

    public void depthOnclick(View view) {
        Intent intent = new Intent(this, SchoolSubjectActivity.class);
        intent.putExtra("111", LessonType.SPECIALIZED);
        startActivity(intent);
        CommonUtils.setAppsFlyerAnalystic(this, "open_course_specialized");
    }

    public void middleSchoolOnclick(View view) {
        Intent intent = new Intent(this, SchoolSubjectActivity.class);
        intent.putExtra("111", LessonType.ENGLISH_SECONDARY_SCHOOL);
        startActivity(intent);
        CommonUtils.setAppsFlyerAnalystic(this, "open_course_secondary_school");

    }

    public void highSchoolOnclick(View view) {
        Intent intent = new Intent(this, SchoolSubjectActivity.class);
        intent.putExtra("111", LessonType.ENGLISH_HIGH_SCHOOL);
        startActivity(intent);
        CommonUtils.setAppsFlyerAnalystic(this, "open_course_high_school");
    }
}
