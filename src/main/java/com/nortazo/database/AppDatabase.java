/*
 * Wraps one SQLiteOpenHelper in a process-wide singleton and offers typed read, insert, update,
 * delete and count operations over the exam, test, app_reading, home_element, community, post,
 * career_exchange and career_institute tables. Callers call initializeInstance once, then
 * getInstance, then openDatabase before any data method, because every data method works through
 * the database field that openDatabase fills. openDatabase and closeDatabase share an open count,
 * so the connection closes only when the last opener releases it. Rows become api model objects by
 * reading cursor columns by position, so each table's column order is part of the contract.
 */
package com.nortazo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.nortazo.api.AppReading;
import com.nortazo.api.CareerComment;
import com.nortazo.api.CareerInstitute;
import com.nortazo.api.Community;
import com.nortazo.api.Exam;
import com.nortazo.api.HomeElement;
import com.nortazo.api.Post;
import com.nortazo.api.TestData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AppDatabase {

    private static final String TAG = AppDatabase.class.getSimpleName();

    /**
     * The single instance, created by the first initializeInstance call and returned by
     * getInstance from then on.
     */
    private static AppDatabase instance;
    /**
     * Helper that supplies the writable connection; it is static and set once, in the same call
     * that creates the instance.
     */
    private static SQLiteOpenHelper dbHelper;
    /**
     * Connection shared by every data method. It is null until openDatabase first runs, and the
     * field still refers to the closed object after closeDatabase closes it.
     */
    private SQLiteDatabase database;

    /**
     * Number of openDatabase calls not yet matched by closeDatabase. The connection is fetched
     * when the count goes from 0 to 1 and closed when it returns to 0.
     */
    private AtomicInteger openCounter = new AtomicInteger();

    /**
     * Only the first call has any effect. Later calls, even with a different helper, are ignored
     * because instance is already set, so the helper cannot be swapped afterwards.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new AppDatabase();
            dbHelper = helper;
        }
    }

    /**
     * Throws IllegalStateException instead of returning null when initializeInstance has not run
     * yet.
     */
    public static synchronized AppDatabase getInstance() {
        if (instance == null) {
            throw new IllegalStateException(AppDatabase.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * Reference-counted open. Example: caller A opens, the count becomes 1 and getWritableDatabase
     * runs. Caller B then opens, the count becomes 2 and B gets the same object. Each caller must
     * pair this with exactly one closeDatabase.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (openCounter.incrementAndGet() == 1) {
            // Opening new database
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Continuing the example: A closes and the count drops to 1, so the connection stays open for
     * B. B closes, the count reaches 0 and the connection is closed. Calls must be balanced. An
     * extra close drives the count to -1, and the next open then only reaches 0, so no new
     * connection is fetched.
     */
    public synchronized void closeDatabase() {
        if (openCounter.decrementAndGet() == 0) {
            // Closing database
            database.close();

        }
    }


    /**
     * Returns true only when the first matching exam row has status 1. Any other status value, or
     * no row for the id, gives false.
     */
    public boolean getExamStatus(String examId) {
        Log.d(TAG, "getExamStatus: " + examId);

        String[] columns = new String[]{"status"};

        String selection = "exam_id= ?";
        String[] selectionArgs = new String[]{examId};

        Cursor cursor = database.query("exam", columns, selection, selectionArgs, null, null, null);

        boolean status = false;

        cursor.moveToFirst();

        if (cursor == null || cursor.getCount() <= 0) {
            Log.d(TAG, "getExamStatus: cursor null ");
        } else {

            // The status column is read as an int and compared with 1, so 0, 2 or any other stored
            // value all count as false.
            status = cursor.getInt(0) == 1 ? true : false;
        }

        cursor.close();
        return status;
    }

    //Exam
    public void insertExam(Exam exam) {
        // Copies seven Exam fields into columns of the same names. last_open_date is not set here,
        // so a fresh row keeps the table's default until updateLastOpenDate writes it.
        Log.d(TAG, "insertExam :" + exam.getExamName());

        ContentValues values = new ContentValues();

        values.put("exam_id", exam.getExamId());
        values.put("exam_name", exam.getExamName());
        values.put("sequence_no", exam.getSequenceNo());
        values.put("status", exam.getStatus());
        values.put("tag", exam.getTag());
        values.put("title1", exam.getExamTitle1());
        values.put("title2", exam.getExamTitle2());

        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing. That value
        // is not passed back to the caller.
        database.insert("exam", null, values);
    }

    public int deleteAllExams() {
        Log.d(TAG, "deleteAllExams: ");

        // Passing "1" as the where clause matches every row, and delete then returns the number of
        // rows removed, which this method passes on.
        int delete = database.delete("exam", "1", null);

        Log.d(TAG, "deleteAllHomeElementData: delete response " + delete);

        return delete;
    }

    /**
     * Returns "" rather than null when no exam has the id. When several rows match, the first one
     * wins.
     */
    public String getExamName(String examId) {
        Log.d(TAG, "getExamName: " + examId);

        String[] columns = new String[]{"exam_name"};

        String selection = "exam_id= ?";
        String[] selectionArgs = new String[]{examId};

        Cursor cursor = database.query("exam", columns, selection, selectionArgs, null, null, null);

        // The empty-string default is what callers get for an unknown exam id.
        String examName = "";

        cursor.moveToFirst();

        if (cursor != null && cursor.getCount() > 0) {
            examName = cursor.getString(0);
        }

        cursor.close();
        return examName;
    }


    /**
     * Lists active exams (status 1) for one tag. With isLatest, recently opened exams come first
     * by last_open_date, and ties fall back to sequence_no. SQLite sorts NULL lowest, so exams
     * never opened come after all opened ones. Example: A opened one day, B opened the next day, C
     * never opened; the result is B, A, C. Without isLatest, only sequence_no decides the order.
     */
    public List<Exam> getExams(String tag, boolean isLatest) {
        Log.d(TAG, "getExams");

        // datetime() yields NULL for strings SQLite cannot parse as a date. Such a row then sorts
        // as if the exam had never been opened.
        String orderBy = isLatest ? "datetime(last_open_date) DESC, sequence_no ASC " : "sequence_no ASC ";

        Cursor cursor = database.query("exam", null, "status = ? and tag = ? ",
                new String[]{"1", tag}, null, null, orderBy);

        List<Exam> exams = new ArrayList<>();

        // On an empty result, moveToFirst leaves the cursor past the end, so the loop body never
        // runs and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Exam exam = new Exam();
            // Columns are read by position: 0 exam_id, 1 exam_name, 2 sequence_no, 3 status, 4
            // tag, 5 title1, 6 title2. last_open_date is not read into the Exam.
            exam.setExamId(cursor.getInt(0));
            exam.setExamName(cursor.getString(1));
            exam.setSequenceNo(cursor.getInt(2));
            exam.setStatus(cursor.getInt(3));
            exam.setTag(cursor.getString(4));
            exam.setExamTitle1(cursor.getString(5));
            exam.setExamTitle2(cursor.getString(6));
            exams.add(exam);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return exams;
    }

    /**
     * Stamps the given string on the exam's row. getExams with isLatest orders by this value
     * through datetime(), so the string must be a date SQLite can parse. No row changes if the id
     * is absent.
     */
    public void updateLastOpenDate(String examId, String lastOpenDate) {
        Log.d(TAG, "updateLastOpenDate: ");
        ContentValues values = new ContentValues();
        values.put("last_open_date", lastOpenDate);

        String[] whereArgs = {examId};
        database.update("exam", values, "exam_id=?", whereArgs);
    }


    //Test
    public long getTestCount() {
        Log.d(TAG, "getTestCount: ");

        // queryNumEntries runs a COUNT over the whole test table, without loading any rows.
        return DatabaseUtils.queryNumEntries(database, "test");
    }

    /**
     * Counts the rows carrying the hash instead of loading them. The result is true when at least
     * one exists.
     */
    public boolean hasTestByHash(String testHash) {
        Log.d(TAG, "getTestStatus: ");

        long count = DatabaseUtils.queryNumEntries(database, "test",
                "test_hash = ?", new String[]{testHash});

        return count > 0;
    }

    public int deleteAllTestData() {
        Log.d(TAG, "deleteAllTestData: ");
        // Deletes every test row and returns how many were removed.
        return database.delete("test", "1", null);
    }

    public int deleteTestDataByHash(String testHash) {
        Log.d(TAG, "deleteTestDataByTestHash: ");

        // Removes every row with the hash and returns how many were removed, which is 0 when none
        // match.
        return database.delete("test", "test_hash = ? ", new String[]{testHash});
    }

    /**
     * Column names differ from the getters here: test_description comes from getTestDesc,
     * total_question from getTotalQues, and fb_post_id from getFacebookPostId. Keep this in mind
     * when editing either side.
     */
    public void insertTestData(TestData data) {
        Log.d(TAG, "insertTestData :" + data.getTestName());

        ContentValues values = new ContentValues();

        values.put("test_hash", data.getTestHash());
        values.put("exam_id", data.getExamId());
        values.put("test_name", data.getTestName());
        values.put("test_description", data.getTestDesc());
        values.put("total_question", data.getTotalQues());
        values.put("total_time", data.getTotalTime());
        values.put("recharge_amount", data.getRechargeAmount());
        values.put("test_status", data.getTestStatus());
        values.put("fb_post_id", data.getFacebookPostId());
        values.put("is_attempted", data.getIsAttempted());
        values.put("sequence_no", data.getSequenceNo());
        values.put("is_notify", data.getIsNotify());

        database.insert("test", null, values);
    }

    /**
     * Returns all tests of one exam, ordered by sequence_no, whatever their test_status or
     * is_attempted. The list is empty when the exam has none.
     */
    public List<TestData> getTestList(String examId) {
        Log.d(TAG, "getTestList: " + examId);

        Cursor cursor = database.query("test", null, "exam_id= ?",
                new String[]{examId}, null, null, "sequence_no  asc");

        List<TestData> tests = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            TestData testData = new TestData();

            // Positions read: 0 test_hash, 1 exam_id, 2 test_name, 3 total_question, 4 total_time,
            // 5 test_description, 6 recharge_amount, 7 test_status, 8 fb_post_id, 9 is_attempted,
            // 10 sequence_no, 11 is_notify. This differs from the order insertTestData puts them,
            // so the table's declared column order governs.
            testData.setTestHash(cursor.getString(0));
            testData.setExamId(cursor.getInt(1));
            testData.setTestName(cursor.getString(2));
            testData.setTotalQues(cursor.getString(3));
            testData.setTotalTime(cursor.getString(4));
            testData.setTestDesc(cursor.getString(5));
            testData.setRechargeAmount(cursor.getString(6));
            testData.setTestStatus(cursor.getInt(7));
            testData.setFacebookPostId(cursor.getString(8));
            testData.setIsAttempted(cursor.getInt(9));
            testData.setSequenceNo(cursor.getInt(10));
            testData.setIsNotify(cursor.getInt(11));

            tests.add(testData);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return tests;
    }

    /**
     * Sets is_attempted to 1 on every row with the hash. Within this class, only reinserting the
     * row through insertTestData writes a different value.
     */
    public void updateTestAttemptedStatus(String testHash) {
        Log.d(TAG, "updateTestAttemptedStatus: ");

        ContentValues values = new ContentValues();
        values.put("is_attempted", 1);

        String[] whereArgs = {testHash};
        database.update("test", values, "test_hash=?", whereArgs);
    }

    /**
     * Returns null when no row has the hash, and only the first row when several do. It uses the
     * same positional layout as getTestList.
     */
    public TestData getTestByHash(String testHash) {
        Log.d(TAG, "getTestStatus: ");

        Cursor cursor = database.query("test",
                null, "test_hash= ?", new String[]{testHash}, null, null, null);

        TestData test = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            test = new TestData();

            test.setTestHash(cursor.getString(0));
            test.setExamId(cursor.getInt(1));
            test.setTestName(cursor.getString(2));
            test.setTotalQues(cursor.getString(3));
            test.setTotalTime(cursor.getString(4));
            test.setTestDesc(cursor.getString(5));
            test.setRechargeAmount(cursor.getString(6));
            test.setTestStatus(cursor.getInt(7));
            test.setFacebookPostId(cursor.getString(8));
            test.setIsAttempted(cursor.getInt(9));
            test.setSequenceNo(cursor.getInt(10));
            test.setIsNotify(cursor.getInt(11));
        }
        // The close is guarded so a null cursor does not throw here.
        if (cursor != null) {
            cursor.close();
        }
        return test;
    }

    /**
     * Returns the app_reading rows of one category, ordered by sequence_no. Each row is also
     * logged in full through AppReading.toString.
     */
    public List<AppReading> getContentListByCategory(String category) {

        Log.d(TAG, "getContentListByCategory: " + category);

        Cursor cursor = database.query("app_reading", null, "category= ? ",
                new String[]{category}, null, null, "sequence_no asc");

        List<AppReading> appReadings = new ArrayList<>();
        // An empty result leaves the cursor past the end, so the list comes back empty.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            AppReading appReading = new AppReading();

            // Positions read: 0 post_hash, 1 title, 2 add_date, 3 url, 4 category, 5 subcategory,
            // 6 type, 7 sequence_no, 8 is_notify, 9 content. The same mapping repeats in all four
            // app_reading list readers, so a column change must be applied to each of them.
            appReading.setHash(cursor.getString(0));
            appReading.setTitle(cursor.getString(1));
            appReading.setAddDate(cursor.getString(2));
            appReading.setUrl(cursor.getString(3));
            appReading.setCategory(cursor.getString(4));
            appReading.setSubcategory(cursor.getString(5));
            appReading.setType(cursor.getString(6));
            appReading.setSeqNo(cursor.getInt(7));
            appReading.setNotify(cursor.getInt(8));
            appReading.setContent(cursor.getString(9));
            Log.d(TAG, "getContentListByCategory: AppReading : " + appReading.toString());

            appReadings.add(appReading);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return appReadings;
    }

    /**
     * Category and subcategory must both match exactly. insertAppReading trims category on the way
     * in, so a caller passing a category with surrounding spaces finds nothing.
     */
    public List<AppReading> getContentListBySubcategory(String category, String subcategory) {

        Log.d(TAG, "getContentListByCategory: " + category + " " + subcategory);

        Cursor cursor = database.query("app_reading", null,
                "category = ? and subcategory = ? ",
                new String[]{category, subcategory}, null, null, "sequence_no asc");

        List<AppReading> appReadings = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            AppReading appReading = new AppReading();

            appReading.setHash(cursor.getString(0));
            appReading.setTitle(cursor.getString(1));
            appReading.setAddDate(cursor.getString(2));
            appReading.setUrl(cursor.getString(3));
            appReading.setCategory(cursor.getString(4));
            appReading.setSubcategory(cursor.getString(5));
            appReading.setType(cursor.getString(6));
            appReading.setSeqNo(cursor.getInt(7));
            appReading.setNotify(cursor.getInt(8));
            appReading.setContent(cursor.getString(9));

            appReadings.add(appReading);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return appReadings;
    }


    /**
     * Sorts oldest first by add_date in SQL, then walks the cursor backwards, so the list comes
     * out newest first. Example: rows added on day 1, day 5 and day 3 sort to 1, 3, 5 and are
     * returned as 5, 3, 1.
     */
    public List<AppReading> getCurrentAffairsByCategory(String category) {

        Log.d(TAG, "getCurrentAffairsByCategory: " + category);

        Cursor cursor = database.query("app_reading", null,
                "category= ? ",
                new String[]{category}, null, null, "datetime(add_date) ASC ");

        List<AppReading> appReadings = new ArrayList<>();
        // On an empty result, moveToLast fails and the cursor stays before the first row, so the
        // loop is skipped and an empty list is returned.
        cursor.moveToLast();

        while (!cursor.isBeforeFirst()) {
            AppReading appReading = new AppReading();

            appReading.setHash(cursor.getString(0));
            appReading.setTitle(cursor.getString(1));
            appReading.setAddDate(cursor.getString(2));
            appReading.setUrl(cursor.getString(3));
            appReading.setCategory(cursor.getString(4));
            appReading.setSubcategory(cursor.getString(5));
            appReading.setType(cursor.getString(6));
            appReading.setSeqNo(cursor.getInt(7));
            appReading.setNotify(cursor.getInt(8));
            appReading.setContent(cursor.getString(9));

            appReadings.add(appReading);
            // Moving back from row 0 puts the cursor before the first row, which ends the loop.
            cursor.moveToPrevious();
        }
        // Make sure to close the cursor
        cursor.close();

        return appReadings;
    }


    /**
     * Filters on subcategory and type only, whatever the category, ordered by sequence_no.
     * getContentCountByExamIdAndType counts exactly this set.
     */
    public List<AppReading> getContentListForExam(String subcategory, String type) {

        Log.d(TAG, "getContentListForExam: " + subcategory + " " + type);

        Cursor cursor = database.query("app_reading", null,
                "subcategory =? and type = ? ",
                new String[]{subcategory, type}, null, null, "sequence_no asc");

        List<AppReading> appReadings = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            AppReading appReading = new AppReading();

            appReading.setHash(cursor.getString(0));
            appReading.setTitle(cursor.getString(1));
            appReading.setAddDate(cursor.getString(2));
            appReading.setUrl(cursor.getString(3));
            appReading.setCategory(cursor.getString(4));
            appReading.setSubcategory(cursor.getString(5));
            appReading.setType(cursor.getString(6));
            appReading.setSeqNo(cursor.getInt(7));
            appReading.setNotify(cursor.getInt(8));
            appReading.setContent(cursor.getString(9));

            appReadings.add(appReading);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return appReadings;
    }

    /**
     * Uses the same filter as getContentListForExam, but as a COUNT, so it tells how many rows
     * that list would hold without loading them.
     */
    public long getContentCountByExamIdAndType(String subCategory, String type) {
        Log.d(TAG, "getContentCountByExamIdAndType: " + subCategory + " " + type);

        return DatabaseUtils.queryNumEntries(database, "app_reading",
                "subcategory = ? and type = ? ",
                new String[]{subCategory, type});
    }


    /**
     * Count counterpart of getContentListBySubcategory, with the same exact-match rules on both
     * arguments.
     */
    public long getContentCount(String category, String subcategory) {
        Log.d(TAG, "getContentCount: " + category + " " + subcategory);
        return DatabaseUtils.queryNumEntries(database, "app_reading",
                "category = ? and subcategory = ? ",
                new String[]{category, subcategory});
    }


    /**
     * Matches on post_hash, the key column that insertAppReading fills from getHash. A nonzero
     * result means the hash is already stored.
     */
    public long getContentCountByHash(String hash) {
        Log.d(TAG, "getContentCountByHash: ");

        return DatabaseUtils.queryNumEntries(database, "app_reading",
                "post_hash =?", new String[]{hash});
    }


    /**
     * Count counterpart of getContentListByCategory.
     */
    public long getContentCountByCategory(String category) {
        Log.d(TAG, "getContentCountByCategory: ");

        return DatabaseUtils.queryNumEntries(database, "app_reading",
                "category=?", new String[]{category});
    }

    public long getAppReadingCount() {
        Log.d(TAG, "getAppReadingCount: ");

        // A null where clause counts every row in app_reading.
        return DatabaseUtils.queryNumEntries(database, "app_reading", null, null);
    }

    public int deleteAllAppReadingData() {
        Log.d(TAG, "deleteAllAppReadingData: ");

        // Deletes every app_reading row and returns the count removed.
        return database.delete("app_reading", "1", null);
    }

    /**
     * Deletes only one category's rows. Categories are trimmed at insert, so the argument must be
     * trimmed too to match.
     */
    public int deleteAllAppReadingDataByCategory(String category) {
        Log.d(TAG, "deleteAllAppReadingDataByCategory: ");

        return database.delete("app_reading", "category=?", new String[]{category});
    }

    /**
     * Matches on post_hash and returns the number of rows removed.
     */
    public int deleteAppReadingDataById(String hash) {
        Log.d(TAG, "deleteAppReadingDataById: ");

        return database.delete("app_reading", "post_hash = ?", new String[]{hash});
    }


    public List<String> getSubCategories(String categories) {

        Log.d(TAG, "getSubCategories: " + categories);

        // categories is spliced into the SQL text unchanged, so it must already be a
        // comma-separated list of quoted SQL literals. For example, 'a','b' yields category IN
        // ('a','b').
        String query = "select distinct(subcategory) from app_reading where category IN (" + categories + ")";

        Log.d(TAG, "getSubCategories: " + query);

        Cursor cursor = database.rawQuery(query, null);

        List<String> subcategories = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // DISTINCT still returns a NULL subcategory once. It is logged and skipped, so the
                // list holds only non-null names.
                if (cursor.getString(0) != null) {
                    subcategories.add(cursor.getString(0));
                } else {
                    Log.d(TAG, "getSubCategories: tag is null");
                }

                cursor.moveToNext();
            }
        }
        // Make sure to close the cursor
        if (cursor != null) {
            cursor.close();
        }

        return subcategories;
    }

    public void insertAppReading(AppReading appReadingData) {
        Log.d(TAG, "insertAppReadingData :");

        ContentValues values = new ContentValues();
        values.put("post_hash", appReadingData.getHash());
        values.put("title", appReadingData.getTitle());
        values.put("add_date", appReadingData.getAddDate());
        values.put("url", appReadingData.getUrl());
        // category is trimmed before storing, so getCategory must not return null. The trimmed
        // value is what every category filter in this class compares against.
        values.put("category", appReadingData.getCategory().trim());
        values.put("subcategory", appReadingData.getSubcategory());
        values.put("type", appReadingData.getType());
        values.put("sequence_no", appReadingData.getSeqNo());
        values.put("is_notify", appReadingData.getNotify());
        values.put("content", appReadingData.getContent());

        database.insert("app_reading", null, values);
    }


    //Home element
    public void insertHomeElement(HomeElement element) {
        // Stores five fields. The two list readers read them back by position: 0 element_id, 1
        // status, 2 title1, 3 title2, 4 sequence_no.
        Log.d(TAG, "insertHomeElementData :" + element.getTitle1());

        ContentValues values = new ContentValues();
        values.put("element_id", element.getHomeElementId());
        values.put("title1", element.getTitle1());
        values.put("title2", element.getTitle2());
        values.put("status", element.getStatus());
        values.put("sequence_no", element.getSeqNo());

        database.insert("home_element", null, values);
    }

    public long getHomeElementCount() {
        Log.d(TAG, "getHomeElementCount: ");

        // COUNT over the whole home_element table.
        return DatabaseUtils.queryNumEntries(database, "home_element");
    }

    public int deleteAllHomeElements() {
        Log.d(TAG, "deleteAllHomeElementData: ");

        // Deletes all home elements and returns how many were removed.
        int delete = database.delete("home_element", "1", null);

        return delete;
    }

    /**
     * Returns the element's title1, or "" when no row matches the id.
     */
    public String getHomeElementName(String elementId) {
        Log.d(TAG, "getHomeElementName: ");

        String[] columns = new String[]{"title1"};

        String selection = "element_id = ?";
        String[] selectionArgs = new String[]{elementId};

        Cursor cursor = database.query("home_element", columns,
                selection, selectionArgs, null, null, null);

        String elementName = "";
        cursor.moveToFirst();

        if (cursor == null || cursor.getCount() <= 0) {
            Log.d(TAG, "getHomeElementName: cursor null ");
        } else {

            elementName = cursor.getString(0);
        }

        cursor.close();
        return elementName;
    }

    /**
     * Works like getHomeElements but also leaves out element id 237. Both keep only status '1'
     * rows, ordered by sequence_no.
     */
    public List<HomeElement> getHomeElementsForLeftMenu() {

        Log.d(TAG, "getHomeElementsForLeftMenu: ");

        Cursor cursor = database.rawQuery("select * from home_element where status='1' and "
                + "element_id not IN(234,235,236,237,297) order by sequence_no asc", null);

        List<HomeElement> list = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            HomeElement element = new HomeElement();
            element.setHomeElementId(cursor.getInt(0));
            element.setStatus(cursor.getInt(1));
            element.setTitle1(cursor.getString(2));
            element.setTitle2(cursor.getString(3));
            element.setSeqNo(cursor.getInt(4));
            list.add(element);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        Log.d(TAG, "getHomeElements: homeElements size " + list.size());

        return list;
    }


    /**
     * Returns active elements, minus ids 234, 235, 236 and 297, in ascending sequence_no.
     */
    public List<HomeElement> getHomeElements() {

        Log.d(TAG, "getHomeElements: ");

        Cursor cursor = database.rawQuery("select * from home_element where status='1' and "
                + "element_id not IN(234,235,236,297) order by sequence_no asc", null);


        List<HomeElement> homeElements = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            HomeElement element = new HomeElement();
            element.setHomeElementId(cursor.getInt(0));
            element.setStatus(cursor.getInt(1));
            element.setTitle1(cursor.getString(2));
            element.setTitle2(cursor.getString(3));
            element.setSeqNo(cursor.getInt(4));
            homeElements.add(element);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return homeElements;
    }

    /**
     * The where clause already requires status = 1, so any returned row has status 1. The result
     * therefore says whether the element exists and is active.
     */
    public boolean getHomeElementStatus(String elementId) {

        Log.d(TAG, "getHomeElementStatus: " + elementId);

        String[] columns = new String[]{"status"};

        String selection = "element_id= ?" + " and " + "status= 1";
        String[] selectionArgs = new String[]{elementId};

        Cursor cursor = database.query("home_element", columns, selection, selectionArgs, null, null, null);

        boolean status = false;
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            status = cursor.getInt(0) == 1 ? true : false;
        }

        if (cursor != null) {
            cursor.close();
        }
        return status;
    }


    //Community
    public String getCheckedCommunityIds() {

        // Builds a comma-separated id list from communities with status 1. For example, ids 3, 7
        // and 12 give "3,7,12", a form that fits the IN (...) list of getPostsByCommunities.
        // Returns "" when no community is checked.
        Log.d(TAG, "getCheckedCommunityIds: ");

        String[] columns = new String[]{"community_id"};

        String selection = "status = 1";
        String[] selectionArgs = null;

        Cursor cursor = database.query("community", columns,
                selection, selectionArgs, null, null, null);

        String groupIds = "";

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // Each id is followed by a comma, and the trailing one is cut off after the loop.
            groupIds += cursor.getInt(0) + ",";

            cursor.moveToNext();
        }
        cursor.close();

        // The guard stops substring from running on "", where length - 1 would be -1 and throw.
        if (!groupIds.isEmpty()) {
            groupIds = groupIds.substring(0, groupIds.length() - 1);
        }

        return groupIds;
    }

    /**
     * True when the community exists with status 1. An id that is not stored counts as unchecked.
     */
    public boolean isCommunityChecked(String communityId) {

        Log.d(TAG, "isCommunityChecked: " + communityId);

        long count = DatabaseUtils.queryNumEntries(database, "community",
                "community_id = ? and status = 1 ", new String[]{communityId});

        return count > 0;
    }

    /**
     * Mirror of getCheckedCommunityIds for status 0, with the same comma-separated format and ""
     * when there are none.
     */
    public String getUncheckedCommunityIds() {

        Log.d(TAG, "getUncheckedCommunityIds: ");

        String[] columns = new String[]{"community_id"};

        String selection = "status = 0";
        String[] selectionArgs = null;

        Cursor cursor = database.query("community", columns,
                selection, selectionArgs, null, null, null);

        String groupIds = "";

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            groupIds += cursor.getInt(0) + ",";

            cursor.moveToNext();
        }
        cursor.close();

        if (!groupIds.isEmpty()) {
            groupIds = groupIds.substring(0, groupIds.length() - 1);
        }

        return groupIds;
    }

    /**
     * Reads only id, tag and hashtag, so the other Community fields keep their defaults.
     */
    public List<Community> getCheckedCommunities() {

        Log.d(TAG, "getCheckedCommunities: ");

        String[] columns = new String[]{"community_id", "tag", "hashtag"};

        String selection = "status = 1";
        String[] selectionArgs = null;

        Cursor cursor = database.query("community", columns,
                selection, selectionArgs, null, null, null);

        List<Community> groups = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Community community = new Community();

            community.setCommunityId(cursor.getString(0));
            community.setTag(cursor.getString(1));
            community.setGroupHashTag(cursor.getString(2));

            groups.add(community);

            cursor.moveToNext();
        }
        cursor.close();
        Log.d(TAG, "getCheckedCommunities: size :" + groups.size());

        return groups;
    }

    /**
     * Loads every community regardless of status, reading positions 0 community_id, 1 tag, 2
     * about, 3 post_count, 4 follower_count, 5 status, 6 hashtag.
     */
    public List<Community> getAllCommunities() {

        Log.d(TAG, "getAllCommunities: ");

        String[] columns = null;

        String selection = null;
        String[] selectionArgs = null;

        Cursor cursor = database.query("community", columns,
                selection, selectionArgs, null, null, null);

        List<Community> groups = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Community community = new Community();
            community.setCommunityId(cursor.getString(0));
            community.setTag(cursor.getString(1));
            community.setAbout(cursor.getString(2));
            community.setCountPost(cursor.getLong(3));
            community.setCountFollower(cursor.getLong(4));
            community.setCheckedStatus(cursor.getInt(5));
            community.setGroupHashTag(cursor.getString(6));


            groups.add(community);

            cursor.moveToNext();
        }
        cursor.close();

        Log.d(TAG, "getAllCommunities: size :" + groups.size());
        return groups;
    }

    public int deleteAllCommunities() {
        Log.d(TAG, "deleteAllCommunities: ");

        // Deletes all communities and returns how many were removed.
        int delete = database.delete("community", "1", null);

        Log.d(TAG, "deleteAllGroups: delete response " + delete);

        return delete;
    }

    public void insertCommunity(Community group) {

        Log.d(TAG, "insertCommunity :" + group.getTag());

        ContentValues values = new ContentValues();

        values.put("community_id", group.getCommunityId());
        values.put("tag", group.getTag());
        values.put("about", group.getAbout());
        values.put("post_count", group.getCountPost());
        values.put("follower_count", group.getCountFollower());
        // status comes from getCheckedStatus. updateCommunityStatus later switches it between 1
        // and 0, the two values the checked and unchecked queries filter on.
        values.put("status", group.getCheckedStatus());
        values.put("hashtag", group.getGroupHashTag());

        database.insert("community", null, values);
    }

    /**
     * Maps true to 1 and false to 0. No row changes when the id is absent.
     */
    public void updateCommunityStatus(String communityId, boolean status) {
        Log.d(TAG, "updateCommunityStatus: " + communityId + "  " + status);
        ContentValues values = new ContentValues();

        if (status)
            values.put("status", 1);
        else
            values.put("status", 0);

        String[] whereArgs = {communityId};

        database.update("community", values, "community_id=?", whereArgs);
    }

    /**
     * Counts posts whose post_community_id equals the given id.
     */
    public long getPostCountByCommunity(String communityId) {

        Log.d(TAG, "getCareerCommentsCount: " + communityId);

        return DatabaseUtils.queryNumEntries(database, "post", "post_community_id = ? ", new String[]{communityId});
    }

    //Post
    public long getTotalPostCount() {

        Log.d(TAG, "getTotalPostCount: ");

        // Counts every row in post.
        return DatabaseUtils.queryNumEntries(database, "post", null, null);
    }

    /**
     * Posts with is_read = 0 count as new. updatePostReadColumn sets is_read to 1 on every post,
     * which drops this count to 0. Rows whose is_read is NULL are not counted, because NULL = 0 is
     * not true in SQL.
     */
    public long getNewPostCount() {
        Log.d(TAG, "getNewPostCount: ");

        return DatabaseUtils.queryNumEntries(database, "post", "is_read = 0 ", null);
    }

    /**
     * Returns the largest post_id as read by getLong, or 0 when rawQuery gives a null cursor.
     */
    public long getMaxPostId() {
        Log.d(TAG, "getMaxPostId: ");

        String sql = "select max(post_id) from post";

        Cursor cursor = database.rawQuery(sql, null);

        long max = 0;

        if (cursor == null) {
            Log.d(TAG, "getMaxPostId: cursor null return 0");
        } else {
            cursor.moveToFirst();

            // Extract data.
            max = cursor.getLong(0);
            cursor.close();
        }

        return max;
    }

    /**
     * True when a post with the id is stored.
     */
    public boolean isPostAvailable(String postId) {
        Log.d(TAG, "isPostAvailable: " + postId);

        long count = DatabaseUtils.queryNumEntries(database, "post",
                "post_id = ? ", new String[]{postId});
        return count > 0;
    }

    public int deleteAllPosts() {
        Log.d(TAG, "deleteAllPosts: ");

        int delete = database.delete("post", "1", null);

        Log.d(TAG, "deleteAllPosts: delete response " + delete);

        return delete;
    }

    public void deletePostById(int id) {
        Log.d(TAG, "deletePostById: ");
        // The int id is written into the where clause text directly rather than bound as an
        // argument.
        database.delete("post", "post_id = " + id, null);
    }


    /**
     * Copies every post field. is_read is written only when getIsRead is non-null, so otherwise
     * the column keeps the table's default.
     */
    public void insertPost(Post post) {
        Log.d(TAG, "insertPost :" + post.getPostTitle());

        ContentValues values = new ContentValues();

        values.put("post_id", post.getPostId());
        values.put("post_community_id", post.getCommunityId());
        values.put("post_title", post.getPostTitle());
        values.put("post_description", post.getPostDescription());
        values.put("user_id", post.getUserId());
        values.put("fname", post.getFirstName());
        values.put("lname", post.getLastName());
        values.put("user_org", post.getUserOrgName());
        values.put("user_job_title", post.getJobTitle());
        values.put("city", post.getCityName());
        values.put("user_image", post.getUserImage());
        values.put("post_type", post.getPostType());
        values.put("post_date", post.getPostDate());
        values.put("post_image", post.getPostImage());

        values.put("video_url", post.getVideoUrl());
        values.put("comment_count", post.getCommentCount());
        values.put("view_count", post.getViewCount());
        values.put("upvote_count", post.getUpvoteCount());
        values.put("spam_count", post.getSpamCount());
        values.put("upvote_flag", post.getUpvoteFlag());
        values.put("is_notify", post.getIsNotify());

        values.put("tag", post.getTag());
        values.put("status", post.getStatus());
        values.put("question_reward", post.getQuestionReward());
        values.put("correct_response", post.getCorrectResponse());
        values.put("is_user_post", post.getIsUserPost());
        values.put("question_attempt_flag", post.getQuesAttemptFlag());
        values.put("is_question_correct", post.getIsQuesCorrect());
        values.put("question_attempt_message", post.getAttemptMessage());

        values.put("app_id", post.getAppId());
        values.put("reserve1", post.getReserve1());

        values.put("community_hashtag", post.getCommunityHashTag());
        if (post.getIsRead() != null) values.put("is_read", post.getIsRead());

        database.insert("post", null, values);
    }


    public List<Post> getPostsByCommunities(String communityIds) {

        Log.d(TAG, "getPostsByCommunities: ");

        // communityIds is spliced into IN (...), so it must be a comma-separated id list such as
        // the one getCheckedCommunityIds builds. The SQL sorts oldest first by post_date, then
        // post_id. The cursor is walked from last to first, so posts come out newest first, and on
        // equal dates the higher post_id comes first.
        String query = "select * from post where post_community_id IN (" + communityIds + ")"
                + " order by datetime(post_date) ASC, post_id ASC";

        Cursor cursor = database.rawQuery(query, null);

        List<Post> posts = new ArrayList<>();
        // On an empty result, moveToLast fails and isBeforeFirst is already true, so an empty list
        // is returned.
        cursor.moveToLast();

        while (!cursor.isBeforeFirst()) {

            Post post = new Post();

            // Positions 0 to 31 follow the post table's column order, and is_read is not read into
            // the Post. Position 25 goes to setIsNotify, 26 to setAttemptMessage, 27 to
            // setIsQuesCorrect and 28 to setQuesAttemptFlag, which differs from the order
            // insertPost writes them.
            post.setPostId(cursor.getInt(0));
            post.setCommunityId(cursor.getString(1));
            post.setPostTitle(cursor.getString(2));
            post.setPostDescription(cursor.getString(3));
            post.setUserId(cursor.getString(4));
            post.setFirstName(cursor.getString(5));
            post.setLastName(cursor.getString(6));
            post.setUserOrgName(cursor.getString(7));
            post.setJobTitle(cursor.getString(8));
            post.setCityName(cursor.getString(9));
            post.setUserImage(cursor.getString(10));
            post.setPostType(cursor.getString(11));
            post.setPostDate(cursor.getString(12));
            post.setPostImage(cursor.getString(13));

            post.setVideoUrl(cursor.getString(14));
            post.setCommentCount(cursor.getLong(15));
            post.setViewCount(cursor.getLong(16));
            post.setUpvoteCount(cursor.getLong(17));
            post.setSpamCount(cursor.getLong(18));
            post.setUpvoteFlag(cursor.getLong(19));

            //store tag, status
            post.setTag(cursor.getString(20));
            post.setStatus(cursor.getString(21));


            post.setQuestionReward(cursor.getString(22));
            post.setCorrectResponse(cursor.getString(23));
            post.setIsUserPost(cursor.getInt(24));
            post.setIsNotify(cursor.getInt(25));

            post.setAttemptMessage(cursor.getString(26));
            post.setIsQuesCorrect(cursor.getInt(27));
            post.setQuesAttemptFlag(cursor.getInt(28));

            post.setAppId(cursor.getString(29));
            post.setReserve1(cursor.getString(30));

            post.setCommunityHashTag(cursor.getString(31));

            posts.add(post);

            cursor.moveToPrevious();
        }
        // Make sure to close the cursor
        cursor.close();

        return posts;
    }

    /**
     * Always returns a Post, never null. When no row has the id, the Post keeps its defaults, so
     * callers cannot test for null to detect a missing post. If several rows matched, the last one
     * read wins, since each pass overwrites the same object.
     */
    public Post getPostById(String postId) {
        Log.d(TAG, "getPostById: " + postId);

        Cursor cursor = database.query("post", null,
                "post_id =?", new String[]{postId}, null, null, null);

        Post post = new Post();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            post.setPostId(cursor.getInt(0));
            post.setCommunityId(cursor.getString(1));
            post.setPostTitle(cursor.getString(2));
            post.setPostDescription(cursor.getString(3));
            post.setUserId(cursor.getString(4));
            post.setFirstName(cursor.getString(5));
            post.setLastName(cursor.getString(6));
            post.setUserOrgName(cursor.getString(7));
            post.setJobTitle(cursor.getString(8));
            post.setCityName(cursor.getString(9));
            post.setUserImage(cursor.getString(10));
            post.setPostType(cursor.getString(11));
            post.setPostDate(cursor.getString(12));
            post.setPostImage(cursor.getString(13));

            post.setVideoUrl(cursor.getString(14));
            post.setCommentCount(cursor.getLong(15));
            post.setViewCount(cursor.getLong(16));
            post.setUpvoteCount(cursor.getLong(17));
            post.setSpamCount(cursor.getLong(18));
            post.setUpvoteFlag(cursor.getLong(19));

            //store tag, status
            post.setTag(cursor.getString(20));
            post.setStatus(cursor.getString(21));


            post.setQuestionReward(cursor.getString(22));
            post.setCorrectResponse(cursor.getString(23));
            post.setIsUserPost(cursor.getInt(24));
            post.setIsNotify(cursor.getInt(25));

            post.setAttemptMessage(cursor.getString(26));
            post.setIsQuesCorrect(cursor.getInt(27));
            post.setQuesAttemptFlag(cursor.getInt(28));


            post.setAppId(cursor.getString(29));
            post.setReserve1(cursor.getString(30));
            post.setCommunityHashTag(cursor.getString(31));

            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return post;
    }

    /**
     * There is no where clause, so every post is marked read at once.
     */
    public void updatePostReadColumn() {
        Log.d(TAG, "updatePostReadColumn: ");
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        database.update("post", values, null, null);
    }

    /**
     * Stores the new count and sets upvote_flag to 1 in the same update. No method in this class
     * clears the flag again.
     */
    public void updateUpvoteCount(String postId, long upvoteCount) {
        Log.d(TAG, "updateUpvoteCount: " + postId);
        ContentValues values = new ContentValues();

        values.put("upvote_count", upvoteCount);
        values.put("upvote_flag", 1L);

        String[] whereArgs = {postId};

        database.update("post", values, "post_id= ?", whereArgs);
    }

    /**
     * Overwrites comment_count with the caller's value rather than adding to it.
     */
    public void updateCommentCountForPost(String postId, long commentCount) {
        Log.d(TAG, "updateCommentCountForPost: " + postId + "  " + commentCount);
        ContentValues values = new ContentValues();

        values.put("comment_count", commentCount);

        String[] whereArgs = {postId};

        database.update("post", values, "post_id= ?", whereArgs);
    }

    /**
     * Records an answer on a question post: the message, whether it was correct, and
     * question_attempt_flag 1.
     */
    public void updateQuestionTypePost(String postId, String attemptMessage, int isCorrect) {

        Log.d(TAG, "updateQuestionTypePost: ");

        ContentValues values = new ContentValues();
        values.put("question_attempt_message", attemptMessage);
        values.put("is_question_correct", isCorrect);
        values.put("question_attempt_flag", 1);

        String[] whereArgs = {postId};

        database.update("post", values, "post_id= ?", whereArgs);
    }

    //Career Exchange
    public void insertCareerComment(CareerComment comment) {
        Log.d(TAG, "insertCareerComment: ");

        ContentValues values = new ContentValues();

        // Integer.parseInt throws NumberFormatException on a non-numeric id before anything is
        // inserted. "-1" parses, and rows stored with -1 are the ones updateCareerCommentId later
        // rewrites.
        values.put("comment_id", Integer.parseInt(comment.getCommentId()));
        values.put("comment", comment.getComment());
        values.put("first_name", comment.getFname());
        values.put("last_name", comment.getLname());
        values.put("user_image_url", comment.getUserImage());

        values.put("post_user_id", comment.getPostUserId());
        values.put("user_id", comment.getUserId());

        values.put("user_type", comment.getUserType());
        values.put("comment_date", comment.getDate());
        values.put("server_date", comment.getServerDate());
        values.put("comment_type", comment.getCommentType());
        values.put("comment_key", comment.getCommentKey());
        values.put("comment_tag", comment.getCeTag());

        database.insert("career_exchange", null, values);
    }

    /**
     * Returns the rows for one tag in the table's natural order, since no orderBy is given.
     */
    public List<CareerComment> getCareerComments(String tag) {
        Log.d(TAG, "getCareerComments: " + tag);

        Cursor cursor = database.query("career_exchange",
                null, "comment_tag = ? ",
                new String[]{tag}, null, null, null);

        List<CareerComment> comments = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            CareerComment comment = new CareerComment();
            // The int id is turned back into a String to fit CareerComment. Positions: 0
            // comment_id, 1 comment, 2 post_user_id, 3 user_id, 4 first_name, 5 last_name, 6
            // user_type, 7 user_image_url, 8 comment_date, 9 server_date, 10 comment_type, 11
            // comment_key, 12 comment_tag. This is a different order from insertCareerComment's
            // puts.
            comment.setCommentId("" + cursor.getInt(0));
            comment.setComment(cursor.getString(1));
            comment.setPostUserId(cursor.getString(2));
            comment.setUserId(cursor.getString(3));
            comment.setFname(cursor.getString(4));
            comment.setLname(cursor.getString(5));
            comment.setUserType(cursor.getString(6));
            comment.setUserImage(cursor.getString(7));

            comment.setDate(cursor.getString(8));
            comment.setServerDate(cursor.getString(9));
            comment.setCommentType(cursor.getString(10));
            comment.setCommentKey(cursor.getString(11));
            comment.setCeTag(cursor.getString(12));
            comments.add(comment);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return comments;
    }


    public List<String> getCareerQueryTags() {
        Log.d(TAG, "getCareerQueryTags: ");

        // Returns each distinct comment_tag once. A NULL tag is logged and skipped below.
        String query = "select distinct(comment_tag) from career_exchange";
        Log.d(TAG, "getTags: " + query);
        Cursor cursor = database.rawQuery(query, null);

        List<String> tags = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                if (cursor.getString(0) != null) {
                    tags.add(cursor.getString(0));
                } else {
                    Log.d(TAG, "getCareerQueryTags: tag is null");
                }

                Log.d(TAG, "getCareerQueryTags: " + cursor.getString(0));

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return tags;
    }

    public int deleteAllCareerComments() {
        Log.d(TAG, "deleteAllCareerComment: ");

        // Deletes all career comments and returns how many were removed.
        int delete = database.delete("career_exchange", "1", null);

        return delete;
    }

    public void deleteCareerCommentsByCommentId(String commentId) {

        Log.d(TAG, "deleteCareerCommentsByCommentId: " + commentId);

        // Deletes the rows whose comment_id matches, with the id bound as a string argument.
        database.delete("career_exchange", "comment_id = ?",
                new String[]{commentId});
    }

    /**
     * Returns the highest comment_id, or 0 when the cursor is null or has no rows.
     */
    public long getLastCommentId() {
        Log.d(TAG, "getLastCommentId: ");

        String sql = "select max(comment_id) from career_exchange";

        Cursor cursor = database.rawQuery(sql, null);

        long max = 0;

        if (cursor == null || cursor.getCount() <= 0) {
            Log.d(TAG, "getLastCommentId: cursor null ");
        } else {
            cursor.moveToFirst();

            // Extract data.
            Log.d(TAG, "getLastCommentId: " + cursor.getLong(0));
            max = cursor.getLong(0);
        }

        if (cursor != null) {
            cursor.close();
        }
        return max;
    }


    public long getCareerCommentsCount() {
        Log.d(TAG, "getCareerCommentsCount: ");

        // Counts every career_exchange row.
        return DatabaseUtils.queryNumEntries(database, "career_exchange", null, null);
    }


    public long getCareerCommentsCountByTag(String tag) {

        Log.d(TAG, "getCareerCommentsCount: " + tag);

        // Count counterpart of getCareerComments for the same tag.
        return DatabaseUtils.queryNumEntries(database, "career_exchange", "comment_tag= ?", new String[]{tag});
    }

    /**
     * Every row whose comment_id is -1 receives postId as its id and the given tag. If several
     * rows hold -1, they all get the same id. Rows with other ids are untouched.
     */
    public void updateCareerCommentId(String postId, String tag) {
        Log.d(TAG, "updateCareerCommentId: " + postId + " " + tag);

        ContentValues values = new ContentValues();
        values.put("comment_id", postId);
        values.put("comment_tag", tag);

        database.update("career_exchange", values, "comment_id= -1", null);
    }


    //Career Institute
    public int deleteAllCareerInstitutes() {
        Log.d(TAG, "deleteAllCareerInstitute: ");

        // Deletes all institutes and returns how many were removed.
        return database.delete("career_institute", "1", null);
    }

    public void insertCareerInstitute(CareerInstitute instituteData) {
        Log.d(TAG, "insertCareerInstitute: " + instituteData.getInstHash());
        ContentValues values = new ContentValues();

        // inst_id is filled from getInstHash, and getCareerInstitute looks rows up by that same
        // value.
        values.put("inst_id", instituteData.getInstHash());
        values.put("inst_name", instituteData.getInstName());
        values.put("title1", instituteData.getTitle1());
        values.put("title2", instituteData.getTitle2());
        values.put("count1", instituteData.getCount1());
        values.put("count2", instituteData.getCount2());
        values.put("count3", instituteData.getCount3());
        values.put("city", instituteData.getCity());
        values.put("state", instituteData.getState());
        values.put("country", instituteData.getCountry());
        values.put("tab1_name", instituteData.getTab1Name());
        values.put("tab1_text", instituteData.getTab1Text());
        values.put("tab2_name", instituteData.getTab2Name());
        values.put("tab2_text", instituteData.getTab2Text());
        values.put("tab3_name", instituteData.getTab3Name());
        values.put("tab3_text", instituteData.getTab3Text());
        values.put("tab4_name", instituteData.getTab4Name());
        values.put("tab4_text", instituteData.getTab4Text());
        values.put("tab5_name", instituteData.getTab5Name());
        values.put("tab5_text", instituteData.getTab5Text());

        values.put("logo", instituteData.getLogo());

        database.insert("career_institute", null, values);
    }

    /**
     * Returns null when no row has the id. Otherwise it returns the first row, read by position
     * from 0 inst_id through 20 logo, in the same order insertCareerInstitute writes them.
     */
    public CareerInstitute getCareerInstitute(String instId) {
        Log.d(TAG, "getCareerInstitute: " + instId);

        Cursor cursor = database.query("career_institute",
                null, "inst_id = ?", new String[]{instId},
                null, null, null);

        CareerInstitute careerInstitute = new CareerInstitute();

        cursor.moveToFirst();

        if (cursor == null || cursor.getCount() <= 0) {
            careerInstitute = null;
            Log.w(TAG, "getCareerInstitute: cursor null or size 0");
            cursor.close();
        } else {
            Log.d(TAG, "getCareerInstitute: cursor size " + cursor.getCount());

            careerInstitute.setInstHash(cursor.getString(0));
            careerInstitute.setInstName(cursor.getString(1));
            careerInstitute.setTitle1(cursor.getString(2));
            careerInstitute.setTitle2(cursor.getString(3));
            careerInstitute.setCount1(cursor.getString(4));
            careerInstitute.setCount2(cursor.getString(5));
            careerInstitute.setCount3(cursor.getString(6));
            careerInstitute.setCity(cursor.getString(7));
            careerInstitute.setState(cursor.getString(8));
            careerInstitute.setCountry(cursor.getString(9));

            careerInstitute.setTab1Name(cursor.getString(10));
            careerInstitute.setTab1Text(cursor.getString(11));
            careerInstitute.setTab2Name(cursor.getString(12));
            careerInstitute.setTab2Text(cursor.getString(13));
            careerInstitute.setTab3Name(cursor.getString(14));
            careerInstitute.setTab3Text(cursor.getString(15));
            careerInstitute.setTab4Name(cursor.getString(16));
            careerInstitute.setTab4Text(cursor.getString(17));
            careerInstitute.setTab5Name(cursor.getString(18));
            careerInstitute.setTab5Text(cursor.getString(19));
            careerInstitute.setLogo(cursor.getString(20));

            cursor.moveToNext();
            // Make sure to close the cursor
            cursor.close();
        }

        return careerInstitute;
    }
}
