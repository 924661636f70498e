/*
 * Lists the player's games in waiting, ready and finished row groups, and animates a play button
 * into two choice panels and back. updateGames files each game by status code into maps keyed by
 * game id. It then moves or rebinds that game's row, found by using the game id as the view id; id
 * 0 is kept for one summary row of pending requests. Row clicks, deletes, challenge answers and
 * panel taps all go through the GameListListener from setListener, which must be set before
 * onResume. The flipped flag is true before animateToChoices runs and false while the big panels
 * are shown.
 */
package com.welrerel.play.wordcloud.social;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameListFragment extends BaseFragment implements ConfirmListener {

	int mode = 1;
	Interpolator interpolator = new AccelerateDecelerateInterpolator();
	/**
	 * Read by toggleView, onBackPressed and friendClickListener to choose which way the next
	 * animation runs and whether a panel tap counts.
	 */
	boolean flipped = true;
	private Animation flipAnimation;

	private LinearLayout waitingLayout, readyLayout, finishedLayout;
	private LinearLayout leftBigLayout, rightBigLayout;
	private ImageButton leftSmallButton, rightSmallButton;
	private TextView randomLabel, friendLabel;
	private Button playButton;
	/**
	 * Loaded lazily by getRandomList; pickSeeds reads this field directly, but only after calling
	 * getRandomList, which loads it.
	 */
	private int[] randomList;
	/**
	 * Every animator below runs this many milliseconds, and each toggle chains two such stages, so
	 * a full transition takes 600 ms.
	 */
	final int flipDuration = 300;

	private GameListListener listener;

	/**
	 * Keyed by game id, so a game seen twice replaces its earlier entry; the size of pendingGames
	 * is the count shown on the summary row. All three maps are created on the first updateGames
	 * call.
	 */
	private HashMap<Long, WordCloudGame> pendingGames;
	private HashMap<Long, WordCloudGame> readyGames;
	private HashMap<Long, WordCloudGame> finishedGames;

	/**
	 * Host callbacks. sendRequest takes a numeric operation code plus string query pairs; this
	 * class sends 12 from the challenge dialog and 5 from randomClickListener.
	 * getPendingChallenges must return a list that showNextChallenge can remove from.
	 */
	public interface GameListListener {
		public void sendRequest(int operationType, Map<String, String> querySet);

		public void openGame(WordCloudGame game);

		public void removeGame(long gameId);

		public void refreshReadyGames();

		public void refreshWaitingGames();

		public void refreshFinishedGames();

		public void showFriendSearch();

		public void showAchievements();

		public void showStats();

		public void fadeToSettingsIcon();

		public GameStore getGameStore();

		public List<WordCloudGame> getPendingChallenges();

	}

	/**
	 * Inflated with a null parent, so the root's layout_ attributes are ignored and the layout the
	 * row is later added to supplies default layout params.
	 */
	private RelativeLayout createGameView() {
		RelativeLayout gameView = (RelativeLayout) getActivity()
				.getLayoutInflater().inflate(R.layout.item_game_list, null);
		return gameView;
	}

	/**
	 * Loaded once and shared: updateGames sets this same Animation object on every row it binds.
	 */
	private Animation getFlipAnimation() {
		if (flipAnimation == null) {
			flipAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.flip);
		}
		return flipAnimation;
	}

	/**
	 * Shrinks the play button to the small-button size while the small buttons slide together,
	 * then grows the two big panels from that size into place. All sizes are read from the live
	 * views, so it must run after layout; a play button of width 0 would make toScale divide by
	 * zero.
	 */
	private void animateToChoices() {
		float toWidth = leftSmallButton.getWidth();
		float fromWidth = playButton.getWidth();

		float leftSmallX = leftSmallButton.getLeft();
		float rightSmallX = rightSmallButton.getLeft();
		float jumpX = playButton.getLeft();
		float midSmallX = (leftSmallX + rightSmallX) / 2;
		// Example: a small button 60 px wide and a play button 240 px wide give toScale 0.25;
		// small buttons at left 20 and 300 give midSmallX 160, so the left one slides right by 160
		// and the right one left by 160.
		float toScale = toWidth / fromWidth;

		Animation leftSmallAnimation = new ScaleAnimation(1, toScale, 1,
				toScale);

		// The big panels start offset by the play button's left edge, in opposite directions, and
		// slide back to 1 px, not 0.
		ObjectAnimator rightBigTranslate = ObjectAnimator
				.ofFloat(rightBigLayout, "translationX",
						-jumpX, 1).setDuration(flipDuration);
		ObjectAnimator leftBigTranslate = ObjectAnimator
				.ofFloat(leftBigLayout, "translationX",
						jumpX, 1).setDuration(flipDuration);

		ObjectAnimator leftSmallTranslate = ObjectAnimator
				.ofFloat(leftSmallButton, "translationX",
						1, midSmallX).setDuration(flipDuration);
		ObjectAnimator rightSmallTranslate = ObjectAnimator
				.ofFloat(rightSmallButton, "translationX",
						1, -midSmallX).setDuration(flipDuration);

		// The big panels grow from the small-button scale back to full size while they slide in.
		ObjectAnimator leftBigScaleX = ObjectAnimator.ofFloat(leftBigLayout, "scaleX",
				toScale, 1).setDuration(flipDuration);
		ObjectAnimator rightBigScaleX = ObjectAnimator.ofFloat(rightBigLayout,
				"scaleX", toScale, 1).setDuration(flipDuration);
		ObjectAnimator leftBigScaleY = ObjectAnimator.ofFloat(leftBigLayout, "scaleY",
				toScale, 1).setDuration(flipDuration);
		ObjectAnimator rightBigScaleY = ObjectAnimator.ofFloat(rightBigLayout,
				"scaleY", toScale, 1).setDuration(flipDuration);

		// The play button shrinks to the small-button scale.
		ObjectAnimator bigScaleX = ObjectAnimator
				.ofFloat(playButton, "scaleX",
						1, toScale).setDuration(flipDuration);
		Animator bigScaleY = ObjectAnimator
				.ofFloat(playButton, "scaleY",
						1, toScale).setDuration(flipDuration);

		AnimatorSet jumpAnim = new AnimatorSet();
		// When the first stage ends, the panels become visible and the small buttons hidden, just
		// as the second stage starts. Below API 11 the library animates through a view Animation,
		// so clearAnimation drops the transform left on the hidden buttons.
		bigScaleY.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				rightBigLayout.setVisibility(View.VISIBLE);
				leftBigLayout.setVisibility(View.VISIBLE);
				rightSmallButton.setVisibility(View.INVISIBLE);
				leftSmallButton.setVisibility(View.INVISIBLE);
				if (Build.VERSION.SDK_INT < 11) {
					rightSmallButton.clearAnimation();
					leftSmallButton.clearAnimation();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		// The labels appear only after the panels have slid into place.
		rightBigTranslate.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				randomLabel.setVisibility(View.VISIBLE);
				friendLabel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});

		// Stage one: the play button shrinks while the small buttons slide toward the middle.
		jumpAnim.play(bigScaleX).with(bigScaleY).with(leftSmallTranslate)
				.with(rightSmallTranslate);
		// Stage two starts when bigScaleY ends, the same moment its listener makes the panels
		// visible, so they are not seen before they move.
		jumpAnim.play(leftBigTranslate).with(rightBigTranslate).with(leftBigScaleY)
				.with(leftBigScaleX).with(rightBigScaleX).with(rightBigScaleY)
				.after(bigScaleY);
		jumpAnim.start();
	}

	/**
	 * Mirror of animateToChoices with the translation and scale endpoints reversed. It reads the
	 * same live sizes, so the same layout precondition applies.
	 */
	private void animateToPlay() {
		float toWidth = leftSmallButton.getWidth();
		float fromWidth = playButton.getWidth();

		float jumpX = playButton.getLeft();

		float leftSmallX = leftSmallButton.getLeft();
		float rightSmallX = rightSmallButton.getLeft();
		float midSmallX = (leftSmallX + rightSmallX) / 2;
		float toScale = toWidth / fromWidth;

		// The panels slide out from 1 px to the play button's left edge in opposite directions
		// while shrinking to toScale, the reverse of animateToChoices.
		ObjectAnimator rightBigTranslate = ObjectAnimator
				.ofFloat(rightBigLayout, "translationX",
						1, -jumpX).setDuration(flipDuration);
		ObjectAnimator leftBigTranslate = ObjectAnimator
				.ofFloat(leftBigLayout, "translationX",
						1, jumpX).setDuration(flipDuration);

		// The small buttons return from the middle offset to 1 px.
		ObjectAnimator leftSmallTranslate = ObjectAnimator
				.ofFloat(leftSmallButton, "translationX",
						midSmallX, 1).setDuration(flipDuration);
		ObjectAnimator rightSmallTranslate = ObjectAnimator
				.ofFloat(rightSmallButton, "translationX",
						-midSmallX, 1).setDuration(flipDuration);

		ObjectAnimator leftBigScaleX = ObjectAnimator.ofFloat(leftBigLayout, "scaleX",
				1, toScale).setDuration(flipDuration);
		ObjectAnimator rightBigScaleX = ObjectAnimator.ofFloat(rightBigLayout,
				"scaleX", 1, toScale).setDuration(flipDuration);
		ObjectAnimator leftBigScaleY = ObjectAnimator.ofFloat(leftBigLayout, "scaleY",
				1, toScale).setDuration(flipDuration);
		ObjectAnimator rightBigScaleY = ObjectAnimator.ofFloat(rightBigLayout,
				"scaleY", 1, toScale).setDuration(flipDuration);
		// With one value the animator starts from the current scale, toScale after
		// animateToChoices, and ends at 1.
		ObjectAnimator bigScaleX = ObjectAnimator.ofFloat(playButton, "scaleX",
				1).setDuration(flipDuration);
		ObjectAnimator bigScaleY = ObjectAnimator.ofFloat(playButton, "scaleY",
				1).setDuration(flipDuration);
		AnimatorSet jumpAnim = new AnimatorSet();
		// The labels hide as the panels start moving; at the end the panels give way to the small
		// buttons, with the same below-API-11 clearing as animateToChoices.
		rightBigTranslate.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				randomLabel.setVisibility(View.INVISIBLE);
				friendLabel.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				rightBigLayout.setVisibility(View.INVISIBLE);
				leftBigLayout.setVisibility(View.INVISIBLE);
				if (Build.VERSION.SDK_INT < 11) {
					rightBigLayout.clearAnimation();
					leftBigLayout.clearAnimation();
				}
				rightSmallButton.setVisibility(View.VISIBLE);
				leftSmallButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		jumpAnim.play(leftBigTranslate).with(rightBigTranslate).with(leftBigScaleY)
				.with(leftBigScaleX).with(rightBigScaleX).with(rightBigScaleY);
		// The order is reversed from animateToChoices: the play button and small buttons move only
		// after leftBigTranslate ends.
		jumpAnim.play(bigScaleX).with(bigScaleY).with(leftSmallTranslate)
				.with(rightSmallTranslate).after(leftBigTranslate);
		jumpAnim.start();
	}

	/**
	 * Binds the one summary row for pending requests; its id 0 is how updateGames finds it again.
	 * The text counts pendingGames: 1 gives "Waiting for 1 player.", 3 gives "Waiting for 3
	 * players.". Clearing the click listener makes a tap on the summary do nothing.
	 */
	protected View bindWaitingView(View convertView, Animation animation) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = createGameView();
		}
		rowView.setId(0);
		TextView titleView = (TextView) rowView
				.findViewById(R.id.tv_gameList_title);
		TextView subtitle = (TextView) rowView
				.findViewById(R.id.tv_gameList_subTitle);
		TextView timeView = (TextView) rowView
				.findViewById(R.id.tv_gameList_time);
		ImageButton trashButton = (ImageButton) rowView
				.findViewById(R.id.bt_gameList_deleteGame);
		trashButton.setVisibility(View.GONE);
		timeView.setVisibility(View.GONE);
		titleView.setText("Pending game requests.");
		int pending = pendingGames.size();
		subtitle.setText("Waiting for " + pending
				+ (pending > 1 ? " players." : " player."));
		rowView.setAnimation(animation);
		rowView.setOnClickListener(null);
		return rowView;
	}

	/**
	 * Binds one game row, creating it when convertView is null. The view id is the game id cast to
	 * int, the key updateGames searches with, and a tap on the row opens the game through the
	 * listener.
	 */
	protected View bindGameView(final WordCloudGame game, View convertView,
			Animation animation) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = createGameView();
		}
		rowView.setId((int) game.gameId);
		TextView titleView = (TextView) rowView
				.findViewById(R.id.tv_gameList_title);
		TextView subtitle = (TextView) rowView
				.findViewById(R.id.tv_gameList_subTitle);
		TextView timeView = (TextView) rowView
				.findViewById(R.id.tv_gameList_time);
		ImageView dpView = (ImageView) rowView.findViewById(R.id.iv_dpHolder);
		ImageButton trashButton = (ImageButton) rowView
				.findViewById(R.id.bt_gameList_deleteGame);
		dpView.setImageDrawable(AvatarCatalog.getAvatarDrawable(
				game.opponentDp, getActivity()));
		// A null age shows the delete button instead of the time. Delete tells the listener, then
		// drops the row and map entry from the finished group only, hiding that group once it is
		// empty.
		String timeText = game.getAgeHours();
		if (timeText == null) {
			timeView.setVisibility(View.GONE);
			trashButton.setVisibility(View.VISIBLE);
			// A final copy of the row, so the click handler can remove it.
			final View closureView = rowView;
			trashButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.removeGame(game.gameId);
					finishedLayout.removeView(closureView);
					finishedGames.remove(game.gameId);
					if (finishedGames.isEmpty()) {
						finishedLayout.setVisibility(View.GONE);
					}
				}
			});
		} else {
			trashButton.setVisibility(View.GONE);
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(timeText);
		}
		titleView.setText(game.getOpponentNameOrDefault());
		subtitle.setText(game.getStatusText());
		rowView.setAnimation(animation);
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.openGame(game);
			}
		});
		return rowView;
	}

	/**
	 * Merges a batch of games into the three groups. For each game, by status, its row is looked
	 * for in the groups it may come from, then moved by removeView and addView, rebound in place,
	 * or created. Games absent from the batch are left untouched. onCreateView must have run
	 * first, since the layouts must exist.
	 */
	protected void updateGames(List<WordCloudGame> games) {
		Animation animation = getFlipAnimation();
		if (pendingGames == null) {
			pendingGames = new HashMap<Long, WordCloudGame>();
		}
		if (readyGames == null) {
			readyGames = new HashMap<Long, WordCloudGame>();
		}
		if (finishedGames == null) {
			finishedGames = new HashMap<Long, WordCloudGame>();
		}
		for (WordCloudGame game : games) {
			switch (game.status) {
			// Every pending game shares the summary row; put replaces a repeated id, so the count
			// shown is of distinct games.
			case 0:// pending
				pendingGames.put(game.gameId, game);
				View child = waitingLayout.findViewById(0);
				if (child == null) {
					child = bindWaitingView(child, animation);
					waitingLayout.addView(child);
				} else {
					bindWaitingView(child, animation);
				}
				break;
			case 1:// ready
					// double check wether moved from waiting end remove banner
				child = waitingLayout.findViewById((int) game.gameId);
				if (child != null) {
					waitingLayout.removeView(child);
					child = bindGameView(game, child, animation);
					readyLayout.addView(child);
				} else {
					child = readyLayout.findViewById((int) game.gameId);
					if (child != null) {
						child = bindGameView(game, child, animation);
					} else {
						child = bindGameView(game, child, animation);
						readyLayout.addView(child);
					}
				}
				if (pendingGames.remove(game.gameId) != null) {
					// game was previously pending
					// and isn't any more
					View summary = waitingLayout.findViewById(0);
					// When the last pending game leaves, the summary row goes; otherwise its count
					// is refreshed, e.g. 3 pending with one turning ready shows "Waiting for 2
					// players.".
					if (pendingGames.isEmpty()) {
						waitingLayout.removeView(summary);
					} else {
						bindWaitingView(summary, getFlipAnimation());
					}
				}
				((RelativeLayout) child)
						.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				readyGames.put(game.gameId, game);
				break;
			case 2:// waiting
				// Mirrors the ready case: a row found in the ready group moves to the waiting
				// group.
				child = readyLayout.findViewById((int) game.gameId);
				if (child != null) { // game was in player ready
					// move
					readyLayout.removeView(child);
					child = bindGameView(game, child, animation);
					waitingLayout.addView(child);
				} else {
					child = waitingLayout.findViewById((int) game.gameId);
					if (child != null) {
						child = bindGameView(game, child, animation);
						bindGameView(game, child, animation);
					} else {
						child = bindGameView(game, child, animation);
						waitingLayout.addView(child);
					}
				}
				((RelativeLayout) child)
						.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				readyGames.put(game.gameId, game);
				break;
			case 3:// finished
				// A finished game's row is looked for in the waiting, then ready, then finished
				// group; the first two cases move it to the finished group.
				child = waitingLayout.findViewById((int) game.gameId);
				if (child != null) {
					waitingLayout.removeView(child);
					child = bindGameView(game, child, animation);
					finishedLayout.addView(child);
				} else {
					child = readyLayout.findViewById((int) game.gameId);
					if (child != null) {
						readyLayout.removeView(child);
						child = bindGameView(game, child, animation);
						finishedLayout.addView(child);
					} else {
						child = finishedLayout.findViewById((int) game.gameId);
						if (child != null) {
							bindGameView(game, child, animation);
						} else {
							child = bindGameView(game, child, animation);
							finishedLayout.addView(child);
						}
					}
				}
				// A game that was pending updates the summary row as in the ready case.
				if (pendingGames.remove(game.gameId) != null) {
					View summary = waitingLayout.findViewById(0);
					if (pendingGames.isEmpty()) {
						waitingLayout.removeView(summary);
					} else {
						bindWaitingView(summary, getFlipAnimation());
					}
				}
				// The game leaves readyGames and is kept in finishedGames, which the delete button
				// in bindGameView edits.
				readyGames.remove(game.gameId);
				finishedGames.put(game.gameId, game);
				break;
			}
		}
		// A group is shown only when it holds more than two children: 2 gives GONE, 3 gives
		// VISIBLE.
		waitingLayout.setVisibility(waitingLayout.getChildCount() > 2 ? View.VISIBLE
				: View.GONE);
		readyLayout.setVisibility(readyLayout.getChildCount() > 2 ? View.VISIBLE
				: View.GONE);
		finishedLayout.setVisibility(finishedLayout.getChildCount() > 2 ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Returns true in both states; from the choice panels it first animates back to the play
	 * button.
	 */
	@Override
	public boolean onBackPressed() {
		if (!flipped) {
			toggleView();
		}
		return true;
	}

	/**
	 * Draws count values from the resource list with replacement, so seeds may repeat.
	 * getRandomList is called first so randomList is loaded before it is indexed; count 0 gives an
	 * empty array.
	 */
	public int[] pickSeeds(int count) {
		Random random = new Random();
		int[] seeds = new int[count];
		int size = getRandomList().length;
		for (int i = 0; i < count; i++) {
			seeds[i] = randomList[random.nextInt(size)];
		}
		return seeds;
	}

	/**
	 * Sends operation 12 with declined "0" for the game id stored in the dialog arguments, then
	 * shows the next queued challenge, so answers walk the queue one dialog at a time.
	 */
	@Override
	public void onConfirm(Bundle args) {
		long gameId = args.getLong("gID");
		Map<String, String> querySet = new HashMap<String, String>();
		querySet.put("gID", gameId + "");
		querySet.put("declined", "0");
		listener.sendRequest(12, querySet);
		showNextChallenge();
	}

	/**
	 * The same request as onConfirm, with declined "1".
	 */
	@Override
	public void onCancel(Bundle args) {
		long gameId = args.getLong("gID");
		Map<String, String> querySet = new HashMap<String, String>();
		querySet.put("gID", gameId + "");
		querySet.put("declined", "1");
		listener.sendRequest(12, querySet);
		showNextChallenge();
	}

	/**
	 * Ignores which game changed and asks the listener to refresh all three groups.
	 */
	@Override
	public void onGameUpdated(WordCloudGame game) {
		listener.refreshReadyGames();
		listener.refreshWaitingGames();
		listener.refreshFinishedGames();
	}

	public int[] getRandomList() {
		if (randomList == null) {
			randomList = getResources().getIntArray(R.array.randomList);
		}
		return randomList;
	}

	/**
	 * Flipped true runs the animation to the choices. The flag changes at once, not when the animation
	 * ends, so a second tap within the 300 ms starts the opposite animation.
	 */
	public void toggleView() {
		if (flipped) {
			animateToChoices();
		} else {
			animateToPlay();
		}
		flipped = !flipped;
	}

	public void setListener(GameListListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows a dialog for the first queued challenge only, then removes it from the queue and
	 * deletes its stored invitation. The removal calls getPendingChallenges again, so it shortens
	 * the queue only if the listener returns the same list each time. The dialog reports back to
	 * onConfirm or onCancel, which call this method again.
	 */
	public void showNextChallenge() {
		List<WordCloudGame> pendingChallenges = listener.getPendingChallenges();
		if ((pendingChallenges != null) && (!pendingChallenges.isEmpty())) {
			WordCloudGame pendingGame = pendingChallenges.get(0);
			Bundle args = new Bundle();
			args.putLong("gID", pendingGame.gameId);
			ConfirmDialogFragment fragment = ConfirmDialogFragment
					.newInstance(pendingGame.opponentNick
							+ " has challenged you to a game of Word Cloud.",
							"New Challenge!", args);
			fragment.setListener(this);
			fragment.show(getChildFragmentManager(), "i");
			listener.getPendingChallenges().remove(0);
			GameStore store = listener.getGameStore();
			store.deleteInvitation(pendingGame.gameId);
		}
	}

	/**
	 * Looks up the views only; the click listeners are attached in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_game_list, container,
				false);
		playButton = (Button) view.findViewById(R.id.bt_play);
		readyLayout = (LinearLayout) view.findViewById(R.id.ll_gameReady);
		waitingLayout = (LinearLayout) view.findViewById(R.id.ll_gameWaiting);
		finishedLayout = (LinearLayout) view.findViewById(R.id.ll_gameFinished);
		leftSmallButton = (ImageButton) view.findViewById(R.id.bt_leftSmall);
		rightSmallButton = (ImageButton) view.findViewById(R.id.bt_rightSmall);
		randomLabel = (TextView) view.findViewById(R.id.tv_gameList_Random);
		friendLabel = (TextView) view.findViewById(R.id.tv_gameList_Friend);
		leftBigLayout = (LinearLayout) view.findViewById(R.id.ll_leftBig);
		rightBigLayout = (LinearLayout) view.findViewById(R.id.ll_rightBig);
		// A fresh layout has not run the animation to the choices, which matches flipped being true.
		flipped = true;
		return view;
	}

	/**
	 * On each resume it refreshes all three groups, reattaches the click listeners, shows any
	 * waiting challenge and calls fadeToSettingsIcon. The getActivity check skips all of this
	 * while detached.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			listener.refreshReadyGames();
			listener.refreshWaitingGames();
			listener.refreshFinishedGames();
			leftSmallButton.setOnClickListener(statsClickListener);
			rightSmallButton.setOnClickListener(achievementsClickListener);
			leftBigLayout.setOnClickListener(randomClickListener);
			rightBigLayout.setOnClickListener(friendClickListener);
			playButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleView();
				}
			});
			showNextChallenge();
			listener.fadeToSettingsIcon();
		}
	}

	/**
	 * The left small button shows stats.
	 */
	private View.OnClickListener statsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.showStats();
		}
	};

	/**
	 * Sends operation 5 with the session user id, config "4" and three picked seeds, then calls
	 * toggleView, which from the choice panels animates back to the play button.
	 */
	private View.OnClickListener randomClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UserSession session = ((AuricApp) getActivity().getApplication())
					.getSession();
			// randomClickListener reads exactly three seeds, so the count must stay at least 3.
			int[] seeds = pickSeeds(3);
			Map<String, String> querySet = new HashMap<String, String>();
			querySet.put("mID", session.userId);
			querySet.put("config", "4");
			querySet.put("seed1", "" + seeds[0]);
			querySet.put("seed2", "" + seeds[1]);
			querySet.put("seed3", "" + seeds[2]);
			listener.sendRequest(5, querySet);
			toggleView();
		}
	};

	/**
	 * The right small button shows achievements.
	 */
	private View.OnClickListener achievementsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.showAchievements();
		}
	};

	private View.OnClickListener friendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The right big layout reacts only while unflipped, that is after animateToChoices.
			if (!flipped) {
				listener.showFriendSearch();
				toggleView();
			}
		}
	};
}
