/*
 * Creates the local SQLite database "GameDB" at schema version 1 by running one CREATE TABLE
 * statement for each of five tables when the database is first made. GAME_QUE and INVITATIONS
 * store a game's id, config, nick and three seeds, with at most one row per GAME_ID. GAME_DATA and
 * GAME_FINISHED store per-player, per-round words and scores plus status fields. SCORE_QUE stores
 * words and a score per game and round.
 */
package com.welrerel.play.wordcloud.social;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDbHelper extends SQLiteOpenHelper{

	
	public static final String nullText = null;

	public GameDbHelper(Context context) {
		// onCreate runs only when no database file exists yet; onUpgrade is called only when this
		// version number is raised above the one stored on the device.
		super(context, "GameDB", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// UNIQUE(GAME_ID) makes a second insert with the same game id fail or conflict, so each
		// game is queued at most once.
		String createQue = "CREATE TABLE GAME_QUE ( "
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "GAME_ID INTEGER, " 
				+ "Player2_ID INTEGER DEFAULT NULL, " 
				+ "Config INTEGER, " 
				+ "Nick TEXT, "
				+ "Seed1 INTEGER, " 
				+ "Seed2 INTEGER, " 
				+ "Seed3 INTEGER, " 
				+ "Que_Time INTEGER,  UNIQUE(GAME_ID))";
		// SQLiteOpenHelper runs onCreate inside a transaction, so if any later CREATE fails, this
		// table is rolled back too.
		db.execSQL(createQue);
		
		// GAME_DATA has no uniqueness on GAME_ID, so one game can have several rows; the six word
		// and score columns are indexed by player (P1, P2) and round (R1 to R3), with scores
		// defaulting to 0.
		String createGameData = "CREATE TABLE GAME_DATA( "
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "GAME_ID INTEGER, " 
				+ "Player2_ID INTEGER DEFAULT NULL, "
				+ "Nick TEXT, "
				+ "oDP INTEGER Default 0, "
				+ "Config INTEGER, " 
				+ "Seed1 INTEGER, "  
				+ "Seed2 INTEGER, "  
				+ "Seed3 INTEGER, "
				+ "WordsP1R1 TEXT, "
				+ "WordsP1R2 TEXT, "
				+ "WordsP1R3 TEXT, "
				+ "WordsP2R1 TEXT, "
				+ "WordsP2R2 TEXT, "
				+ "WordsP2R3 TEXT, "
				+ "ScoreP1R1 INTEGER Default 0, "
				+ "ScoreP1R2 INTEGER Default 0, "
				+ "ScoreP1R3 INTEGER Default 0, "
				+ "ScoreP2R1 INTEGER Default 0, "
				+ "ScoreP2R2 INTEGER Default 0, "
				+ "ScoreP2R3 INTEGER Default 0, "
				+ "GameStatus INTEGER, " 
				+ "Round INTEGER, " 
				+ "LastAction INTEGER )";

		db.execSQL(createGameData);

		// Despite the variable name this is a plain table, with the same columns as GAME_DATA plus
		// isHidden, which defaults to 0.
		String createViewFinishedGames = "CREATE TABLE GAME_FINISHED( "
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "GAME_ID INTEGER, " 
				+ "Player2_ID INTEGER DEFAULT NULL, "
				+ "Nick TEXT, "
				+ "oDP INTEGER Default 0, "
				+ "Config INTEGER, " 
				+ "Seed1 INTEGER, "  
				+ "Seed2 INTEGER, "  
				+ "Seed3 INTEGER, "
				+ "WordsP1R1 TEXT, "
				+ "WordsP1R2 TEXT, "
				+ "WordsP1R3 TEXT, "
				+ "WordsP2R1 TEXT, "
				+ "WordsP2R2 TEXT, "
				+ "WordsP2R3 TEXT, "
				+ "ScoreP1R1 INTEGER Default 0, "
				+ "ScoreP1R2 INTEGER Default 0, "
				+ "ScoreP1R3 INTEGER Default 0, "
				+ "ScoreP2R1 INTEGER Default 0, "
				+ "ScoreP2R2 INTEGER Default 0, "
				+ "ScoreP2R3 INTEGER Default 0, "
				+ "GameStatus INTEGER, " 
				+ "Round INTEGER, " 
				+ "LastAction INTEGER, "
				+ "isHidden INTEGER Default 0)";

		db.execSQL(createViewFinishedGames);
		
		// SCORE_QUE has no unique key, so the same game and round can be queued more than once.
		String createScoreQue = "CREATE TABLE SCORE_QUE ( "
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "GAME_ID INTEGER, " 
				+ "Round INTEGER, " 
				+ "Words TEXT, " 
				+ "Score INTEGER)";
		db.execSQL(createScoreQue);

		// for invitations
		String createInvitations = "CREATE TABLE INVITATIONS ( "
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "GAME_ID INTEGER, " 
				+ "Player2_ID INTEGER DEFAULT NULL, " 
				+ "Config INTEGER, " 
				+ "Nick TEXT, "
				+ "Seed1 INTEGER, " 
				+ "Seed2 INTEGER, " 
				+ "Seed3 INTEGER, " 
				+ "Que_Time INTEGER, "
				+ "isDeclined INTEGER, "
				+ " UNIQUE(GAME_ID))";

		// INVITATIONS has the same columns and unique GAME_ID as GAME_QUE, plus an isDeclined
		// flag.
		db.execSQL(createInvitations);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}


}
