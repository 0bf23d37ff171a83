/*
 * Creates and upgrades the app's local SQLite database, holding eight tables of cached content
 * such as reading items, exams, tests, community posts and institute details. onCreate builds
 * every table for a fresh install. onUpgrade either adds one column or drops and rebuilds all
 * tables, depending on the stored version.
 */
package com.nortazo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The version passed to super is what SQLiteOpenHelper compares with the stored one: raising
	 * it runs onUpgrade on the next open, and a fresh install runs onCreate instead.
	 */
	public DatabaseHelper(Context context)
	{
		// The null cursor factory means queries return the default cursor type.
		super(context, "NortaZo.db", null, 17);
		Log.d("DatabaseHelper", "Created");
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		Log.d("DatabaseHelper","onCreate");
		// The tabs between column names and types are plain whitespace to SQLite, so they do not
		// change the schema.
		database.execSQL("CREATE TABLE app_reading (post_hash TEXT,title\tTEXT,add_date \tTEXT,url \tTEXT,category \tTEXT,subcategory \tTEXT,type \tTEXT,sequence_no \tINTEGER,is_notify \tINTEGER,content \tTEXT\t)");
		database.execSQL("CREATE TABLE exam (exam_id\tINTEGER,exam_name\tTEXT,sequence_no\tINTEGER,status\tINTEGER,tag\tTEXT, title1\tTEXT,title2\tTEXT,last_open_date\tTEXT )");
		database.execSQL("CREATE TABLE home_element (element_id\tINTEGER,status\tINTEGER,title1\tTEXT,title2\tTEXT,sequence_no\tINTEGER\t)");
		database.execSQL("CREATE TABLE test (test_hash TEXT, exam_id INTEGER, test_name TEXT, total_question TEXT,total_time TEXT, test_description TEXT,recharge_amount TEXT, test_status INTEGER, fb_post_id TEXT, is_attempted INTEGER, sequence_no INTEGER,is_notify INTEGER )");
		database.execSQL("CREATE TABLE community (community_id TEXT, tag TEXT, about TEXT, post_count INTEGER,follower_count INTEGER,status INTEGER,hashtag TEXT)");
		// is_read is the only column with a DEFAULT, so rows inserted without it read as 0.
		database.execSQL("CREATE TABLE post (post_id INTEGER, post_community_id TEXT, post_title TEXT, post_description TEXT, user_id TEXT, fname TEXT, lname TEXT, user_org TEXT, user_job_title TEXT, city TEXT, user_image TEXT, post_type TEXT,post_date TEXT,post_image TEXT,video_url TEXT,comment_count INTEGER, view_count INTEGER,upvote_count INTEGER,spam_count INTEGER,upvote_flag INTEGER,tag TEXT,status TEXT,question_reward TEXT,correct_response TEXT,is_user_post INTEGER,is_notify INTEGER,question_attempt_message TEXT,is_question_correct INTEGER,question_attempt_flag INTEGER,app_id TEXT,reserve1 TEXT,community_hashtag TEXT,is_read INTEGER DEFAULT 0 )");
		database.execSQL("CREATE TABLE career_exchange (comment_id INTEGER, comment TEXT, post_user_id TEXT, user_id TEXT, first_name TEXT, last_name TEXT,user_type TEXT,user_image_url TEXT,comment_date TEXT,server_date TEXT ,comment_type TEXT,comment_key TEXT,comment_tag TEXT )");
		database.execSQL("create table career_institute(inst_id TEXT , inst_name TEXT ,title1 TEXT, title2 TEXT,count1 TEXT ,count2 TEXT ,count3 TEXT ,city TEXT ,state TEXT ,country TEXT ,tab1_name TEXT ,tab1_text TEXT ,tab2_name TEXT ,tab2_text TEXT ,tab3_name TEXT ,tab3_text TEXT ,tab4_name TEXT ,tab4_text TEXT ,tab5_name TEXT ,tab5_text TEXT ,logo TEXT )");
	}

	/**
	 * Method is called during an upgrade of the database, e.g. if you increase
	 * the database version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DatabaseHelper","onUpgrade");
		// This is a no-op when the versions are equal.
		if(newVersion > oldVersion){
			// Only an upgrade from 16 keeps existing rows: it adds the exam column that onCreate
			// already declares for fresh installs.
			if(oldVersion==16) {
				db.execSQL("ALTER TABLE exam ADD COLUMN last_open_date TEXT  ");
			}else{
				// Any other older version loses all cached rows; these drops plus onCreate rebuild
				// the current schema from scratch.
				db.execSQL("DROP TABLE IF EXISTS app_reading");
				db.execSQL("DROP TABLE IF EXISTS exam");
				db.execSQL("DROP TABLE IF EXISTS home_element");
				db.execSQL("DROP TABLE IF EXISTS test");
				db.execSQL("DROP TABLE IF EXISTS community");
				db.execSQL("DROP TABLE IF EXISTS post");
				db.execSQL("DROP TABLE IF EXISTS career_exchange");
				db.execSQL("DROP TABLE IF EXISTS career_institute");
				onCreate(db);
			}
		}
	}
}
