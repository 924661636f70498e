/*
 * Background handler for push messages delivered through Google Cloud Messaging. onHandleIntent
 * reads the message type and, for regular messages, a numeric status that picks the action. It can
 * build or parse a game from string extras, store it or an invitation through GameStore, or finish
 * old games. The result is then shown as a system notification or sent as a local broadcast,
 * depending on the APP_ON preference. The extra helpers turn missing or unparsable values into
 * defaults instead of failing.
 */
package com.welrerel.play.wordcloud.social;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService 
{
	///NOTIFICATION 

    private NotificationManager notificationManager;
    
    

	public GcmIntentService() 
    {
        super("GcmIntentService");
    }
    
    /**
     * Reads a string extra and parses it as an int. A missing key, a non-string value (trim then
     * throws and is caught) or bad digits leave defValue. For example, " 12 " gives 12, and "x"
     * gives the default after a printed stack trace.
     */
    private int getIntExtraOr(String key, int defValue, Bundle extras)
    {
    	int retVal = defValue;
    	if (extras.containsKey(key))
    	{
    		String extra = extras.getString((key.trim()));
    		
	    	try
	    	{
	    		 retVal = Integer.parseInt(extra.trim());
	    	}
	    	catch (Exception e)
	    	{
	    			e.printStackTrace();
	    	}
    	}
    	
    	return retVal;

    }
    
    /**
     * Same parsing with -1 as the fallback, so an absent seed, config or status comes back as -1.
     * A status of -1 matches no case in onHandleIntent.
     */
    private int getIntExtra(String key, Bundle extras)
    {
    	int retVal = -1;
    	if (extras.containsKey(key))
    	{
    		String extra = extras.getString(key);
    		
	    	try
	    	{
	    		 retVal = Integer.parseInt(extra.trim());
	    	}
	    	catch (Exception e)
	    	{
	    			e.printStackTrace();
	    	}
    	}
    	
    	return retVal;

    }   
 
    /**
     * Builds a game from the scalar extras only: ids, nickname, three seeds and both players'
     * three round scores. Scores, oDP and turn default to 0, while ids, seeds, config and update
     * time default to -1. Turn, update time and oDP are set on the object after the factory call.
     */
    private WordCloudGame parseGame(Bundle extras)
	{
		long gID 		= getLongExtra("gID",extras);
		long oID 		= getLongExtra("oID",extras);
		String oNick 	= extras.getString("oNick");
		
		int seed1= getIntExtra("seed1", extras);
		int seed2= getIntExtra("seed2", extras);
		int seed3= getIntExtra("seed3", extras);
		
		int sp1r1 = getIntExtraOr("scorep1r1",0, extras);
		int sp1r2 = getIntExtraOr("scorep1r2",0, extras);
		int sp1r3 = getIntExtraOr("scorep1r3",0, extras);
		int oDP = getIntExtraOr("oDP",0, extras);

		int sp2r1 = getIntExtraOr("scorep2r1",0, extras);
		int sp2r2 = getIntExtraOr("scorep2r2",0, extras);
		int sp2r3 = getIntExtraOr("scorep2r3",0, extras);

		int config= getIntExtra("config", extras);
		int turn = getIntExtraOr("turn",0, extras);
		long updateTime = getLongExtra("update",extras);
		
		WordCloudGame game = WordCloudGame.createGameWithScores(gID, config, oID, oNick, new int[]{seed1, seed2, seed3}, new int[]{sp1r1, sp1r2, sp1r3}, new int[]{sp2r1, sp2r2, sp2r3});
		game.turn = turn;
		game.updateTime = updateTime;
		game.opponentDp = oDP;
		
		return game;
	}

	/**
	 * When APP_ON is false, posts a notification with the opponent status text; otherwise sends a
	 * local broadcast carrying the game id and status.
	 */
	private void notifyGameEvent(final int event, WordCloudGame game)
	{
				
		AuricApp app = (AuricApp)getApplication();
		final PreferenceStore pref = app.getPreferences();


		if (!pref.getBoolean("APP_ON"))
		{
			String message  = game.getOpponentStatusText();
			showNotification(event, message, pref);
		}
		else
		{
			broadcastGameStatus(event, game.gameId, game.status);
		}
	}
	
	private void notifyMessage(final int event, String message)
	{
		AuricApp app = (AuricApp)getApplication();
		final PreferenceStore pref = app.getPreferences();
		
		if (!pref.getBoolean("APP_ON"))
		{
			showNotification(event, message, pref);
		}
		else
		{
			broadcastAction(event);
		}	
	}
	
	/**
	 * Uses the event code as the notification id, so a new notification with the same code
	 * replaces the one shown. Tapping opens LoadingActivity and dismisses the notification. Sound
	 * is added unless NOTIFICATION_DISABLED is set.
	 */
	private void showNotification(final int event, String message, final PreferenceStore pref)
	{

		Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, LoadingActivity.class), 0);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
											    .setSmallIcon(R.drawable.ic_launcher)
											    .setContentTitle("Word Cloud")
											    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
											    .setAutoCancel(true)
											    .setContentText(message);
		
		if (!pref.getBoolean("NOTIFICATION_DISABLED"))
			notificationBuilder.setSound(notificationSoundUri);

		notificationBuilder.setContentIntent(contentIntent);
		notificationManager.notify(event, notificationBuilder.build());
	}
    
    private long getLongExtra(String key, Bundle extras)
	{
		long retVal = -1;
		
		if (extras.containsKey(key))
		{
			String extra = extras.getString((key.trim()));
			try
	    	{
	    		 retVal = Long.parseLong(extra.trim());
	    	}
	    	catch (Exception e)
	    	{
	    			e.printStackTrace();
	    	}
		}
		
		return retVal;
	}

	/**
	 * Adds the six round word strings to a parsed game. Player one's go with last argument 0 and
	 * player two's with 3, with round index 0 to 2 in the middle. Slot states are refreshed only
	 * after all words are set, and the round is then updated from them.
	 */
	private WordCloudGame buildGame(Bundle extras)
	{
	
		final WordCloudGame game = parseGame(extras);
		String p1r1 = extras.getString("wordsp1r1");
		String p1r2 = extras.getString("wordsp1r2");
		String p1r3 = extras.getString("wordsp1r3");
		
		String p2r1 = extras.getString("wordsp2r1");
		String p2r2 = extras.getString("wordsp2r2");
		String p2r3 = extras.getString("wordsp2r3");
		
		game.setSlotWords(p1r1, 0,0);
		game.setSlotWords(p1r2, 1,0);
		game.setSlotWords(p1r3, 2,0);
		
		game.setSlotWords(p2r1, 0,3);
		game.setSlotWords(p2r2, 1,3);
		game.setSlotWords(p2r3, 2,3);
		
		for (int i=0; i<game.slotCount; ++i)
		{
			game.refreshSlotState(i);
		}
		
		game.updateRound();
		
		return game;
	}

	/**
	 * Both broadcasts use the "FILTER" action with the event code in ACTION, and
	 * LocalBroadcastManager keeps them inside this app's process.
	 */
	public void broadcastAction(final int event) 
	{
        final Intent intent = new Intent("FILTER");
        intent.putExtra("ACTION", event);
        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
    }
	
	public void broadcastGameStatus(final int event, long gID, int gStatus) 
	{
		final Intent intent = new Intent("FILTER");
		intent.putExtra("ACTION", event);
		intent.putExtra("GSTATUS", gStatus);
		intent.putExtra("gID", gID);
		LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
	}

    
    @Override
    protected void onHandleIntent(Intent intent) 
    {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
			    .getInstance(this);
        String messageType = gcm.getMessageType(intent);
		
		if (!extras.isEmpty()) 
		{
		    if ("send_error"
		    	  .equals(messageType)) 
		    {
		        Log.e("Send error: ", extras.toString());
		      } 
		    else if ("deleted_messages"
		            .equals(messageType)) 
		    {
		        Log.e("Message deleted: ", extras.toString());
		      } 
		    else if ("gcm"
		            .equals(messageType)) 
		    {
		    	AuricApp app = (AuricApp)getApplication();
		    	SQLiteDatabase database = app.getDatabase();
		    	GameStore gameStore = new GameStore(database);
		    	
				Log.e("GCM Extras", extras.toString());
				int status = getIntExtra("status", extras);
				
				// Status 103 carries words and gets a full build, while 102 and 108 need only the
				// scalar fields. 105 and 106 are saved as invitations, then marked pending with
				// status 0 on the object passed to notifyGameEvent. 1000 closes old games.
				switch (status)
				{
					case 103:
					{
						WordCloudGame game = buildGame(extras);
						gameStore.saveGame(game);
						notifyGameEvent (status, game);
					}break;
					
					case 102: 
					case 108:
					{
						WordCloudGame gameObject = parseGame(extras);
						gameStore.saveGame(gameObject);
						notifyGameEvent(status, gameObject);
					}break;
					
					case 105: 
					case 106:
					{
						WordCloudGame pendingGame = parseGame(extras);
						gameStore.saveInvitation(pendingGame, 0);
						pendingGame.pendingInvite = true;
						pendingGame.status = 0;
						notifyGameEvent(status, pendingGame);
					}break;
					
					case 1000: 
					{
						String updateTime = extras.containsKey("update") ? extras.getString("update") : null;
						if (updateTime!=null)
						{	
							// Only a non-zero count of games finished from the given update time
							// produces a message; for example, 3 yields "3 game(s) have finished."
							int count = gameStore.finishOldGames(updateTime);
							if (count!=0)
							{
								String message = count + " game(s) have finished.";
								notifyMessage(status, message );
							}
						}
					}break;
					
					default: break;
				}
		    }
		    
		}
		// Reached after every message type, including empty extras and unhandled statuses, so each
		// delivered intent is completed.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
