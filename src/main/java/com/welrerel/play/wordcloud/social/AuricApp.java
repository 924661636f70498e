/*
 * Application-wide holder that lazily creates and caches shared helpers: a preference store, a
 * user session built on it, a Volley request queue and a writable SQLite database, plus a friend
 * list set from outside. Each getter builds its object on the first call and returns the same one
 * afterwards. onCreate sets up the database helper that getDatabase depends on, and creates the
 * preferences and the queue up front.
 */
package com.welrerel.play.wordcloud.social;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.model.GraphUser;

import java.util.List;

public class AuricApp extends Application
{
	//BACKGROUND MANAGERS FOR DATAINSTANCES
	private PreferenceStore preferences;
	

	public  UserSession session;
	private GameDbHelper databaseHelper;
	private SQLiteDatabase database;
	
	//REQUEST QUEUE
	private 	RequestQueue requestQueue;
	protected 	RequestQueue getRequestQueue()
	{
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(this);
		return requestQueue;
	}

	//FRIENDS LIST
	protected 	List<GraphUser> friends;
	public void setFriends(List<GraphUser> friends)
	{
		this.friends = friends;
	}

	protected PreferenceStore getPreferences()
	{
		if (preferences == null)
			preferences = new PreferenceStore(this);
			
		return preferences;
	}
	
	protected UserSession getSession()
	{
		if (session == null)
			session = new UserSession(getPreferences(), this);
			
		return session;
	}
	
	/**
	 * Opens the writable database once through the helper made in onCreate, then reuses that
	 * handle on later calls.
	 */
	protected SQLiteDatabase getDatabase()
	{
		if (database == null)
			database = databaseHelper.getWritableDatabase();
		
		return database;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		// INITIALIZE DATABASE
		databaseHelper = new GameDbHelper(this);  
		// INITIALIZE MANAGERS
		preferences 	= getPreferences();  
		requestQueue	= getRequestQueue();
	}
	
}
