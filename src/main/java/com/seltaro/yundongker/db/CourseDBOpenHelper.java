/*
 * Defines the schema of a local SQLite database for courses being built. On first creation it
 * makes five tables: courses, their steps, programs, program tags and colors. The table names are
 * public constants for code that reads or writes these tables. Android's SQLiteOpenHelper calls
 * onCreate only when the file does not exist yet, and onUpgrade is empty, so with the version
 * fixed at 1 any change to these statements reaches only freshly created files.
 */
package com.seltaro.yundongker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CourseDBOpenHelper extends SQLiteOpenHelper {

	private final String TAG = "CourseDBOpenHelper";

	private static final String COURSE_CREATEING_DB = "course_createing.db";

	public static final String TABLE_COURSE_CREATING = "course_creating";
	
	public static final String TABLE_STEP_CREATING = "course_creating_step";
	
	public static final String TABLE_COURSE_PROGRAMA = "course_programa";
	
	public static final String TABLE_COURSE_TAGS = "course_tags";
	
	public static final String TABLE_COURSE_COLOR = "course_colors";

	/**
	 * onUpgrade runs only when this number is higher than the version stored in an existing file.
	 */
	private static final int DB_VERSION = 1;

	public CourseDBOpenHelper(Context context) {
		// Nothing is opened here; the file is created and onCreate runs on the first
		// getReadableDatabase or getWritableDatabase call.
		super(context, COURSE_CREATEING_DB, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		StringBuffer sBufferCourse = new StringBuffer();
		// One row per course, keyed by course_id, and course_userid must be given. SQLite does not
		// enforce VARCHAR lengths, so the sizes here are not limits.
		sBufferCourse.append("CREATE TABLE " + TABLE_COURSE_CREATING + " (");
		sBufferCourse.append("course_userid VARCHAR(40) NOT NULL,");
		sBufferCourse.append("course_id VARCHAR(100) PRIMARY KEY NOT NULL,");
		sBufferCourse.append("course_synchronstep INTEGER,");
		sBufferCourse.append("course_title VARCHAR(400),");
		sBufferCourse.append("course_title_bgtype INTEGER,");
		sBufferCourse.append("course_title_bgcolor_value INTEGER,");
		sBufferCourse.append("course_title_bgpic_path VARCHAR(200),");
		sBufferCourse.append("course_title_bgpic_synchron INTEGER,");
		sBufferCourse.append("course_textstep_bgcolor_value INTEGER,");
		sBufferCourse.append("course_step_number INTEGER,");
		sBufferCourse.append("course_step_nosynchron_number INTEGER,");
		sBufferCourse.append("course_category VARCHAR(100),");
		sBufferCourse.append("course_tag_category VARCHAR(100),");
		sBufferCourse.append("course_tag VARCHAR(500),");
		sBufferCourse.append("course_edit INTEGER,");
		sBufferCourse.append("course_dirty INTEGER,");
		sBufferCourse.append("synchrons_type INTEGER,");
		sBufferCourse.append("synchrons_running INTEGER)");
		db.execSQL(sBufferCourse.toString());
		
		StringBuffer sBufferCourseSteps = new StringBuffer();
		sBufferCourseSteps.append("CREATE TABLE "+TABLE_STEP_CREATING+" (");
		sBufferCourseSteps.append("course_userid VARCHAR(40) NOT NULL,");
		sBufferCourseSteps.append("course_id VARCHAR(40) NOT NULL,");
		sBufferCourseSteps.append("step_index INTEGER NOT NULL ,");
		sBufferCourseSteps.append("step_des TEXT,");
		sBufferCourseSteps.append("step_type INTEGER,");
		sBufferCourseSteps.append("step_text_color INTEGER,");
		sBufferCourseSteps.append("step_pic_path VARCHAR(300),");
		sBufferCourseSteps.append("step_standard_pic_path VARCHAR(300),");
		sBufferCourseSteps.append("synchrons_status INTEGER,");
		// Composite key: a step index may occur once per course, so a plain insert of the same
		// course_id and step_index twice fails on the key.
		sBufferCourseSteps.append("PRIMARY KEY(course_id,step_index))");
		db.execSQL(sBufferCourseSteps.toString());
		
		
		StringBuffer sBufferCoursePrograma = new StringBuffer();
		sBufferCoursePrograma.append("CREATE TABLE "+TABLE_COURSE_PROGRAMA+" (");
		sBufferCoursePrograma.append("programa_id VARCHAR(100) PRIMARY KEY NOT NULL,");
		sBufferCoursePrograma.append("programa_name VARCHAR(300) NOT NULL,");
		sBufferCoursePrograma.append("programa_brief VARCHAR(500),");
		sBufferCoursePrograma.append("programa_logo VARCHAR(200))");
		db.execSQL(sBufferCoursePrograma.toString());

		StringBuffer sBufferCourseTags = new StringBuffer();
		sBufferCourseTags.append("CREATE TABLE "+TABLE_COURSE_TAGS+" (");
		sBufferCourseTags.append("tag_programa_id VARCHAR(40) NOT NULL,");
		sBufferCourseTags.append("tag_id VARCHAR(40) NOT NULL,");
		sBufferCourseTags.append("tag_name VARCHAR(100) NOT NULL,");
		// The same tag_id may appear under different programs, but only once within one program.
		sBufferCourseTags.append("PRIMARY KEY(tag_programa_id,tag_id))");
		db.execSQL(sBufferCourseTags.toString());
		
		StringBuffer sBufferCourseColors = new StringBuffer();
		sBufferCourseColors.append("CREATE TABLE "+TABLE_COURSE_COLOR+" (");
		// Colors are keyed by their value stored as text, so each color value appears once.
		sBufferCourseColors.append("color_value VARCHAR(40) PRIMARY KEY,");
		sBufferCourseColors.append("color_sort VARCHAR(40))");
		db.execSQL(sBufferCourseColors.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	

}
