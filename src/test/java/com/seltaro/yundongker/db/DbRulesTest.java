/*
 * Checks three local storage rules directly against the database helpers, with no screen involved.
 * Course steps saved out of order come back sorted by step index. Course resources parsed from a
 * JSON reply are stored and read back, both as lists and by category. The search history keeps
 * only ten rows, overwriting the oldest.
 */
package com.seltaro.yundongker.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.seltaro.yundongker.AppTest;
import com.seltaro.yundongker.beans.CourseMakeResourse;
import com.seltaro.yundongker.db.dao.CourseDao;
import com.seltaro.yundongker.db.dao.SearchHistory;
import com.seltaro.yundongker.db.dao.SearchHistoryData;
import com.seltaro.yundongker.db.domain.Course;
import com.seltaro.yundongker.db.domain.CourseStep;
import com.seltaro.yundongker.utils.JsonParseUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The first commit's local storage rules that the jobs rest on. */
public class DbRulesTest extends AppTest {
    /**
     * The application context used by both the CourseDao singleton and the history helper.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void courseStepsComeBackInStepOrder() {
        Course course = new Course();
        course.setCourseID("7");
        course.setCourseUserID("1");
        List<CourseStep> steps = new ArrayList<>();
        // Steps are inserted in the order 2, 0, 1, so a read that returned them in insertion order
        // would fail the checks below.
        for (int index : new int[] {2, 0, 1}) {
            CourseStep s = new CourseStep();
            s.setCourseID("7");
            s.setStepIndex(index);
            s.setStepDes("step " + index);
            steps.add(s);
        }
        CourseDao dao = CourseDao.getInstance(ctx);
        // addCourse stores the course together with its steps and reports success as a boolean.
        assertTrue(dao.addCourse(course, steps));
        List<CourseStep> back = dao.findCourseSteps("7");
        assertEquals(3, back.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, back.get(i).getStepIndex());
            assertEquals("step " + i, back.get(i).getStepDes());
        }
    }

    @Test
    public void courseResourcesAreWrittenAndReadBack() {
        // The reply holds one category, two tags with types 3 and 4, and one colour.
        String json = "{\"status\":1,\"data\":{\"gcate_list\":[{\"cate_id\":\"3\",\"cate_name\":\"瑜伽\"}],"
                + "\"tag_list\":[{\"tag_id\":\"4\",\"tag_name\":\"入门\",\"type\":\"3\"},{\"tag_id\":\"6\",\"tag_name\":\"投篮\",\"type\":\"4\"}],"
                + "\"color_list\":[{\"color\":\"e8743b\",\"sort\":\"1\"}]}}";
        CourseDao dao = CourseDao.getInstance(ctx);
        dao.updateCourseResourse(JsonParseUtil.getBean(json, CourseMakeResourse.class));
        // The resource check turns false once the update has written rows.
        assertFalse(dao.isCourseResourseNull());
        assertEquals("瑜伽", dao.findCourseProgramas().get(0).getCate_name());
        assertEquals("e8743b", dao.findCourseColors().get(0).getColor());
        // tags are read per category
        assertEquals(1, dao.findCourseTags("3").size());
        assertEquals("入门", dao.findCourseTags("3").get(0).getTag_name());
    }

    @Test
    public void searchHistoryOverwritesItsOldestRowPastTen() {
        SearchHistory history = new SearchHistory(ctx);
        // Eleven rows get updateTime 1001 to 1011, so k1 has the smallest time and is the row
        // overwritten when k11 arrives.
        for (int i = 1; i <= 11; i++) {
            SearchHistoryData row = new SearchHistoryData("k" + i);
            row.updateTime = 1000 + i;
            history.add(row);
        }
        List<String> keywords = new ArrayList<>();
        // A query with every argument null reads all rows.
        for (SearchHistoryData d : history.query(null, null, null, null, null)) {
            keywords.add(d.keyword);
        }
        assertEquals(10, keywords.size());
        assertFalse(keywords.contains("k1"));
        assertTrue(keywords.contains("k11"));
    }
}
