/*
 * Runs one timed round of a word game on a 4x4 letter grid, from generating the word list to
 * handing the results to the host. setGame builds the board and the word finder. onCreateView then
 * queues generation on a background HandlerThread; when it finishes, the main thread runs a 3.2 s
 * countdown and then startRound, which fills the 16 buttons and starts the round timer.
 * TouchSelector turns each drag across the buttons into a word, looks up its hash in wordIds and
 * queues accepted words to be scored on the background thread. When the round timer ends,
 * finishRound waits for queued scoring to drain, stops the thread, records stats and passes the
 * results to the GameListener.
 */
package com.welrerel.play.wordcloud.social;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.impulse.utils.LongListUtils;

public class GameFragment extends BaseFragment{
	/**
	 * Host callbacks: onGameStarted fires when generation completes, showScore after each scored
	 * word, and at round end onGameStopped, onScoresReady and onRoundSaved fire in that order.
	 */
	public interface GameListener {
		void showScore(String score, String bestWord);
        void setTimerText(String time);
		void onScoresReady(Map<String, String> scoresMap);
		void onRoundSaved(WordCloudGame game, String bestWord, int misses, int roundIndex, long[] wordIds, char[] letters, Bundle stats);
		void onGameStopped();
		void onGameStarted();
	}
	/**
	 * Runs on the background looper. what 0 scores a found word, 1 generates the round's word
	 * list, 2 retries finishRound; UI work is posted back to the main looper, and a round whose
	 * fragment was destroyed (gameHandler dropped) neither starts nor finishes.
	 */
	private class GameHandler extends Handler {
		public GameHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message m){
			switch(m.what){
			case 0:
				final String wordFound = (String) m.obj;
				// The lock is held across both calls so statsTracker receives the total as it
				// stands right after this word, together with the points it added.
				synchronized(wordScore){
					int scoreGained = wordScore.scoreWord(wordFound);
					statsTracker.onWordSubmitted(wordScore.getScore(), System.currentTimeMillis(), wordFound, scoreGained);				
				}
				
				//inform the current activity to update the ui
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					@Override
					public void run() {
						reportScore();
					}
				});
				
				break;
				
			case 1:
				// Raised while the word list is being built; onGenerationReady and setGame lower
				// it again.
				loading =true;
				WordFinder round = (WordFinder)m.obj;
				round.findWords();
				// onTouch binary-searches this array with Arrays.binarySearch, which needs it in
				// ascending order; the volatile field publishes it from this thread to the main
				// thread.
				wordIds = LongListUtils.toLongArray(round.foundHashes);
				
				//tell UI generation is done
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					@Override
					public void run() {
						if(gameHandler != null)
							onGenerationReady();
					}
				});
				break;
				
			case 2:
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					@Override
					public void run(){
						if(gameHandler != null)
							finishRound();
					}
				});
				break;
			}
		}
	}
	
	private class PreGameTimer extends IntervalTimer{
		public PreGameTimer(long time, long interval){
			super(time, interval);
			// Shows whole seconds, so 3200 ms is displayed as "3".
			showStatus("" + time / 1000, false);
		}
		@Override
		public void onTick(long remaining){
			Log.d("PreGame Timer", "Ticking");
			showStatus("" +remaining / 1000, false);
		}
		
		@Override
		public void onFinish() {
			Log.d("PreGame Timer", "Finished");
			hideNotice();
			// The round only starts once the countdown has finished and the notice is hidden.
			startRound();
		}
		
	}
	
	private class RoundTimer extends IntervalTimer{
		public RoundTimer(long time, long interval){
			super(time, interval);
			listener.setTimerText("2:00");
		}
		volatile int secondsElapsed = 0;
		
		//gets time from the counter and displays it to the timertext
		@Override
		public void onTick(long remaining){
			// Example: remaining 75,500 ms gives minutes 1 and seconds 15, formatted as " 1:15"
			// because %2d pads with a space.
			long minutes = ((remaining) / (60 * 1000));
			long seconds = ((remaining) % (60 * 1000) / 1000);
			String time = String.format("%2d:%02d", minutes, seconds);
			
			// The cast applies before the division. With a timeLimit of 120000 and 75,500 ms
			// remaining, this gives 44,500 / 1000 = 44; postWord and onTouch read this value.
			secondsElapsed = (int) (game.timeLimit - remaining) / 1000;
			// Beeps on every tick during the last ten seconds.
			if(remaining < 10000){
				SoundManager.playSoundAtVolume(SoundManager.beepSound, 0.5f);
			}
			listener.setTimerText(time);
		}
		
		@Override
		public void onFinish() {
			listener.setTimerText("0:00");
			finishRound();
		}
	}
	
	/**
	 * Holds per-button rects and centers, indexed like letterButtons; all hit tests and swipe
	 * distances in TouchSelector use it.
	 */
	private TouchRegions buttonLayout;
	LinearLayout noticeLayout;
	TextView loadingText;
	ProgressBar progressBar;
	private RoundTimer roundTimer;
	private IntervalTimer preGameTimer;
	
	private WordCloudGame game;
	private WordFinder roundData;
	private GameHandler gameHandler;
	private HandlerThread handlerThread;
	private List<CustomButton> letterButtons;
	
	private TouchSelector touchSelector;
	private GameListener listener;
	/**
	 * Written on the background thread in case 1 and read on the main thread in onTouch.
	 */
	private volatile long[] wordIds;
	private AchievementManager statsTracker;
	private TextView wordText;
	
	private GameScore wordScore;
	private Board board;
	/**
	 * Counts submitted paths that were not words; repeats of words already found are not counted.
	 */
	private int misses = 0;
	
	int defaultTextColor, highlightColor, errorColor;
	private volatile boolean loading = false;
	
	/**
	 * Must be called before onCreate, which reads game.timeLimit; resets all per-round state.
	 */
	public void setGame(WordCloudGame game){
		this.game = game;
		misses = 0;
		wordScore = new GameScore();
		board = new Board(game.getRoundSeed());
		roundData = new WordFinder(SoundManager.dictionary, board.letters);
		buttonLayout = new TouchRegions();
		loading = false;
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// onCreateView may already have started the thread, and the handler runs on it.
		if(handlerThread == null || !handlerThread.isAlive()){
			handlerThread = new HandlerThread("Thread");
			handlerThread.start();
		}
	}
	
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		Log.e("FragmentPlay", "OnCreate");
		PreferenceStore settings = ((AuricApp)getActivity().getApplication()).getPreferences();
		SoundManager.soundEnabled = !settings.getBoolean("SOUND");
		
		statsTracker = new AchievementManager(settings, game.timeLimit);
	}
	
	/**
	 * Queues a found word for scoring on the background thread. It is dropped once secondsElapsed
	 * equals the limit in seconds (120 for 120000 ms), or after teardown has set gameHandler to
	 * null.
	 */
	private void postWord(String s){
		if(roundTimer.secondsElapsed != game.timeLimit/1000 && gameHandler != null){
			Message m = gameHandler.obtainMessage();
			m.what = 0;
    		m.obj = s;
    		
			gameHandler.sendMessage(m);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b){
		Log.e("FragmentPlay", "OnCreateView");
		View root = inflater.inflate(R.layout.fragment_game_screen, container, false);
		// Buttons are added row by row (A1–A4, then B, C, D), so list index i is row i/4 and
		// column i%4. This is the layout that neighborsOf, adjacent and board.letters[i] assume.
		letterButtons = new ArrayList<CustomButton>();
		letterButtons.add((CustomButton)root.findViewById(R.id.A1));
		letterButtons.add((CustomButton)root.findViewById(R.id.A2));
		letterButtons.add((CustomButton)root.findViewById(R.id.A3));
		letterButtons.add((CustomButton)root.findViewById(R.id.A4));
		letterButtons.add((CustomButton)root.findViewById(R.id.B1));
		letterButtons.add((CustomButton)root.findViewById(R.id.B2));
		letterButtons.add((CustomButton)root.findViewById(R.id.B3));
		letterButtons.add((CustomButton)root.findViewById(R.id.B4));
		letterButtons.add((CustomButton)root.findViewById(R.id.C1));
		letterButtons.add((CustomButton)root.findViewById(R.id.C2));
		letterButtons.add((CustomButton)root.findViewById(R.id.C3));
		letterButtons.add((CustomButton)root.findViewById(R.id.C4));
		letterButtons.add((CustomButton)root.findViewById(R.id.D1));
		letterButtons.add((CustomButton)root.findViewById(R.id.D2));
		letterButtons.add((CustomButton)root.findViewById(R.id.D3));
		letterButtons.add((CustomButton)root.findViewById(R.id.D4));
		
		noticeLayout = (LinearLayout) root.findViewById(R.id.noticeDialog);
		loadingText = (TextView) root.findViewById(R.id.tv_loadingMessage);
		progressBar = (ProgressBar) root.findViewById(R.id.pb_pbar);
		wordText = (TextView) root.findViewById(R.id.Word);
		
		// Called after the notice views are found, because startGeneration may call showStatus,
		// which uses them.
		startGeneration();
		
		defaultTextColor = Color.WHITE;
		highlightColor = getResources().getColor(R.color.GREEN_LIGHT);
		errorColor = Color.RED;
		return root;
	}
	
	/**
	 * Reuses a live thread and handler and creates them only when missing, then posts what 1 with
	 * roundData so the word search runs off the main thread.
	 */
	private void startGeneration(){	
		if(handlerThread == null || !handlerThread.isAlive()){
			handlerThread = new HandlerThread("Thread");
			handlerThread.start();
		}
		if(gameHandler == null){
			gameHandler = new GameHandler(handlerThread.getLooper());
		}
		
		Message mGenerate = gameHandler.obtainMessage();
		mGenerate.what = 1;
		mGenerate.obj = roundData;
		
		gameHandler.sendMessage(mGenerate);
		
		// The waiting message appears only if the fragment is already visible at this point.
		if(isVisible())
			showStatus("Generating clouds! Please wait...", true);	
	}
	
	private void onGenerationReady(){
		loading = false;
		
		// A fresh selector per round resets usedCounts and the path state, and startRound attaches
		// it to every button.
		touchSelector = new TouchSelector();
		preGameTimer = new PreGameTimer(3200, 1000).start();
		 listener.onGameStarted();	
	}
	
	/**
	 * Cancels any earlier round timer first so two timers never tick together. The button regions
	 * are updated after the buttons are filled and made visible, so the hit-test rects match what
	 * is shown, and markStart runs just before the timer starts.
	 */
	public void startRound(){
		if(roundTimer != null)
			roundTimer.cancel();
		roundTimer = new RoundTimer(game.timeLimit, 1000);
    	for(int i = 0; i < 16; i++){
			CustomButton button = letterButtons.get(i);
			char letter = board.letters[i];
			button.setText(letter+"");
			// The small label under each letter is that letter's value from
			// wordScore.letterScores.
			button.setSubString(wordScore.letterScores.get(letter).toString());
			button.setOnTouchListener(touchSelector);
			button.setVisibility(View.VISIBLE);
		}
    	
    	buttonLayout.updateButtonRegions(letterButtons);
		wordText.setVisibility(TextView.VISIBLE);
		statsTracker.markStart();
		roundTimer.start();
		
	}
	
	private void finishRound(){
		// While scoring messages (what 0) are still queued, finishing is deferred. Case 2 posts
		// finishRound back to the main thread, so the final score includes every word submitted
		// before time ran out.
		if(gameHandler.hasMessages(0)){
			gameHandler.sendEmptyMessage(2);
			return;
		}
		listener.onGameStopped();
    	// Nulling gameHandler after quitting turns pending generation and finish runnables, and
    	// later postWord calls, into no-ops.
    	handlerThread.quit();
    	if(handlerThread.isAlive())
    		handlerThread.interrupt();
    	gameHandler = null;
    	handlerThread = null;
    	
    	//after game ends
    	statsTracker.checkAchievements(wordScore, misses, game.timeLimit, touchSelector.usedCounts);
    	statsTracker.recordRound(wordScore.foundIndices.size(), misses, wordScore.getScore(), wordScore.bestWord);
    	Bundle roundStats = statsTracker.createResultBundle(getActivity());
    	statsTracker.advanceProgress();
    	
    	// roundNum is captured before game.updateRound runs. The slot receives the found word
    	// hashes, with the matching secondsElapsed values stored as player1Scores.
    	int roundNum = game.roundIndex;
    	game.recordPlay(wordScore.getScore(), roundNum);
    	game.slots[roundNum].player1Words = wordScore.foundKeys;
    	game.slots[roundNum].player1Scores = wordScore.secondsAtFind;
		
    	// Every value is sent as a string: total score, round index, encoded words for this
    	// round's slot, and game id.
    	Map<String, String> scoreMap =  new HashMap<String, String>();
    	scoreMap.put("score", wordScore.getScore()+"");
		scoreMap.put("round", roundNum+"");
   		scoreMap.put("words", game.encodeSlotWords(roundNum, 0));
   		scoreMap.put("gID", game.gameId + "");
   		game.updateRound();
    	
   		listener.showScore("", "");
		listener.setTimerText("");
   		
   		// After this, showStatus and hideNotice would dereference null, so neither may run once
   		// the round is finished.
   		loadingText = null;
   		noticeLayout = null;
   		progressBar = null;
   		
   		listener.onScoresReady(scoreMap);
   		listener.onRoundSaved(game, wordScore.bestWord, misses, roundNum, wordIds, board.letters, roundStats);
	}

	/**
	 * Runs on the main thread via the post in case 0, once per scored word.
	 */
	private void reportScore(){
		listener.showScore(wordScore.getScore()+"", wordScore.getBestWord() +"");
	}
	
	public void setListener(GameListener listener){
		this.listener  = listener;
	}
	
	/**
	 * Shrinks the text until the word fits the width inside the padding. Example: with 300 px
	 * available and a word measuring 360 px at 60 px size, the new size is 60 × 300 / 360 − 1 = 49
	 * px; the loop measures again and repeats while the word is still too wide.
	 */
	public void fitWordText(String word){
		final float textSize = wordText.getWidth() - wordText.getPaddingLeft() - wordText.getPaddingRight();
		float textWidth = wordText.getPaint().measureText(word);
		while (textWidth >= textSize) {
			wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, wordText.getTextSize() * textSize / textWidth - 1);
			textWidth = wordText.getPaint().measureText(word);
		}
	}
	
	public void showStatus(String text, boolean progressVisible){
		if(noticeLayout.getVisibility() != LinearLayout.VISIBLE)
			noticeLayout.setVisibility(LinearLayout.VISIBLE);
		if(progressVisible)
			progressBar.setVisibility(ProgressBar.VISIBLE);
		else
			progressBar.setVisibility(ProgressBar.GONE);
		loadingText.setText(text);
	}
	
	public void hideNotice(){
		noticeLayout.setVisibility(LinearLayout.GONE);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.e("FragmentPlay", "OnPause");
		// Pausing mutes SoundManager globally and resuming unmutes it, so beeps and taps are
		// silent while the fragment is paused.
		SoundManager.muted = true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.e("FragmentPlay", "OnResume");
		SoundManager.muted = false;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		Log.e("FragmentPlay", "OnAttach");
	}
	
	@Override
	public void onDetach(){
		Log.e("FragmentPlay", "OnDetach");
		super.onDetach();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// The timers stop, the thread's looper is quit and the handler is dropped, so a round
		// left mid-way neither ticks on nor finishes.
		if(preGameTimer != null)
			preGameTimer.cancel();
		if(roundTimer != null)
			roundTimer.cancel();
		if(handlerThread != null && handlerThread.isAlive()){
			gameHandler = null ;
			handlerThread.quit();
			handlerThread = null;
		}
		
		Log.e("FragmentPlay", "OnDestroy");
	}
	
	/**
	 * Builds one selection path per gesture. selectedIndices holds the cells in order and
	 * currentWord holds their letters; letterCount rises and falls with selectedIndices and is
	 * reset on release.
	 */
	private class TouchSelector implements View.OnTouchListener{
		/** dealing with touch points for selected buttons */
		ArrayList<Integer> selectedIndices;

		// diff selection method variables
		String currentWord;
		int hitIndex, lastIndex;
		float lastX, lastY, swipeThreshold;
		int letterCount, moveDistance;
		/**
		 * Per-cell count of how often the cell was part of an accepted word during this round.
		 */
		final int[] usedCounts;  

		public TouchSelector() {
			usedCounts = new int[16];
			selectedIndices = new ArrayList<Integer>();
			selectedIndices.ensureCapacity(16);
			currentWord = "";
			lastX = 0;
			lastY = 0;
			letterCount = 0;
			moveDistance = 0;
			// Two thirds of a button's width; for a 90 px button the finger must move more than 60
			// px from the last center.
			swipeThreshold = (buttonLayout.getButtonWidth() * 2.0f) / 3.0f;
		}

		/**
		 * Returns the first button whose rect contains the point, or -1 for a gap or a point off
		 * the grid.
		 */
		private int buttonAt(int x, int y) {
			for (int i = 0; i < letterButtons.size(); i++) {
				if (buttonLayout.rects.get(i).contains(x, y)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Removes cells already in the path, so a cell cannot appear twice in one word.
		 */
		private ArrayList<Integer> freeNeighborsOf(int last) {
			ArrayList<Integer> neighbors = neighborsOf(last);
			for (int x : selectedIndices) {
				if (neighbors.contains(x))
					neighbors.remove((Object) x);
			}
			return neighbors;
		}

		private void selectAt(int x, int y, View view) {
			hitIndex = buttonAt(x, y);
			moveDistance = (int) Math.sqrt(Math.pow((y - lastY), 2) + Math.pow((x - lastX), 2));	// distance from the last selected letter's center to the touch point
			// The touched cell must differ from the last one and be an unused grid neighbour of
			// it.
			if (hitIndex != -1 && lastIndex != hitIndex	&& canStepTo(lastIndex, hitIndex)) {
				// Diagonal steps are accepted at once. Straight steps (the next branch) also need
				// the finger more than swipeThreshold from the last center and
				// buttonLayout.hitTest returning false.
				if (adjacent(lastIndex, hitIndex)) {
					view.setPressed(true);
					selectedIndices.add(hitIndex);
					currentWord += letterButtons.get(hitIndex).getText().toString();
					wordText.setText(currentWord);
					letterButtons.get(hitIndex).setPressed(true);
					SoundManager.playSound(SoundManager.tileTapSound);
					letterCount++;

					lastX = buttonLayout.centers.get(hitIndex).x;
					lastY = buttonLayout.centers.get(hitIndex).y;
					lastIndex = hitIndex;
					if(wordText.getPaint().measureText(currentWord) > wordText.getWidth()) {
						fitWordText(currentWord);
					}
				} else if (moveDistance > swipeThreshold && !buttonLayout.hitTest(x, y, hitIndex)) {
					SoundManager.playSound(SoundManager.tileTapSound);
					view.setPressed(true);
					selectedIndices.add(hitIndex);
					currentWord += letterButtons.get(hitIndex).getText().toString();
					wordText.setText(currentWord);
					letterButtons.get(hitIndex).setPressed(true);
					letterCount++;
					if(wordText.getPaint().measureText(currentWord) > wordText.getWidth()) {
						fitWordText(currentWord);
					}
					
					lastX = buttonLayout.centers.get(hitIndex).x;
					lastY = buttonLayout.centers.get(hitIndex).y;
					lastIndex = hitIndex;
				}
			} else if (hitIndex != -1 && selectedIndices.size() >= 2 && selectedIndices.get(selectedIndices.size() - 2) == hitIndex
					&& moveDistance > swipeThreshold && !buttonLayout.hitTest(x, y, hitIndex)) {						
				// Relies on letterCount equaling the path length and on each button contributing
				// exactly one character to currentWord.
				selectedIndices.remove(letterCount - 1);
				letterButtons.get(lastIndex).setPressed(false);
				lastIndex = selectedIndices.get(selectedIndices.size() - 1).intValue();
				currentWord = currentWord.substring(0, letterCount - 1);
				wordText.setText(currentWord);
				letterCount--;

				lastX = buttonLayout.centers.get(lastIndex).x;
				lastY = buttonLayout.centers.get(lastIndex).y;
			}
		}

		/**
		 * Collects up to eight surrounding cells. Cell 0 (top-left corner) gives [1, 4, 5]; cell 5
		 * gives [1, 0, 2, 4, 6, 9, 8, 10].
		 */
		private ArrayList<Integer> neighborsOf(int last) {
			ArrayList<Integer> neighbors = new ArrayList<Integer>();
			int vert = last / 4; int hor = last % 4;	int top = vert - 1; int bot = vert + 1;		int left = hor - 1; int right = hor + 1;
			if (top >= 0) {
				neighbors.add(cellIndex(top, hor));
				if (left >= 0) 	neighbors.add(cellIndex(top, left));
				if (right < 4) 	neighbors.add(cellIndex(top, right));
			}
			if (left >= 0) neighbors.add(cellIndex(vert, left));
			if (right < 4) neighbors.add(cellIndex(vert, right));
			if (bot < 4) {
				neighbors.add(cellIndex(bot, hor));
				if (left >= 0) neighbors.add(cellIndex(bot, left));
				if (right < 4) neighbors.add(cellIndex(bot, right));
			}
			return neighbors;
		}

		/**
		 * True only when both row and column differ by one, i.e. diagonal neighbours: 5 and 10
		 * give true, 5 and 6 give false.
		 */
		private boolean adjacent(int a, int b) {
			int aRow = a / 4;
			int bRow = b / 4;
			int aCol = a % 4;
			int bCol = b % 4;
			int indexRowDiff = Math.abs(aRow - bRow);
			int indexColDiff = Math.abs(aCol - bCol);
			return (indexRowDiff == 1 && indexColDiff == 1);
		}

		private boolean canStepTo(int a, int b) {
			ArrayList<Integer> freeNeighbors = freeNeighborsOf(a);
			return freeNeighbors.contains(b);
		}

		private int cellIndex(int row, int col) {
			return row * 4 + col;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try{
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN: {
						// init first pressed button
						lastIndex = letterButtons.indexOf(v);
						selectedIndices.add(lastIndex);
						lastX = buttonLayout.centers.get(lastIndex).x;
						lastY = buttonLayout.centers.get(lastIndex).y;
		
						currentWord = ((CustomButton) v).getText().toString();
						wordText.setTextColor(defaultTextColor);
						wordText.setText(currentWord);
						letterCount++;
						SoundManager.playSound(SoundManager.tileTapSound);
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						int fingerX = (int) event.getRawX();
						int fingerY = (int) event.getRawY();
						int historyLength = event.getHistorySize();
		
						int[] coords = new int[2];
						v.getLocationOnScreen(coords);
		
						int pointerX, pointerY;
						for (int i = 0; i < historyLength; i++) {
							// Historical points are relative to v, so adding its screen position
							// puts them in the same raw screen coordinates as getRawX and getRawY.
							pointerX = (int) (event.getHistoricalX(i) + coords[0]);
							pointerY = (int) (event.getHistoricalY(i) + coords[1]);
							selectAt(pointerX, pointerY, v);
						}
						selectAt(fingerX, fingerY, v);
						break;
					}
					case MotionEvent.ACTION_UP: {
						letterCount = 0;
						for (int i : selectedIndices)
							letterButtons.get(i).setPressed(false);
		
						// wordIndex is the position of the hash in wordIds, or negative if absent.
						// A word counts as new only if that position is not yet in foundIndices.
						long hash = roundData.hasher.encode(currentWord);
						int wordIndex = Arrays.binarySearch(wordIds, hash);
						int index = wordScore.foundIndices.indexOf(wordIndex);
		
						// There are three outcomes. A new word is highlighted, recorded and queued
						// for scoring. A repeat buzzes and resets the streak without a miss.
						// Anything else turns the text red, resets the streak and adds a miss.
						if ( wordIndex >= 0 && index == -1) {
							SoundManager.playSound(SoundManager.isWordSound);
							wordText.setTextColor(highlightColor);
							wordScore.foundIndices.add(wordIndex);
							wordScore.foundKeys.add(hash);
							wordScore.secondsAtFind.add(roundTimer.secondsElapsed);
							postWord(currentWord);
		
							for (int i : selectedIndices)	usedCounts[i]++;
						}
						else if( index != -1){
							SoundManager.playSound(SoundManager.buzzSound);
							statsTracker.checkFourStreak(0, false);
						}
						else {
							wordText.setTextColor(errorColor);
							statsTracker.checkFourStreak(0, false);
							misses++;
							SoundManager.playSound(SoundManager.buzzSound);
						}
		
						selectedIndices.clear();
		
						break;
					}
				}
			}
			catch(Exception e){
				// An error while tracking a gesture is logged and drops the path, so the next
				// gesture starts empty.
				Log.e("FragmentPlay", "Touch tracking failed", e);
				selectedIndices.clear();
				letterCount = 0;
			}
			// Always returns true so the button keeps receiving the gesture's later events.
			return true;
		}
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}
}
