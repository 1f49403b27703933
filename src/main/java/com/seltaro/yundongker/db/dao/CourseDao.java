/*
 * Stores course-making data for the app in a local SQLite database reached through a single shared
 * CourseDao. It keeps three lookup tables (course_colors, course_tags, course_programa) that are
 * refreshed from a CourseMakeResourse, a course_creating table with one row per course, and a
 * course_creating_step table with its steps keyed by course id and step index. Each public method
 * opens the database through a reference-counted openDatabase, usually runs its writes in one
 * transaction, and releases the reference in a finally block. Boolean course and step flags are
 * stored as 1 or 0, and the dirty and running flags decide which rows later queries return or
 * clean up.
 */
package com.seltaro.yundongker.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.seltaro.yundongker.beans.CourseMakeResourse;
import com.seltaro.yundongker.beans.PublishedCourseBean;
import com.seltaro.yundongker.db.CourseDBOpenHelper;
import com.seltaro.yundongker.db.domain.Course;
import com.seltaro.yundongker.db.domain.CourseColor;
import com.seltaro.yundongker.db.domain.CoursePrograma;
import com.seltaro.yundongker.db.domain.CourseStep;
import com.seltaro.yundongker.db.domain.CourseTag;
import com.seltaro.yundongker.utils.CourseStepComparator;
import com.seltaro.yundongker.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Most methods follow one shape: openDatabase, beginTransaction, the writes,
 * setTransactionSuccessful as the last step of the try, then endTransaction and closeDatabase in a
 * finally whose own exceptions are ignored. Errors are printed and swallowed, so callers learn of
 * failure only from a false result, a null course or a list of items that failed.
 */
public class CourseDao {

	/**
	 * Log tag passed to LogUtil by findCourse and findLocalCourse.
	 */
	private static final String TAG = "CourseDao";

	/**
	 * Created once, in the first getInstance call, with that call's Context; contexts passed to
	 * later calls are not used.
	 */
	private static CourseDBOpenHelper helper;
	/**
	 * Shared handle that every method reassigns from openDatabase before use; closeDB also reads
	 * it to decide whether to release a reference.
	 */
	private SQLiteDatabase db;

	private static CourseDao courseDao = null;
	/**
	 * Counts openDatabase calls not yet matched by closeDatabase; the database is opened when it
	 * rises to 1 and closed when it falls to 0.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();

	/**
	 * Column names of course_creating, used as ContentValues keys by the add methods and as cursor
	 * column names by findCourse, findLocalCourse and findSynchonFailCourse.
	 */
	private static final String course_userid = "course_userid";
	private static final String course_id = "course_id";
	private static final String course_synchronstep = "course_synchronstep";
	private static final String course_title = "course_title";
	private static final String course_title_bgtype = "course_title_bgtype";
	private static final String course_title_bgcolor_value = "course_title_bgcolor_value";
	private static final String course_title_bgpic_path = "course_title_bgpic_path";
	private static final String course_title_bgpic_synchron = "course_title_bgpic_synchron";
	private static final String course_textstep_bgcolor_value = "course_textstep_bgcolor_value";
	private static final String course_step_number = "course_step_number";
	private static final String course_step_nosynchron_number = "course_step_nosynchron_number";
	private static final String course_category = "course_category";
	private static final String course_tag_category = "course_tag_category";
	private static final String course_tag = "course_tag";
	private static final String synchrons_type = "synchrons_type";
	private static final String synchrons_running = "synchrons_running";
	private static final String course_edit = "course_edit";
	private static final String course_dirty = "course_dirty";
	// step
	private static final String step_course_userid = "course_userid";
	/**
	 * Column names of course_creating_step; the user id and course id constants hold the same
	 * strings as the course columns, which is why deleteCourse and initCourseMakeDBstatus can
	 * filter steps with course_id, and the color constant is stored in the step_text_color column.
	 */
	private static final String step_course_id = "course_id";
	private static final String step_index = "step_index";
	private static final String step_des = "step_des";
	private static final String step_type = "step_type";
	private static final String step_color_value = "step_text_color";
	private static final String step_pic_path = "step_pic_path";
	private static final String step_standard_pic_path = "step_standard_pic_path";
	private static final String step_synchrons_status = "synchrons_status";
	// course programa
	private static final String programa_id = "programa_id";
	/**
	 * Columns of course_programa, filled from CoursePrograma's cate id, cate name, intro and pic
	 * by updateCourseResourse and addCoursePrograma and read back by findCourseProgramas.
	 */
	private static final String programa_name = "programa_name";
	private static final String programa_brief = "programa_brief";
	private static final String programa_logo = "programa_logo";
	// course tag
	private static final String tag_programa_id = "tag_programa_id";
	/**
	 * Columns of course_tags; tag_programa_id stores CourseTag.getType(), and findCourseTags
	 * filters on it to list the tags of one programa.
	 */
	private static final String tag_id = "tag_id";
	private static final String tag_name = "tag_name";
	// course color
	private static final String color_value = "color_value";

	/**
	 * color_value and color_sort are the two course_colors columns; no query in this class orders
	 * by color_sort, and findCourseColors reads both back as strings.
	 */
	private static final String color_sort = "color_sort";


	/**
	 * Private, so the single instance comes only from getInstance.
	 */
	private CourseDao() {
	}

	/**
	 * Synchronized on the class so two threads calling it for the first time cannot create two
	 * instances or two helpers; it must run before any other method, because openDatabase needs
	 * helper.
	 */
	public static synchronized CourseDao getInstance(Context context) {
		if (courseDao == null) {
			courseDao = new CourseDao();
			helper = new CourseDBOpenHelper(context);
		}
		return courseDao;
	}

	/**
	 * 打开数据库，按引用计数，仅第一次打开时获取数据库
	 */
	public synchronized SQLiteDatabase openDatabase() {
		try {
			// Example: the first caller moves the count 0 to 1 and opens a writable database; an
			// overlapping second caller moves it 1 to 2 and simply gets the same handle. If the
			// open throws, the count is stepped back so the next call retries, and db keeps
			// whatever it held before, which is null before any successful open.
			if (mOpenCounter.incrementAndGet() == 1) {
				db = helper.getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The open failed, so this call holds no reference; let the next call try again.
			mOpenCounter.decrementAndGet();
		}
		return db;
	}

	/***
	 * 关闭数据库，按引用计数，计数归零时才真正关闭
	 */
	public synchronized void closeDatabase() {
		try {
			// Every openDatabase must be paired with exactly one call here: with two holders the
			// first call takes the count from 2 to 1 and leaves the database open, and only the
			// second, reaching 0, closes it.
			if (mOpenCounter.decrementAndGet() == 0) {
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when at least one of the three lookup tables has no rows, since moveToNext on a
	 * fresh cursor succeeds only if a first row exists; an exception before the checks leaves the
	 * result false.
	 */
	public synchronized boolean isCourseResourseNull(){
		 boolean isResourseNull= false;
		 Cursor colorsCursor= null;
		 Cursor tagsCursor= null;
		 Cursor programaCursor= null;
		 try {
			 db = openDatabase();
			 colorsCursor= db.query("course_colors", null, null, null, null, null, null);
			 tagsCursor= db.query("course_tags", null, null, null, null, null, null);
			 programaCursor= db.query("course_programa", null, null, null, null, null, null);
			 
			 if(!colorsCursor.moveToNext()){
				 isResourseNull= true;
			 }
			 
			 if(!tagsCursor.moveToNext()){
				 isResourseNull= true;
			 }
			 
			 if(!programaCursor.moveToNext()){
				 isResourseNull= true;
			 }
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cursors are closed and the reference released inside one try whose exceptions are
			// ignored.
			try {
				colorsCursor.close();
				tagsCursor.close();
				programaCursor.close();
				closeDatabase();
			} catch (Exception e2) {
			}
		}
		return isResourseNull;
	}

	/**
	 * Replaces the whole contents of the three lookup tables with the lists in the given resource,
	 * table by table: delete everything, then replace each item.
	 */
	public synchronized void updateCourseResourse(CourseMakeResourse resourse) {
		String error= "数据更新异常";
		// resourse and its data are read before the try, so a null here is thrown to the caller
		// before the database is opened.
		CourseMakeResourse.ResourseData resourseData= resourse.getData();
		List<CourseColor> colorList= resourseData.getColor_list();
		List<CoursePrograma> programaList= resourseData.getGcate_list();
		List<CourseTag> tagList= resourseData.getTag_list();
		try {
			db = openDatabase();
			// All three tables share this transaction: any thrown SQLiteException skips
			// setTransactionSuccessful, so endTransaction rolls back the deletes as well and the
			// previous rows of every table survive.
			db.beginTransaction();
			//color
			if(-1== db.delete("course_colors", null, null)){
				throw new SQLiteException(error);
			}
			if(null!= colorList&& colorList.size()> 0){
				for (CourseColor color : colorList) {
					ContentValues cv_color = new ContentValues();
					cv_color.put(color_value, color.getColor());
					cv_color.put(color_sort, color.getSort());
					if (-1 == db.replace("course_colors", null, cv_color)) {
						throw new SQLiteException(error);
					}
				}
			}
			//programa
			if(-1== db.delete("course_programa", null, null)){
				throw new SQLiteException(error);
			}
			if(null!= programaList&& programaList.size()> 0){
				for(CoursePrograma coursePrograma: programaList){
					ContentValues cv_programa = new ContentValues();
					cv_programa.put(programa_id, coursePrograma.getCate_id());
					cv_programa.put(programa_name, coursePrograma.getCate_name());
					cv_programa.put(programa_brief, coursePrograma.getIntro());
					cv_programa.put(programa_logo, coursePrograma.getPic());
					if (-1 == db.replace("course_programa", null, cv_programa)) {
						throw new SQLiteException(error);
					}
				}
			}
			//tag
			if(-1== db.delete("course_tags", null, null)){
				throw new SQLiteException(error);
			}
			if(null!= tagList&& tagList.size()> 0){
				for(CourseTag tag: tagList){
					ContentValues cv_tag = new ContentValues();
					cv_tag.put(tag_id, tag.getTag_id());
					cv_tag.put(tag_name, tag.getTag_name());
					cv_tag.put(tag_programa_id, tag.getType());
					if (-1 == db.replace("course_tags", null, cv_tag)) {
						throw new SQLiteException(error);
					}
				}
			}
			// Reached only when no replace returned -1 and nothing threw, which is what lets the
			// three-table refresh commit.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// endTransaction commits when the transaction was marked successful and rolls it
				// back otherwise.
				db.endTransaction();
				closeDatabase();
			} catch (Exception e2) {
			}
		}
	}
	/**
	 * 添加色彩，返回添加失败的色彩
	 */
	public synchronized List<CourseColor> addCourseColor(List<CourseColor> courseColors) {

		// Collects colors whose replace returned -1; an empty result means every color was
		// written.
		List<CourseColor> failAdds = new ArrayList<CourseColor>();

		// A null list returns an empty list without opening the database.
		if (null == courseColors)
			return failAdds;

		try {
			db = openDatabase();

			db.beginTransaction();

			for (CourseColor color : courseColors) {
				ContentValues cv_step = new ContentValues();
				cv_step.put(color_value, color.getColor());
				cv_step.put(color_sort, color.getSort());
				long result = db.replace("course_colors", null, cv_step);
				if (-1 == result) {
					failAdds.add(color);
				}
			}
			// The transaction is committed even when some replaces failed, so the colors that did
			// succeed are kept and only the failed ones are reported back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception the whole input is reported as failed; setTransactionSuccessful was
			// not reached, so the transaction is rolled back.
			failAdds = courseColors;
		} finally {
			try {
				db.endTransaction();
				closeDatabase();
			} catch (Exception e2) {
			}
		}
		return failAdds;
	}

	/**
	 * Reads every course_colors row with no order clause, so rows come back in SQLite's own order;
	 * returns an empty list when the table is empty or the read fails.
	 */
	public synchronized List<CourseColor> findCourseColors() {
		List<CourseColor> courseColors = new ArrayList<CourseColor>();

		Cursor colorsCursor = null;
		try {
			db = openDatabase();
			colorsCursor = db.query("course_colors", null, null, null, null, null, null);
			if (colorsCursor != null) {
				while (colorsCursor.moveToNext()) {
					CourseColor color = new CourseColor();
					color.setColor(colorsCursor.getString(colorsCursor.getColumnIndex(color_value)));
					color.setSort(colorsCursor.getString(colorsCursor.getColumnIndex(color_sort)));
					courseColors.add(color);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				colorsCursor.close();
				closeDatabase();
			} catch (Exception e2) {
			}
		}
		return courseColors;
	}
	/**
	 * 增加标签，返回添加失败的标签
	 */
	public synchronized List<CourseTag> addCourseTags(List<CourseTag> courseTags) {

		// Same contract as addCourseColor: tags whose replace returns -1 are listed, the rest are
		// committed, and an exception reports the whole input.
		List<CourseTag> failSteps = new ArrayList<CourseTag>();

		if (null == courseTags)
			return failSteps;

		try {
			db = openDatabase();

			db.beginTransaction();

			for (CourseTag tag : courseTags) {
				ContentValues cv_step = new ContentValues();
				cv_step.put(tag_id, tag.getTag_id());
				cv_step.put(tag_name, tag.getTag_name());
				cv_step.put(tag_programa_id, tag.getType());
				long result = db.replace("course_tags", null, cv_step);
				if (-1 == result) {
					failSteps.add(tag);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			failSteps = courseTags;
		} finally {
			try {
				db.endTransaction();
				closeDatabase();
			} catch (Exception e2) {
			}
		}
		return failSteps;
	}

	/**
	 * 依照programaId查找tags
	 */
	public synchronized List<CourseTag> findCourseTags(String programaId) {
		List<CourseTag> courseTags = new ArrayList<CourseTag>();
		
		// A null or empty programaId returns an empty list without opening the database.
		if(!TextUtils.isEmpty(programaId)){
			Cursor tagsCursor = null;
			try {
				db = openDatabase();
				// Only tags whose stored tag_programa_id equals the argument match; for example
				// "3" returns the tags that were saved with type "3".
				tagsCursor = db.query("course_tags", null, tag_programa_id + "=?", new String[] { programaId }, null, null, null);
				if (tagsCursor != null) {
					while (tagsCursor.moveToNext()) {
						CourseTag tag = new CourseTag();
						tag.setType(tagsCursor.getString(tagsCursor.getColumnIndex(tag_programa_id)));
						tag.setTag_id(tagsCursor.getString(tagsCursor.getColumnIndex(tag_id)));
						tag.setTag_name(tagsCursor.getString(tagsCursor.getColumnIndex(tag_name)));
						courseTags.add(tag);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					tagsCursor.close();
					closeDatabase();
				} catch (Exception e2) {
				}
			}
		}
		return courseTags;
	}
	
	/**
	 * 增加項目类别，返回添加失败的类别
	 */
	public synchronized List<CoursePrograma> addCoursePrograma(List<CoursePrograma> courseProgramas) {

		// Same contract as addCourseColor for programa rows: failed replaces are listed, others
		// committed, and on an exception the whole input is returned.
		List<CoursePrograma> failSteps = new ArrayList<CoursePrograma>();

		if (null == courseProgramas)
			return failSteps;

		try {
			db = openDatabase();

			db.beginTransaction();

			for (CoursePrograma coursePrograma : courseProgramas) {
				ContentValues cv_step = new ContentValues();
				cv_step.put(programa_id, coursePrograma.getCate_id());
				cv_step.put(programa_name, coursePrograma.getCate_name());
				cv_step.put(programa_brief, coursePrograma.getIntro());
				cv_step.put(programa_logo, coursePrograma.getPic());
				long result = db.replace("course_programa", null, cv_step);
				if (-1 == result) {
					failSteps.add(coursePrograma);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			failSteps = courseProgramas;
		} finally {
			try {
				db.endTransaction();
				closeDatabase();
			} catch (Exception e2) {
			}
		}
		return failSteps;
	}

	/**
	 * Reads every course_programa row into CoursePrograma objects in SQLite's order; empty list on
	 * an empty table or a failed read.
	 */
	public synchronized List<CoursePrograma> findCourseProgramas() {
		List<CoursePrograma> courseProgramas = new ArrayList<CoursePrograma>();

		Cursor programaCursor = null;
		try {
			db = openDatabase();
			programaCursor = db.query("course_programa", null, null, null, null, null, null);
			if (programaCursor != null) {
				while (programaCursor.moveToNext()) {
					CoursePrograma coursePrograma= new CoursePrograma();
					coursePrograma.setCate_id(programaCursor.getString(programaCursor.getColumnIndex(programa_id)));
					coursePrograma.setCate_name(programaCursor.getString(programaCursor.getColumnIndex(programa_name)));
					coursePrograma.setIntro(programaCursor.getString(programaCursor.getColumnIndex(programa_brief)));
					coursePrograma.setPic(programaCursor.getString(programaCursor.getColumnIndex(programa_logo)));
					courseProgramas.add(coursePrograma);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				programaCursor.close();
				closeDatabase();
			} catch (Exception e2) {
			}
		}
		return courseProgramas;
	}

	
	// 正在创建的课程
	/**
	 * 添加一个新课程
	 */
	public synchronized boolean addNewCourse(Course course) {
		// Starts true, so a null course returns true although nothing is written.
		boolean result = true;
		if (null == course)
			return result;
		// Stays -1 when an exception stops the method before insert returns, which turns the
		// result into false.
		long addFlag = -1;
		try {
			db = openDatabase();
			db.beginTransaction();
			ContentValues cv_course = new ContentValues();
			cv_course.put(course_userid, course.getCourseUserID());
			cv_course.put(course_id, course.getCourseID());
			cv_course.put(course_synchronstep, course.getCourseSynchronstep());
			cv_course.put(course_title, course.getCourseTitle());
			cv_course.put(course_title_bgtype, course.getCourseTitleBgtype());
			cv_course.put(course_title_bgcolor_value, course.getCourseTitleBgcolor());
			cv_course.put(course_title_bgpic_path, course.getCourseTitleBgpicpath());
			// Boolean fields are stored as 1 or 0; findCourse turns them back into booleans by
			// comparing with 1.
			cv_course.put(course_title_bgpic_synchron, (course.isTitleBgSynchroning() ? 1 : 0));
			cv_course.put(course_textstep_bgcolor_value, course.getCourseTextStepColor());
			cv_course.put(course_step_number, course.getCourseStepNumber());
			cv_course.put(course_step_nosynchron_number, course.getCourseStepNoSynchronNumber());
			cv_course.put(course_category, course.getCourseCategoryID());
			cv_course.put(course_tag_category, course.getCourseTagCategory());
			cv_course.put(course_tag, course.getCourseTag());
			cv_course.put(synchrons_type, course.getSynchronsType());
			cv_course.put(course_edit, (course.isCourse_edit()?1:0));
			cv_course.put(course_dirty, (course.isCourse_dirty()?1:0));
			cv_course.put(synchrons_running, (course.isSynchroning() ? 1 : 0));
			// Uses insert, which returns -1 on failure, where addCourse uses replace on the same
			// table.
			addFlag = db.insert("course_creating", null, cv_course);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
				closeDatabase();
			} catch (Exception e2) {
			}
		}
		if (-1 == addFlag) {
			result = false;
		}
		return result;
	}

	/**
	 * 添加新课程步骤，返回添加失败的步骤
	 */
	public synchronized List<CourseStep> addNewCourseSteps(List<CourseStep> courseSteps) {
		// Inserts each step with insert; steps whose insert returns -1 are listed while the rest
		// are committed, and on an exception the whole input is returned.
		List<CourseStep> failSteps = new ArrayList<CourseStep>();
		if (null == courseSteps)
			return failSteps;
		try {
			db = openDatabase();

			db.beginTransaction();

			for (CourseStep courseStep : courseSteps) {
				ContentValues cv_step = new ContentValues();
				cv_step.put(step_course_userid, courseStep.getCourseUserID());
				cv_step.put(step_course_id, courseStep.getCourseID());
				cv_step.put(step_index, courseStep.getStepIndex());
				cv_step.put(step_des, courseStep.getStepDes());
				cv_step.put(step_type, courseStep.getStepType());
				cv_step.put(step_color_value, courseStep.getStepColor());
				cv_step.put(step_pic_path, courseStep.getStepPicPath());
				cv_step.put(step_standard_pic_path, courseStep.getStandardStepPicPath());
				cv_step.put(step_synchrons_status, (courseStep.isStepSynchron()?1:0));
				long result = db.insert("course_creating_step", null, cv_step);
				if (-1 == result) {
					failSteps.add(courseStep);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			failSteps = courseSteps;
		} finally {
			try {
				db.endTransaction();
				closeDatabase();
			} catch (Exception e2) {
			}
		}
		return failSteps;
	}

	/**
	 * 添加新课程，非正在创建状态，已存在则替换
	 */
	public synchronized boolean addCourse(Course course) {
		// Null course gives true with nothing written; the result is false only when replace
		// returns -1 or an exception prevents it from returning.
		boolean result = true;
		if (null == course)
			return result;
		long addFlag = -1;
		try {
			db = openDatabase();
			db.beginTransaction();
			ContentValues cv_course = new ContentValues();
			cv_course.put(course_userid, course.getCourseUserID());
			cv_course.put(course_id, course.getCourseID());
			cv_course.put(course_synchronstep, course.getCourseSynchronstep());
			cv_course.put(course_title, course.getCourseTitle());
			cv_course.put(course_title_bgtype, course.getCourseTitleBgtype());
			cv_course.put(course_title_bgcolor_value, course.getCourseTitleBgcolor());
			cv_course.put(course_title_bgpic_path, course.getCourseTitleBgpicpath());
			cv_course.put(course_title_bgpic_synchron, (course.isTitleBgSynchroning() ? 1 : 0));
			cv_course.put(course_textstep_bgcolor_value, course.getCourseTextStepColor());
			cv_course.put(course_step_number, course.getCourseStepNumber());
			cv_course.put(course_step_nosynchron_number, course.getCourseStepNoSynchronNumber());
			cv_course.put(course_category, course.getCourseCategoryID());
			cv_course.put(course_tag_category, course.getCourseTagCategory());
			cv_course.put(course_tag, course.getCourseTag());
			cv_course.put(course_edit, (course.isCourse_edit() ? 1 : 0));
			cv_course.put(course_dirty, (course.isCourse_dirty() ? 1 : 0));
			cv_course.put(synchrons_type, course.getSynchronsType());
			cv_course.put(synchrons_running, (course.isSynchroning() ? 1 : 0));

			// replace inserts the row or swaps out an existing row that clashes with it on the
			// table's unique constraints.
			addFlag = db.replace("course_creating", null, cv_course);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
				closeDatabase();
			} catch (Exception e2) {

			}
		}
		if (-1 == addFlag) {
			result = false;
		}
		return result;
	}

	/**
	 * 添加新课程和步骤，非正在创建状态，已存在则替换
	 */
	public synchronized boolean addCourse(Course course, List<CourseStep> courseSteps) {
		boolean result = true;
		// A null course or a null step list returns true without writing anything.
		if (null == course || null == courseSteps)
			return result;
		long addCourseFlag = -1;
		long addCourseStepsFlag = -1;
		try {
			db = openDatabase();
			db.beginTransaction();
			ContentValues cv_course = new ContentValues();
			cv_course.put(course_userid, course.getCourseUserID());
			cv_course.put(course_id, course.getCourseID());
			cv_course.put(course_synchronstep, course.getCourseSynchronstep());
			cv_course.put(course_title, course.getCourseTitle());
			cv_course.put(course_title_bgtype, course.getCourseTitleBgtype());
			cv_course.put(course_title_bgcolor_value, course.getCourseTitleBgcolor());
			cv_course.put(course_title_bgpic_path, course.getCourseTitleBgpicpath());
			cv_course.put(course_title_bgpic_synchron, (course.isTitleBgSynchroning() ? 1 : 0));
			cv_course.put(course_textstep_bgcolor_value, course.getCourseTextStepColor());
			cv_course.put(course_step_number, course.getCourseStepNumber());
			cv_course.put(course_step_nosynchron_number, course.getCourseStepNoSynchronNumber());
			cv_course.put(course_category, course.getCourseCategoryID());
			cv_course.put(course_tag_category, course.getCourseTagCategory());
			cv_course.put(course_tag, course.getCourseTag());
			cv_course.put(course_edit, (course.isCourse_edit() ? 1 : 0));
			cv_course.put(course_dirty, (course.isCourse_dirty() ? 1 : 0));
			cv_course.put(synchrons_type, course.getSynchronsType());
			cv_course.put(synchrons_running, (course.isSynchroning() ? 1 : 0));
			addCourseFlag = db.replace("course_creating", null, cv_course);
			if (null != courseSteps && 0 != courseSteps.size()) {
				for (CourseStep courseStep : courseSteps) {
					ContentValues cv_step = new ContentValues();
					cv_step.put(step_course_userid, courseStep.getCourseUserID());
					cv_step.put(step_course_id, courseStep.getCourseID());
					cv_step.put(step_index, courseStep.getStepIndex());
					cv_step.put(step_des, courseStep.getStepDes());
					cv_step.put(step_type, courseStep.getStepType());
					cv_step.put(step_color_value, courseStep.getStepColor());
					cv_step.put(step_pic_path, courseStep.getStepPicPath());
					cv_step.put(step_standard_pic_path, courseStep.getStandardStepPicPath());
					cv_step.put(step_synchrons_status, (courseStep.isStepSynchron() ? 1 : 0));
					// The flag is overwritten on every pass, so the returned result reflects the
					// course row and the last step only: with three steps where the second returns
					// -1 and the third a row id, the method still returns true.
					addCourseStepsFlag = db.replace("course_creating_step", null, cv_step);
				}
			} else {
				// An empty step list counts as success for the steps part.
				addCourseStepsFlag = 0;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
				closeDatabase();
			} catch (Exception e2) {
			}
		}
		if (-1 == addCourseFlag || -1 == addCourseStepsFlag) {
			result = false;
		}
		return result;
	}

	/**
	 * 添加课程步骤,非正在创建状态添加，返回添加失败的步骤
	 */
	public synchronized List<CourseStep> addCourseSteps(List<CourseStep> courseSteps) {
		// Like addNewCourseSteps but with replace, so failed replaces are listed, others
		// committed, and an exception returns the whole input.
		List<CourseStep> failSteps = new ArrayList<CourseStep>();
		if (null == courseSteps)
			return failSteps;
		try {
			db = openDatabase();

			db.beginTransaction();

			for (CourseStep courseStep : courseSteps) {
				ContentValues cv_step = new ContentValues();
				cv_step.put(step_course_userid, courseStep.getCourseUserID());
				cv_step.put(step_course_id, courseStep.getCourseID());
				cv_step.put(step_index, courseStep.getStepIndex());
				cv_step.put(step_des, courseStep.getStepDes());
				cv_step.put(step_type, courseStep.getStepType());
				cv_step.put(step_color_value, courseStep.getStepColor());
				cv_step.put(step_pic_path, courseStep.getStepPicPath());
				cv_step.put(step_standard_pic_path, courseStep.getStandardStepPicPath());
				cv_step.put(step_synchrons_status, (courseStep.isStepSynchron() ? 1 : 0));
				long result = db.replace("course_creating_step", null, cv_step);
				if (-1 == result) {
					failSteps.add(courseStep);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			failSteps = courseSteps;
		} finally {
			try {
				db.endTransaction();
				closeDatabase();
			} catch (Exception e2) {
			}
		}
		return failSteps;
	}

	/**
	 * 更新一个课程的某一步骤信息
	 */
	public synchronized boolean updateOneStep(String couseId, String index, CourseStep courseStep) {
		// Null courseStep throws inside the try, is caught, and yields false.
		boolean result = false;
		long updateResult = -1;
		try {
			db = openDatabase();
			db.beginTransaction();
			ContentValues cv_step = new ContentValues();
			cv_step.put(step_course_userid, courseStep.getCourseUserID());
			cv_step.put(step_course_id, courseStep.getCourseID());
			cv_step.put(step_index, courseStep.getStepIndex());
			cv_step.put(step_des, courseStep.getStepDes());
			cv_step.put(step_type, courseStep.getStepType());
			cv_step.put(step_color_value, courseStep.getStepColor());
			cv_step.put(step_pic_path, courseStep.getStepPicPath());
			cv_step.put(step_standard_pic_path, courseStep.getStandardStepPicPath());
			cv_step.put(step_synchrons_status, (courseStep.isStepSynchron() ? 1 : 0));
			// Rows are chosen by the couseId and index arguments while the new values come from
			// courseStep, so a step carrying a different id or index moves the matched row. update
			// returns the number of rows changed: when nothing matches it returns 0 and the method
			// still returns true, because only -1 counts as failure.
			updateResult = db.update("course_creating_step", cv_step, step_course_id + "=? AND " + step_index + "=?", new String[] { couseId, index });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
				closeDatabase();
			} catch (Exception e2) {
			}
		}
		if (-1 != updateResult) {
			result = true;
		}
		return result;
	}

	/**
	 * 更新课程步骤，返回更新失败的步骤
	 */
	public synchronized List<CourseStep> updateCourseSteps(List<CourseStep> courseSteps) {
		// Each step updates the row matching its own course id and index; steps whose update
		// returns -1 are listed, and an exception returns the whole input.
		List<CourseStep> failSteps = new ArrayList<CourseStep>();
		if (null == courseSteps)
			return failSteps;
		try {
			db = openDatabase();

			db.beginTransaction();

			for (CourseStep courseStep : courseSteps) {
				ContentValues cv_step = new ContentValues();
				cv_step.put(step_course_userid, courseStep.getCourseUserID());
				cv_step.put(step_course_id, courseStep.getCourseID());
				cv_step.put(step_index, courseStep.getStepIndex());
				cv_step.put(step_des, courseStep.getStepDes());
				cv_step.put(step_type, courseStep.getStepType());
				cv_step.put(step_color_value, courseStep.getStepColor());
				cv_step.put(step_pic_path, courseStep.getStepPicPath());
				cv_step.put(step_standard_pic_path, courseStep.getStandardStepPicPath());
				cv_step.put(step_synchrons_status, (courseStep.isStepSynchron() ? 1 : 0));
				// The int index is concatenated with an empty string because selection arguments
				// must be strings, e.g. index 2 becomes "2".
				long result = db.update("course_creating_step", cv_step, step_course_id + "=? AND " + step_index + "=?", new String[] { courseStep.getCourseID(), courseStep.getStepIndex() + "" });
				if (-1 == result) {
					failSteps.add(courseStep);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			failSteps = courseSteps;
		} finally {
			try {
				db.endTransaction();
				closeDatabase();
			} catch (Exception e2) {
			}
		}
		return failSteps;
	}

	/**
	 * Returns null for a null or empty id, when no row matches, or when the read fails.
	 */
	public synchronized Course findCourse(String courseId) {
		Course course = null;
		if (!TextUtils.isEmpty(courseId)) {

			Cursor cursor = null;
			try {
				db = openDatabase();
				cursor = db.query("course_creating", null, course_id + "=?", new String[] { courseId }, null, null, null);
				if (cursor != null) {
					// Only the first matching row is used, even if several share the course id.
					if(cursor.moveToFirst()){
						course = new Course();
						course.setCourseCategoryID(cursor.getString(cursor.getColumnIndex(course_category)));
						course.setCourseTagCategory(cursor.getString(cursor.getColumnIndex(course_tag_category)));
						// The course id is taken from the argument rather than read from the
						// cursor.
						course.setCourseID(courseId);
						course.setCourseUserID(cursor.getString(cursor.getColumnIndex(course_userid)));
						course.setCourseStepNoSynchronNumber(cursor.getInt(cursor.getColumnIndex(course_step_nosynchron_number)));
						course.setCourseTextStepColor(cursor.getInt(cursor.getColumnIndex(course_textstep_bgcolor_value)));
						course.setCourseStepNumber(cursor.getInt(cursor.getColumnIndex(course_step_number)));
						course.setCourseSynchronstep(cursor.getInt(cursor.getColumnIndex(course_synchronstep)));
						course.setCourseTag(cursor.getString(cursor.getColumnIndex(course_tag)));
						course.setCourseTitle(cursor.getString(cursor.getColumnIndex(course_title)));
						course.setCourseTitleBgcolor(cursor.getInt(cursor.getColumnIndex(course_title_bgcolor_value)));
						course.setCourseTitleBgpicpath(cursor.getString(cursor.getColumnIndex(course_title_bgpic_path)));
						course.setTitleBgSynchroning((1== cursor.getInt(cursor.getColumnIndex(course_title_bgpic_synchron))));
						course.setCourseTitleBgtype(cursor.getInt(cursor.getColumnIndex(course_title_bgtype)));
						course.setCourse_edit((1== cursor.getInt(cursor.getColumnIndex(course_edit))));
						course.setCourse_dirty((1== cursor.getInt(cursor.getColumnIndex(course_dirty))));
						course.setSynchroning((1== cursor.getInt(cursor.getColumnIndex(synchrons_running))));
						course.setSynchronsType(cursor.getInt(cursor.getColumnIndex(synchrons_type)));
					}
				}
			} catch (Exception e) {
				LogUtil.i(TAG, e.toString());
				e.printStackTrace();
			} finally {
				try {
					cursor.close();
					closeDatabase();
				} catch (Exception e2) {

				}
			}
		}
		return course;
	}

	/**
	 * 重置所有正在同步的课程的同步状态，之后可再查询同步失败的数据
	 */
	public boolean resetLocalSyningCourse() {
		// Unlike most methods here this one is not synchronized; the instance lock is held only
		// inside openDatabase and closeDatabase.
		boolean result = false;
		long updateResult = -1;
		try {
			db = openDatabase();
			db.beginTransaction();
			ContentValues cv_step = new ContentValues();
			cv_step.put(synchrons_running, 0);
			// Clears the running flag on every row where it is 1; returns true even when no row
			// had the flag, since 0 rows changed is not -1.
			updateResult = db.update("course_creating", cv_step, synchrons_running + "=?", new String[] { String.valueOf(1) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
				closeDatabase();
			} catch (Exception e2) {
			}
		}
		if (-1 != updateResult) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 初始化课程制作数据库状态，包括脏状态数据的删除和同步状态的重置
	 */
	public boolean  initCourseMakeDBstatus(){
		// Not synchronized. Cleans up in one transaction: steps of dirty courses, then the dirty
		// courses, then the running flag on every remaining course.
		Cursor dirtyCursor= null;
		long reserResult= -1;
		try {
			db = openDatabase();
			db.beginTransaction();
			//find dirty courses and delete their steps
			dirtyCursor= db.query("course_creating", null, course_dirty+ "=?", new String[]{String.valueOf(1)}, null, null, null);
			// Dirty course ids are read before the course rows are deleted, because once those
			// rows are gone there is nothing left to find their steps by.
			if(null!= dirtyCursor){
				while(dirtyCursor.moveToNext()){
					String dirtyCourseID= dirtyCursor.getString(dirtyCursor.getColumnIndex(course_id));
					if(!TextUtils.isEmpty(dirtyCourseID)){
						db.delete("course_creating_step", course_id+ "=?", new String[]{dirtyCourseID});
					}
				}
			}
			//delete courses
			db.delete("course_creating", course_dirty+ "=?", new String[]{String.valueOf(1)});
			//reset synchronRunning state
			ContentValues cv_step= new ContentValues();
			// Runs after the dirty deletes, so only surviving courses are reset, and it commits or
			// rolls back together with them.
			cv_step.put(synchrons_running, 0);
			reserResult= db.update("course_creating", cv_step, synchrons_running + "=?", new String[] { String.valueOf(1) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
				// The cursor is closed after the transaction ends and before the reference is
				// released.
				if (null != dirtyCursor) {
					dirtyCursor.close();
				}
				closeDatabase();
			} catch (Exception e2) {
			}
		}
		// True when the reset update returned, whatever number of rows it changed; an exception
		// before it leaves -1 and gives false.
		return (-1!= reserResult);
	}
	
	/**
	 * 重置本课程的同步状态
	 */
	public boolean resetLocalSyningCourse(String courseID) {
		boolean result = false;
		// Sets the running flag to 0 for the given course whatever its current value, unlike the
		// no-argument overload, which only touches rows that are 1; an empty id returns false
		// without opening the database.
		if(!TextUtils.isEmpty(courseID)){
			long updateResult = -1;
			try {
				db = openDatabase();
				db.beginTransaction();
				ContentValues cv_step = new ContentValues();
				cv_step.put(synchrons_running, 0);
				updateResult = db.update("course_creating", cv_step, course_id + "=?", new String[] { courseID });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					db.endTransaction();
					closeDatabase();
				} catch (Exception e2) {
				}
			}
			if (-1 != updateResult) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 生产一个正在同步的课程,预先不知道更新状况
	 */
	public boolean produceSyningCourse(String courseID) {
		boolean result = false;
		if(!TextUtils.isEmpty(courseID)){
			long updateResult = -1;
			try {
				db = openDatabase();
				db.beginTransaction();
				ContentValues cv_step = new ContentValues();
				// Marks the course as running; findSynchonFailCourse skips such rows, and
				// resetLocalSyningCourse or initCourseMakeDBstatus clear the flag again. True
				// unless the update threw, even if no row had that id.
				cv_step.put(synchrons_running, 1);
				updateResult = db.update("course_creating", cv_step, course_id + "=?", new String[] { courseID });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					db.endTransaction();
					closeDatabase();
				} catch (Exception e2) {
				}
			}
			if (-1 != updateResult) {
				result = true;
			}
		}
		return result;
	}
	/**
	 * 设置course为脏状态,预先不知道更新状况
	 */
	public boolean dirtyCourse(String courseID){
		boolean result = false;
		if(!TextUtils.isEmpty(courseID)){
			long updateResult = -1;
			try {
				db = openDatabase();
				db.beginTransaction();
				ContentValues cv_step = new ContentValues();
				// Marks the course dirty; dirty rows are skipped by findLocalCourse and
				// findSynchonFailCourse and are removed with their steps by the next
				// initCourseMakeDBstatus.
				cv_step.put(course_dirty, 1);
				updateResult = db.update("course_creating", cv_step, course_id + "=?", new String[] { courseID });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					db.endTransaction();
					closeDatabase();
				} catch (Exception e2) {
				}
			}
			if (-1 != updateResult) {
				result = true;
			}
		}
		return result;
	}
	

	/**
	 * 查询该用户指定同步类型的所有非脏状态的正在创建的课程
	 */
	public synchronized List<PublishedCourseBean.Item> findLocalCourse(int SYNCHRON_TYPE, String urseID) {
		// Lists one user's non-dirty courses of one sync type as PublishedCourseBean items flagged
		// as local.
		List<PublishedCourseBean.Item> courses = new ArrayList<PublishedCourseBean.Item>();

		Cursor cursor = null;
		try {
			db = openDatabase();
			// All three arguments go in as strings, including the sync type and "0" for the dirty
			// flag.
			cursor = db.rawQuery("SELECT * FROM course_creating WHERE "+ course_userid+ "=? AND "+ synchrons_type+"=? AND "+ course_dirty+ "=?",  new String[] { urseID, String.valueOf(SYNCHRON_TYPE), String.valueOf(0)});
			LogUtil.i(TAG, "sqlite------"+ cursor.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Item is an inner class, so each one needs its own enclosing
					// PublishedCourseBean instance.
					PublishedCourseBean.Item course = (new PublishedCourseBean()).new Item();
					course.setBg_type(cursor.getInt(cursor.getColumnIndex(course_title_bgtype)));
					// The stored int color is turned into lowercase hex without zero padding:
					// -65536 gives "ffff0000" and 255 gives "ff"; "ffffff" stays only if reading
					// the column throws.
					String bgColor= "ffffff";
					try {
						bgColor= Integer.toHexString(cursor.getInt(cursor.getColumnIndex(course_title_bgcolor_value)));
					} catch (Exception e) {}
					course.setBg_color(bgColor);
					course.setBg_image(cursor.getString(cursor.getColumnIndex(course_title_bgpic_path)));
					course.setSubject(cursor.getString(cursor.getColumnIndex(course_title)));
					course.setHand_id(cursor.getString(cursor.getColumnIndex(course_id)));
					course.setLocalCourse(true);
					course.setSynchro_running((1== cursor.getInt(cursor.getColumnIndex(synchrons_running))));
					
					courses.add(course);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				cursor.close();
				closeDatabase();
			} catch (Exception e2) {
			}
		}

		return courses;
	}
	
	public synchronized List<Course> findSynchonFailCourse(String userID){
		// Returns the user's courses that are neither running nor dirty, so after
		// resetLocalSyningCourse clears the running flags this is every non-dirty course of the
		// user.
		List<Course> courses = new ArrayList<Course>();

		Cursor cursor = null;
		try {
			db = openDatabase();
			cursor = db.rawQuery("SELECT * FROM course_creating WHERE "+ course_userid+ "=? AND "+ synchrons_running+"=? AND "+ course_dirty+ "=?",  new String[] { userID, String.valueOf(0), String.valueOf(0)});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Course course = new Course();
					course.setCourseCategoryID(cursor.getString(cursor.getColumnIndex(course_category)));
					course.setCourseTagCategory(cursor.getString(cursor.getColumnIndex(course_tag_category)));
					course.setCourseID(cursor.getString(cursor.getColumnIndex(course_id)));
					course.setCourseUserID(cursor.getString(cursor.getColumnIndex(course_userid)));
					course.setCourseStepNoSynchronNumber(cursor.getInt(cursor.getColumnIndex(course_step_nosynchron_number)));
					course.setCourseTextStepColor(cursor.getInt(cursor.getColumnIndex(course_textstep_bgcolor_value)));
					course.setCourseStepNumber(cursor.getInt(cursor.getColumnIndex(course_step_number)));
					course.setCourseSynchronstep(cursor.getInt(cursor.getColumnIndex(course_synchronstep)));
					course.setCourseTag(cursor.getString(cursor.getColumnIndex(course_tag)));
					course.setCourseTitle(cursor.getString(cursor.getColumnIndex(course_title)));
					course.setCourseTitleBgcolor(cursor.getInt(cursor.getColumnIndex(course_title_bgcolor_value)));
					course.setCourseTitleBgpicpath(cursor.getString(cursor.getColumnIndex(course_title_bgpic_path)));
					course.setTitleBgSynchroning((1== cursor.getInt(cursor.getColumnIndex(course_title_bgpic_synchron))));
					course.setCourseTitleBgtype(cursor.getInt(cursor.getColumnIndex(course_title_bgtype)));
					course.setCourse_edit((1== cursor.getInt(cursor.getColumnIndex(course_edit))));
					course.setCourse_dirty((1== cursor.getInt(cursor.getColumnIndex(course_dirty))));
					// Marks each returned course as running in memory only; no row is updated, and
					// synchrons_type is not read, so it keeps Course's own default.
					course.setSynchroning(true);
					courses.add(course);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				cursor.close();
				closeDatabase();
			} catch (Exception e2) {
			}
		}

		return courses;
	}

	public synchronized List<CourseStep> findCourseSteps(String courseId) {
		// Returns every step of the course, sorted with CourseStepComparator after the database
		// reference has been released, because the query has no order clause; a null or empty id
		// gives an empty list.
		List<CourseStep> courseSteps = new ArrayList<CourseStep>();
		if (!TextUtils.isEmpty(courseId)) {
			Cursor stepsCoursor = null;
			try {
				db = openDatabase();
				stepsCoursor = db.query("course_creating_step", null, step_course_id + "=?", new String[] { courseId }, null, null, null);
				if (stepsCoursor != null) {
					while (stepsCoursor.moveToNext()) {
						CourseStep courseStep = new CourseStep();
						courseStep.setCourseID(courseId);
						courseStep.setCourseUserID(stepsCoursor.getString(stepsCoursor.getColumnIndex(step_course_userid)));
						courseStep.setStepColor(stepsCoursor.getInt(stepsCoursor.getColumnIndex(step_color_value)));
						courseStep.setStepPicPath(stepsCoursor.getString(stepsCoursor.getColumnIndex(step_pic_path)));
						courseStep.setStandardStepPicPath(stepsCoursor.getString(stepsCoursor.getColumnIndex(step_standard_pic_path)));
						courseStep.setStepType(stepsCoursor.getInt(stepsCoursor.getColumnIndex(step_type)));
						courseStep.setStepDes(stepsCoursor.getString(stepsCoursor.getColumnIndex(step_des)));
						courseStep.setStepIndex(stepsCoursor.getInt(stepsCoursor.getColumnIndex(step_index)));
						courseStep.setStepSynchron((1 == stepsCoursor.getInt(stepsCoursor.getColumnIndex(step_synchrons_status))));
						courseSteps.add(courseStep);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					stepsCoursor.close();
					closeDatabase();
				} catch (Exception e2) {
				}
			}
			//set Sort
			Collections.sort(courseSteps, new CourseStepComparator());
		}
		return courseSteps;
	}

	// 正在创建的课程子项
	public synchronized List<CourseStep> findCourseStep(String courseId, int steyType, boolean stepSynchron) {
		// Returns the steps of one course that have the given type and sync status, in SQLite's
		// order and unsorted; a null or empty id gives an empty list.
		List<CourseStep> courseSteps = new ArrayList<CourseStep>();
		if (!TextUtils.isEmpty(courseId)) {
			Cursor stepsCoursor = null;
			// The flag is matched as stored, so true selects rows with status 1 and false rows
			// with status 0.
			int intSynchronsStatus= stepSynchron? 1:0;
			try {
				db = openDatabase();
				stepsCoursor = db.query("course_creating_step", null, step_course_id + "=? AND " + step_synchrons_status + "=? AND " + step_type + "=?", new String[] { courseId, intSynchronsStatus+"", steyType + "" }, null, null, null);
				if (stepsCoursor != null) {
					while (stepsCoursor.moveToNext()) {
						CourseStep courseStep = new CourseStep();
						courseStep.setCourseID(courseId);
						courseStep.setCourseUserID(stepsCoursor.getString(stepsCoursor.getColumnIndex(step_course_userid)));
						courseStep.setStepColor(stepsCoursor.getInt(stepsCoursor.getColumnIndex(step_color_value)));
						courseStep.setStepPicPath(stepsCoursor.getString(stepsCoursor.getColumnIndex(step_pic_path)));
						courseStep.setStandardStepPicPath(stepsCoursor.getString(stepsCoursor.getColumnIndex(step_standard_pic_path)));
						courseStep.setStepType(stepsCoursor.getInt(stepsCoursor.getColumnIndex(step_type)));
						courseStep.setStepDes(stepsCoursor.getString(stepsCoursor.getColumnIndex(step_des)));
						courseStep.setStepIndex(stepsCoursor.getInt(stepsCoursor.getColumnIndex(step_index)));
						courseStep.setStepSynchron((1 == stepsCoursor.getInt(stepsCoursor.getColumnIndex(step_synchrons_status))));
						courseSteps.add(courseStep);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					stepsCoursor.close();
					closeDatabase();
				} catch (Exception e2) {
				}
			}
		}
		return courseSteps;
	}

	/**
	 * 删除正在创建的课程及其步骤
	 */
	public synchronized boolean deleteCourse(String courseId) {
		// A null or empty id returns true without touching the database.
		boolean result = true;
		if (!TextUtils.isEmpty(courseId)) {
			long deleteResult = -1;
			try {
				db = openDatabase();
				db.beginTransaction();
				deleteResult = db.delete("course_creating", course_id + "=?", new String[] { courseId });
				// delete returns the number of rows removed, so the steps are deleted even when no
				// course row matched; both deletes commit or roll back together.
				if (-1 != deleteResult) {
					db.delete("course_creating_step", course_id + "=?", new String[] { courseId });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					db.endTransaction();
					closeDatabase();
				} catch (Exception e2) {
				}
			}
			if (-1 == deleteResult) {
				result = false;
			}
		}
		return result;

	}

	/**
	 * 删除正在创建的课程的所有步骤
	 */
	public synchronized boolean deleteCourseSteps(String courseId) {
		// Removes every step of the course but keeps the course row; an empty id returns true, and
		// deleting zero rows still counts as success.
		boolean result = true;
		if (!TextUtils.isEmpty(courseId)) {
			long deleteResult = -1;
			try {
				db = openDatabase();
				db.beginTransaction();
				deleteResult = db.delete("course_creating_step", course_id + "=?", new String[] { courseId });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					db.endTransaction();
					closeDatabase();
				} catch (Exception e2) {
				}
			}
			if (-1 == deleteResult) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 删除正在创建的课程的指定步骤，返回删除失败的步骤
	 */
	public synchronized List<CourseStep> deleteCourseSteps(List<CourseStep> courseSteps) {
		// A null or empty list returns an empty list without opening the database. Steps whose
		// delete returns -1 are listed; on an exception the list holds only the failures recorded
		// so far.
		List<CourseStep> failSteps = new ArrayList<CourseStep>();
		if (null != courseSteps && 0 != courseSteps.size()) {
			try {
				db = openDatabase();

				db.beginTransaction();

				for (CourseStep courseStep : courseSteps) {
					// Each step is matched by its own course id and its index converted to a
					// string.
					long currentResult = db.delete("course_creating_step", step_course_id + "=? AND " + step_index + "=?", new String[] { courseStep.getCourseID(), courseStep.getStepIndex() + "" });
					if (-1 == currentResult) {
						failSteps.add(courseStep);
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					db.endTransaction();
					closeDatabase();
				} catch (Exception e2) {
				}
			}
		}
		return failSteps;

	}
	
	/**
	 * 關閉数据库
	 */
	public void closeDB() {
        try {
			// Releases one reference through closeDatabase when db is open; the database actually
			// closes only if that brings the count to 0. This method is not synchronized, and any
			// exception is ignored.
			if (db!= null &&db.isOpen()) {
			    closeDatabase();
			}
		} catch (Exception e) {
			
		}
    }

}
