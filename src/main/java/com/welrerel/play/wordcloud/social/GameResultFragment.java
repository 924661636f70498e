/*
 * Shows the words found on one board of a game, its sixteen letters and both players' word counts.
 * startSolving builds the board from the slot's seed and hands it to a fresh HandlerThread.
 * SolverHandler runs WordFinder off the main thread and posts the found hashes back, where
 * showWords stores them and fills the list if the view is showing. restoreState instead supplies
 * words and letters directly. One of those two must set game, board and boardIndex before
 * onResume, which reads all three.
 */
package com.welrerel.play.wordcloud.social;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.impulse.utils.LongListUtils;

import java.util.ArrayList;
import java.util.List;

public class GameResultFragment extends BaseFragment {

	public volatile boolean loaded = false;
	TextView opponentNameView, opponentNameLabel, opponentCountView, selfCountView;
	LinearLayout loaderLayout;
	ListView wordList;
	ResultListener resultListener;
	WordResultAdapter wordAdapter;
	/**
	 * Sixteen buttons in grid order A1 to D4; onResume sets button i to board[i], so board must
	 * hold at least 16 letters.
	 */
	List<Button> letterButtons;
	/**
	 * Null while a solve is running; onCreateView and onGameUpdated build the list only once this
	 * is set.
	 */
	private long[] wordIds;
	WordCloudGame game;

	/**
	 * The current solver; a posted result is shown only while solverHandler still refers to the
	 * handler that produced it.
	 */
	HandlerThread solverThread;
	SolverHandler solverHandler;
	private char[] board;
	private int boardIndex;

	/**
	 * The word ids are stored even when the fragment is not visible, so onCreateView can build the
	 * list from them later.
	 */
	private void showWords(long[] wordIds) {
		this.wordIds = wordIds;
		stopSolver();
		if (isVisible() && loaderLayout != null) {
			loaderLayout.setVisibility(View.GONE);
			wordList.setVisibility(View.VISIBLE);
			wordAdapter = new WordResultAdapter(getActivity(),
					game.slots[boardIndex], wordIds);
			wordList.setAdapter(wordAdapter);
		}
	}

	/**
	 * Nulling the handler first makes any result still in flight from the old thread fail the
	 * identity check in SolverHandler. quit ends the looper, but a search already running finishes
	 * and its result is then discarded.
	 */
	private void stopSolver() {
		if (solverHandler != null) {
			solverHandler = null;
		}
		if (solverThread != null) {
			solverThread.quit();
			if (solverThread.isAlive()) {
				solverThread.interrupt();
			}
			solverThread = null;
		}
	}

	/**
	 * Runs on the solver thread: finds all words for the board in msg.obj and posts their hashes
	 * to the main looper, where the identity check and showWords run.
	 */
	private class SolverHandler extends Handler {

		public SolverHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			char[] board = (char[]) msg.obj;
			WordFinder finder = new WordFinder(SoundManager.dictionary, board);
			finder.findWords();
			final long[] words = LongListUtils.toLongArray(finder.foundHashes);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// A solver replaced by a later startSolving leaves the screen to the new one.
					if (solverHandler == SolverHandler.this)
						showWords(words);
				}
			});
		}
	}

	/**
	 * Updates for other games are ignored.
	 */
	@Override
	public void onGameUpdated(WordCloudGame game) {
		if (game.gameId == this.game.gameId) {
			this.game = game;
			// Mid-solve there are no words yet; showWords builds the list from the updated game.
			if (wordIds != null) {
				wordAdapter = new WordResultAdapter(getActivity(),
						game.slots[boardIndex], wordIds);
				wordList.setAdapter(wordAdapter);
			}
			opponentCountView.setText(game.getWordCountLabel(3, boardIndex));
		}
	}

	/**
	 * Clearing wordIds makes a view created mid-solve show the loader. The old solver is stopped
	 * first, so at most one solver thread is referenced.
	 */
	protected void startSolving(WordCloudGame theGame, int theBoardIndex) {
		wordIds = null;
		this.game = theGame;
		this.boardIndex = theBoardIndex;
		// The chosen slot's seed fixes the board letters.
		int boardSeed = theGame.slots[boardIndex].seed;
		board = new Board(boardSeed).letters;
		stopSolver();
		solverThread = new HandlerThread("solution");
		solverThread.start();
		solverHandler = new SolverHandler(solverThread.getLooper());
		Message msg = solverHandler.obtainMessage();
		msg.obj = board;
		solverHandler.sendMessage(msg);
	}

	/**
	 * Starts no solver. Non-null word ids let onCreateView show the word list straight away, for
	 * the round played last.
	 */
	protected void restoreState(WordCloudGame theGame, long[] wordIds,
			char[] letters) {
		this.game = theGame;
		this.wordIds = wordIds;
		this.board = letters;
		if (theGame != null)
			this.boardIndex = theGame.getLastPlayedSlot();
	}

	public void setResultListener(ResultListener listener) {
		this.resultListener = listener;
	}

	public interface ResultListener {
		public void onResultClosed();
	}

	/**
	 * Shows the loader again before telling the listener the result was closed, and always returns
	 * true.
	 */
	@Override
	public boolean onBackPressed() {
		loaderLayout.setVisibility(View.VISIBLE);
		resultListener.onResultClosed();
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_game_result, container,
				false);
		selfCountView = (TextView) view.findViewById(R.id.tv_wordCount_Self);
		opponentCountView = (TextView) view
				.findViewById(R.id.tv_wordCount_Opponent);
		opponentNameLabel= (TextView) view
				.findViewById(R.id.tv_wordCount_OppName);
		wordList = (ListView) view.findViewById(R.id.lv_words);
		opponentNameView = (TextView) view.findViewById(R.id.tv_opponent_name);
		loaderLayout = (LinearLayout) view.findViewById(R.id.ll_loader);
		letterButtons = new ArrayList<Button>();
		letterButtons.add((Button) view.findViewById(R.id.A1));
		letterButtons.add((Button) view.findViewById(R.id.A2));
		letterButtons.add((Button) view.findViewById(R.id.A3));
		letterButtons.add((Button) view.findViewById(R.id.A4));
		letterButtons.add((Button) view.findViewById(R.id.B1));
		letterButtons.add((Button) view.findViewById(R.id.B2));
		letterButtons.add((Button) view.findViewById(R.id.B3));
		letterButtons.add((Button) view.findViewById(R.id.B4));
		letterButtons.add((Button) view.findViewById(R.id.C1));
		letterButtons.add((Button) view.findViewById(R.id.C2));
		letterButtons.add((Button) view.findViewById(R.id.C3));
		letterButtons.add((Button) view.findViewById(R.id.C4));
		letterButtons.add((Button) view.findViewById(R.id.D1));
		letterButtons.add((Button) view.findViewById(R.id.D2));
		letterButtons.add((Button) view.findViewById(R.id.D3));
		letterButtons.add((Button) view.findViewById(R.id.D4));
		// With words already known, the list is filled at once and scrolled to the top when
		// non-empty; otherwise the loader shows until showWords arrives.
		if(wordIds != null){
			synchronized(wordIds){
				wordAdapter = new WordResultAdapter(getActivity(),
						game.slots[boardIndex], wordIds);
				wordList.setAdapter(wordAdapter);
				if(wordAdapter.getCount()>0){
					wordList.smoothScrollToPosition(0);
				}
				loaderLayout.setVisibility(View.GONE);
				wordList.setVisibility(View.VISIBLE);
			}
		}
		else{
			loaderLayout.setVisibility(View.VISIBLE);
			wordList.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/**
	 * Fills both word counts, the opponent name and the sixteen letters; startSolving or
	 * restoreState must already have set game and board.
	 */
	@Override
	public void onResume() {
		super.onResume();
		selfCountView.setText(game
				.getWordCountLabel(0, boardIndex));
		opponentCountView.setText(game.getWordCountLabel(3,
				boardIndex));
		opponentNameLabel.setText(game.getOpponentNameOrDefault()+" : ");
		opponentNameView.setText(game.getOpponentNameOrDefault());
		for (int i = 0; i < letterButtons.size(); i++) {
			letterButtons.get(i).setText("" + board[i]);
		}
	}
}
