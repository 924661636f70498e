/*
 * Shows play statistics: win and loss counts from the GameStatsSource history, plus totals,
 * accuracy, averages, longest word and high score from the PreferenceStore. updateStats runs on
 * each resume, so setStatsSource and onCreateView must come first.
 */
package com.welrerel.play.wordcloud.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StatsFragment extends BaseFragment {
	public interface GameStatsSource{
		public int[][] getGameHistory();
	}
	
	GameStatsSource statsSource;
	
	TextView gamesCountText;
	TextView gamesWonText;
	TextView gamesLostText;
	TextView totalWordsText;
	TextView accuracyText;
	TextView avgWordsText;
	TextView avgScoreText;
	TextView longWordText;
	TextView highScoreText;
	
	public void setStatsSource(GameStatsSource statsSource){
		this.statsSource = statsSource;
	}
	
	public void updateStats(){
		final PreferenceStore savedData = ((AuricApp)getActivity().getApplication()).getPreferences();
		int[][] multiplayerScores = statsSource.getGameHistory();
		int gamesCount = 0;
		int gamesWon = 0;
		int gamesLost = 0;
		if(multiplayerScores != null){
			gamesCount = multiplayerScores.length;
			gamesWon = 0;
			gamesLost = 0;
			// The first entry being larger counts as a win, smaller as a loss, and equal as
			// neither. For example, [[5,3],[2,2]] gives 2 games, 1 won and 0 lost.
			for(int[] score : multiplayerScores){
				if(score[0] > score[1])
					gamesWon++;
				else if(score[0] < score[1])
					gamesLost++;
			}
		}
		int totalWords = savedData.getInt("TOTAL_WORDS");
		int totalBadWords = savedData.getInt("TOTAL_BAD_WORDS");
		int totalRounds = savedData.getInt("TOTAL_ROUNDS");
		int totalScore = savedData.getInt("TOTAL_SCORE");
		int highScore = savedData.getInt("HIGH_SCORE");
		String longestWord = savedData.getString("LONGEST_WORD");
		gamesCountText.setText(""+gamesCount);
		gamesWonText.setText(""+gamesWon);
		gamesLostText.setText(""+gamesLost);
		totalWordsText.setText(""+totalWords);
		// Integer percentage, truncated: 7 good and 3 bad words show "70%". With no words, the
		// text view is left as it was.
		if((totalWords+totalBadWords)>0){
			accuracyText.setText(""+((totalWords*100)/(totalWords+totalBadWords))+"%");
		}
		// Integer averages: 10 words over 3 rounds shows 3. Skipped when there are no rounds, to
		// avoid dividing by zero.
		if(totalRounds > 0){
			avgWordsText.setText(""+(totalWords/totalRounds));
			avgScoreText.setText(""+(totalScore/totalRounds));
		}
		if(longestWord!=null){
			longWordText.setText(longestWord);
		}
		highScoreText.setText(""+highScore);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_stats, container, false);
		gamesCountText = (TextView)rootView.findViewById(R.id.tv_statGamesCount);
		gamesWonText = (TextView)rootView.findViewById(R.id.tv_statGamesWon);
		gamesLostText = (TextView)rootView.findViewById(R.id.tv_statGamesLost);
		totalWordsText = (TextView)rootView.findViewById(R.id.tv_statTotalWords);
		accuracyText = (TextView)rootView.findViewById(R.id.tv_statAccuracy);
        avgWordsText = (TextView)rootView.findViewById(R.id.tv_statAvgWords);
        avgScoreText = (TextView)rootView.findViewById(R.id.tv_statAvgScore);
        longWordText = (TextView)rootView.findViewById(R.id.tv_statLongWord);
        highScoreText = (TextView)rootView.findViewById(R.id.tv_statHighScore);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateStats();
	}

}
