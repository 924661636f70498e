/*
 * Shows the score, rating, accuracy, word count and best word for the last round played, and lets
 * the player proceed or share the score. setResultData must be called before the fragment resumes,
 * because onResume reads the game and results it stores. onGameUpdated later redraws the same
 * views when an update arrives for the same game. An achievements button is shown and bounces only
 * when an args bundle was given; tapping it opens the achievement details.
 */
package com.welrerel.play.wordcloud.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;

public class PostGameStatsFragment extends BaseFragment
{
	/**
	 * LABELS has one more entry than THRESHOLDS: label i is used for scores below threshold i, and
	 * the last label for scores of 1000 and above.
	 */
	static final String LABELS[] =
		{"Try Harder!", "Great!", "Wonderful!", "Amazing!", "Awesome!", "Fabulous!", "Word King!"};
	static final int THRESHOLDS[] = {100, 250, 400, 500, 750, 1000};
	private String bestWord = "";
	
	/** the game session holds the results of this game session */
	private WordCloudGame gameSession;
	/** callback for the proceed and facebook buttons */
	PostGameListener listener;
	/** round number of the game just played */
	private int round;
	/** word ids passed on when proceeding */
	private long[] wordIds;
	/** letters passed on when proceeding */
	private char[] letters;
	/** keeps count of wrong entries to calculate accuracy */
	private int wrongCount;
	Button proceedButton;
	ImageButton achievementsButton, facebookButton;
	/** text views showing the stats of the game */
	TextView scoreText, performanceText, accuracyText, wordCountText, bestWordText;
	AnimatorSet achievementBounce;
	
	public interface PostGameListener
	{
		public void onProceed(WordCloudGame game, long[] wordIds, char[] letters);
		public void postScore(int score);
	}

	private Bundle args;
	@Override
	public void onGameUpdated(WordCloudGame game)
	{
		// Updates for other games are ignored; a matching update replaces the stored game and
		// redraws from its last played slot.
		if(game.gameId == gameSession.gameId)
		{
			gameSession = game;
			
			round = game.getLastPlayedSlot();
			int score = game.getSlotScore(round, 0);
			int wordCount = game.getWordCount(round, 0);

			scoreText.setText(score+"");
			this.performanceText.setText(performanceLabel(score));
			// Accuracy is found words over all entries, using integer division with a divisor of
			// at least 1. For example, 7 words and 3 wrong entries give 700 / 10 = 70%, and no
			// entries at all give 0%.
			accuracyText.setText(((wordCount * 100) / (Math.max(wordCount + wrongCount, 1)) + "%"));
			
			wordCountText.setText(wordCount+"");
			
			bestWordText.setText(bestWord);
		}
	}
	
	/**
	 * Returns the label for the first threshold the score falls below. A score of 420 passes 100,
	 * 250 and 400 and stops at 500, giving "Amazing!"; a negative score gives "Try Harder!".
	 */
	private String performanceLabel(int score)
	{
		String performanceLabel = "Word King!";
		for(int i = 0; i < THRESHOLDS.length; ++ i)
			if(score < THRESHOLDS[i])
			{
				performanceLabel = LABELS[i];
				break;
			}
		return performanceLabel;
	}
	
	protected void setResultData(WordCloudGame game, String bestWord, int wrongCount,
			int round, long[] wordIds, char[] letters, Bundle args)
	{
		this.gameSession = game;this.wordIds = wordIds;this.round = round;this.wrongCount = wrongCount;
		this.letters = letters;this.bestWord = bestWord;
		this.args = args;
	}
	
	public void setListener(PostGameListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public boolean onBackPressed()
	{
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_post_game_stats, container, false);

		performanceText = (TextView) rootView.findViewById(R.id.tv_performance);
		scoreText = (TextView) rootView.findViewById(R.id.tv_score);
		accuracyText = (TextView) rootView.findViewById(R.id.tv_accuracy_val);
		wordCountText = (TextView) rootView.findViewById(R.id.tv_word_count);
		bestWordText = (TextView) rootView.findViewById(R.id.tv_best_word_detail);
		
		achievementsButton = (ImageButton) rootView.findViewById(R.id.ib_acheivements);
		facebookButton = (ImageButton) rootView.findViewById(R.id.ib_facebook);
		proceedButton = (Button) rootView.findViewById(R.id.bt_proceed);
		
		// The bounce is created once and kept when the view is recreated; onResume points it at
		// the current button again.
		if(achievementBounce == null)
			achievementBounce = ViewAnimations.createBounceAnimation(achievementsButton);
		
	    return rootView;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Cancelling on pause stops the bounce while the screen is hidden; onResume starts it
		// again when args are present.
		achievementBounce.cancel(); 
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((ActivityHome) getActivity()).onPostGameStatsShown();
		
		achievementBounce.setTarget(achievementsButton);
		// args also marks whether there is an achievement to show: without it the button is hidden
		// and the bounce stopped.
		if(args == null)
		{
			achievementsButton.setVisibility(View.INVISIBLE);
			achievementBounce.cancel();
		}
		else
		{
			achievementsButton.setVisibility(View.VISIBLE);
			// Starting only when the bounce is not already running keeps a resume from restarting
			// it partway through.
			if(!achievementBounce.isRunning())
			{
				achievementBounce.setTarget(achievementsButton);
				achievementBounce.start();
			}
		}
		
		if(args != null)
		{
			achievementsButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((ActivityHome)getActivity()).openAchievementDetails(args);
				}
			});
		}
		
		round = gameSession.getLastPlayedSlot();
		// score is final so the share listener below can post the value read on this resume.
		final int score = gameSession.getSlotScore(round, 0);
		int wordCount = gameSession.getWordCount(round, 0);

		scoreText.setText(score+"");
		performanceText.setText(performanceLabel(score));
		accuracyText.setText(((wordCount * 100) / (Math.max(wordCount + wrongCount, 1)) + "%"));
		
		wordCountText.setText(wordCount+"");
		
		bestWordText.setText(bestWord);
		
		proceedButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onProceed(gameSession, wordIds, letters);
			}
		});
		
		facebookButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				listener.postScore(score);
			}
		});
	}
}
