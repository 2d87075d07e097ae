/*
 * A SQLite table holds queued requests: a microapp name, an entity string, a force flag and the
 * time added in milliseconds. Callers share one helper instance from getInstance, and its read and
 * write methods are synchronized on that instance. addRequest inserts a row and returns the new
 * row count. getAllRequests reads a batch of the oldest rows, deleteRequests removes rows by id,
 * and flush empties the table. shouldForce reports whether any queued row carries the force flag.
 */
package ly.warp.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ly.warp.sdk.utils.WarpUtils;

public class PostQueue extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "warp.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, discarding every queued
     * row.
     */
    private static final int DATABASE_VERSION = 1;
    
    private static PostQueue _instance;
    
    private static String TABLE_REQUESTS = "requests";
    
    private static final String CREATE_TABLE_REQUESTS = "CREATE TABLE IF NOT EXISTS " + TABLE_REQUESTS + " " +
    		"(_id INTEGER PRIMARY KEY AUTOINCREMENT, microapp TEXT NOT NULL, entity TEXT NOT NULL, force_post INTEGER DEFAULT 0, date_added INTEGER NOT NULL)";
    
    public static final String REQUESTS_ID = "_id"; 
    public static final String REQUESTS_MICROAPP = "microapp";
    public static final String REQUESTS_ENTITY = "entity";
    public static final String REQUESTS_FORCE = "force_post";
    public static final String REQUESTS_DATE_ADDED = "date_added";
    
    /**
     * Cursors from getRequest and getAllRequests carry only these three columns, so force_post and
     * date_added cannot be read from them.
     */
    public static final String[] REQUESTS_PROJECTION = {REQUESTS_ID, REQUESTS_MICROAPP, REQUESTS_ENTITY};
    
    private PostQueue(Context c) {
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Only the Context from the first call is used to build the helper; later calls ignore their
     * argument.
     */
    public static synchronized PostQueue getInstance(Context c) {
        if (_instance == null) {
            _instance = new PostQueue(c);
        }
        
        return _instance;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	WarpUtils.log("Creating database: " + CREATE_TABLE_REQUESTS);
        db.execSQL(CREATE_TABLE_REQUESTS);

    }
    
    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REQUESTS);
        onCreate(db);
    }
        
    public synchronized Cursor getRequest(int id) {
        SQLiteDatabase db = getReadableDatabase();
        
        return db.query(TABLE_REQUESTS, REQUESTS_PROJECTION, REQUESTS_ID + "=" + id, null, null, null, null, "1");
    }
    
    public synchronized Cursor getAllRequests() {
        SQLiteDatabase db = getReadableDatabase();    
        // Rows are ordered by insertion time and capped at 20, so with 35 rows queued the newest
        // 15 appear only after earlier rows are deleted.
        return db.query(TABLE_REQUESTS, REQUESTS_PROJECTION, null, null, null, null, REQUESTS_DATE_ADDED + " asc", "20");
    }
    
    
    public synchronized long addRequest(String microapp, String entity, boolean forced) {   	
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(REQUESTS_MICROAPP, microapp);
        values.put(REQUESTS_ENTITY, entity);
        values.put(REQUESTS_FORCE, forced ? 1 : 0 );
        values.put(REQUESTS_DATE_ADDED, System.currentTimeMillis());
        
        try {
	        db.insertOrThrow(TABLE_REQUESTS, null, values);
        }
        catch(SQLException sqle) {
        	// A failed insert is only logged, and the method still returns the current row count.
        	WarpUtils.warn("Exception thrown in SQL while inserting row", sqle);
        }
        
        return requestsInQueue();
    }
    
    public synchronized void deleteRequests(Long... requestIds) {
        // An empty filter would delete every row
        if (requestIds == null || requestIds.length == 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();       
        StringBuffer strFilter = new StringBuffer();

        if (requestIds.length > 0) {
        	// For ids {4, 9} this and the loop below build the filter "_id=4 OR _id=9"; the early
        	// return above ensures element 0 exists.
        	strFilter.append(REQUESTS_ID); strFilter.append("="); strFilter.append(requestIds[0]);
        }       
        int lim = requestIds.length;
        for(int i = 1; i < lim; i++) { 
        	strFilter.append(" OR ");
        	strFilter.append(REQUESTS_ID); strFilter.append("="); strFilter.append(requestIds[i]);
        }       
        db.delete(TABLE_REQUESTS, strFilter.toString(), null);
    }
    
    public synchronized long requestsInQueue() {
    	return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_REQUESTS);
    }
    
    public synchronized boolean shouldForce() {
    	SQLiteDatabase db = getReadableDatabase(); 	
        // Only the row count matters here, and the cursor is closed before the result is returned.
        Cursor c = db.query(TABLE_REQUESTS, REQUESTS_PROJECTION, REQUESTS_FORCE + "=1", null, null, null, null);		
        boolean hasForced =  c.getCount() > 0; 
        c.close();
        return hasForced;
    }
    
    public synchronized void flush() {
    	// A null where clause deletes all rows, including forced ones.
    	getWritableDatabase().delete(TABLE_REQUESTS, null, null);
    }
    
    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
