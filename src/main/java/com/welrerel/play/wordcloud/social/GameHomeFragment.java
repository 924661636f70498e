/*
 * Shows one word-cloud game against an opponent: three round panels with both players' scores,
 * both totals, and a play or rematch button chosen from the game's status. setGame must supply the
 * game before onResume, which redraws everything through refreshUi. onGameUpdated swaps in a newer
 * copy of the same game and redraws. Clicks go out through the GameListener set with setListener,
 * so the host decides what playing, opening a round or rematching does.
 */
package com.welrerel.play.wordcloud.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GameHomeFragment extends BaseFragment {

    /**
     * Callbacks the host implements; every button on this screen ends in one of these.
     */
    public interface GameListener {
        public void onRematch(long opponentId, String opponentNick, int chosenDp);
        public void onRoundClicked(WordCloudGame game, int roundIndex);
        public void onPlayGame(WordCloudGame game);
    }
    Button playButton;
    Button rematchButton;
    GameListener listener;
    /**
     * Filled in onCreateView with exactly three panels, matched by position to game.slots[0..2].
     */
    FrameLayout[] roundLayouts;
    TextView opponentName;
    TextView myTotal;
    TextView opponentTotal;
    /**
     * getActiveColor and getFadedColor load these colors on first use, with 0 meaning not yet
     * loaded.
     */
    int activeColor;
    int fadedColor;

    private WordCloudGame game;

    /**
     * Slot results 0 and 3 send the click to onPlayGame, because those are the results updateRound
     * labels "Ready" for the player. Any other result opens the round by index through
     * onRoundClicked.
     */
    private View.OnClickListener createRoundListener(final int round, final int status) {
        if (status == 0 || status == 3)
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlayGame(game);
                }
            };
        else return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRoundClicked(game, round);
            }
        };
    }
    /**
     * Sets both score buttons of one round panel from its slot, and colors them by whether the
     * round has been reached.
     */
    private void updateRound(final FrameLayout layout, WordCloudGame.RoundSlot slot, int index) {
        Button myBt = (Button) layout.findViewById(R.id.bt_my_score);
        Button oppBt = (Button) layout.findViewById(R.id.bt_opponent_score);
        // rounds up to the current one are clickable
        boolean activeButtons = game.roundIndex >= index;
        // Results other than 0, 2, 3 and 4 leave the button texts as they were.
        switch (slot.result) {
            case 0:
                if (!activeButtons) {
                    myBt.setText("Waiting");
                } else {
                    myBt.setText("Ready");
                }
                oppBt.setText("Waiting");
                break;
            case 2:
                myBt.setText(String.valueOf(slot.score1));
                oppBt.setText("Waiting");
                break;
            case 3:
                myBt.setText("Ready");
                oppBt.setText("Hidden");
                break;
            case 4:
                myBt.setText(String.valueOf(slot.score1));
                oppBt.setText(String.valueOf(slot.score2));
                break;
            default:break;
        }
        // With game.roundIndex 1, rounds 0 and 1 get listeners and the active color, while round 2
        // is faded and gets no new listener.
        View.OnClickListener listener = createRoundListener(index, slot.result);
        if (activeButtons) {
            myBt.setOnClickListener(listener);
            oppBt.setOnClickListener(listener);
            myBt.setBackgroundColor(getActiveColor());
            oppBt.setBackgroundColor(getActiveColor());

        }  else {
            myBt.setBackgroundColor(getFadedColor());
            oppBt.setBackgroundColor(getFadedColor());

        }
    }

    /**
     * Labels the round circles 1, 2 and 3 from their array position, so index 0 shows "1".
     */
    private void numberRounds(FrameLayout[] layouts) {
        for (int i = 0; i < layouts.length; i++) {
            TextView roundNumber = (TextView)layouts[i].findViewById(R.id.tv_gameRoundCircle);
            roundNumber.setText(String.valueOf(i + 1));
        }
    }


    /**
     * Needs the views from onCreateView and a game from setGame; it is called from onResume and
     * onGameUpdated.
     */
    private void refreshUi() {
        numberRounds(roundLayouts);
        opponentName.setText(game.getOpponentNameOrDefault());
        updateRound(roundLayouts[0], game.slots[0], 0);
        updateRound(roundLayouts[1], game.slots[1], 1);
        updateRound(roundLayouts[2], game.slots[2], 2);
        myTotal.setText(String.valueOf(game.computeTotal(0)));
        // 0 is passed to computeTotal for the player's total and 3 for the opponent's total.
        opponentTotal.setText(String.valueOf(game.computeTotal(3)));
        // Status 3 shows the result text on a disabled play button and reveals Rematch. Status 2
        // shows a disabled waiting label. Any other status enables Play.
        if (game.status == 3) {
            playButton.setText(game.getResultText());
            playButton.setEnabled(false);
            rematchButton.setVisibility(View.VISIBLE);
            rematchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRematch(game.opponentId, game.opponentNick, game.opponentDp);
                    // Disables rematch so a second tap sends no further request until
                    // setRematchEnabled(true) is called.
                    setRematchEnabled(false);
                }
            });
        } else if (game.status == 2) {
                rematchButton.setVisibility(View.INVISIBLE);
                playButton.setEnabled(false);
                playButton.setText("Waiting for " + game.opponentNick);
        } else {
            rematchButton.setVisibility(View.INVISIBLE);
            playButton.setEnabled(true);
            playButton.setText("Play");
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlayGame(game);
                }
            });
        }
    }

    private int getActiveColor() {
        if (activeColor == 0)
            activeColor = getActivity().getResources().getColor(R.color.ORANGE_LIGHT);
        return activeColor;
    }

    private int getFadedColor() {
        if (fadedColor == 0)
            fadedColor = getActivity().getResources().getColor(R.color.ORANGE_FADED);
        return fadedColor;
    }

    @Override
    public void onGameUpdated(WordCloudGame game) {
        // Updates for other games are ignored; games are matched by gameId only.
        if (game.gameId == this.game.gameId) {
            this.game = game;
            // Recomputes the round index before redrawing, so updateRound compares against the
            // current round.
            game.updateRound();
            this.refreshUi();
        }
    }

    public void setListener(GameListener listener) {
        this.listener = listener;
    }

    /**
     * The disabled state also changes the label to "Please wait...".
     */
    protected void setRematchEnabled(boolean enabled) {
        rematchButton.setEnabled(enabled);
        rematchButton.setText(enabled? "Rematch" : "Please wait...");
    }

    /**
     * Must be called before the fragment resumes, since onResume redraws from this game.
     */
    protected void setGame(WordCloudGame game) {
        this.game = game;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game_home, container, false);
        roundLayouts = new FrameLayout[3];
        playButton = (Button) v.findViewById(R.id.bt_play);
        rematchButton = (Button) v.findViewById(R.id.bt_rematch);
        roundLayouts[0] = (FrameLayout) v.findViewById(R.id.ll_round1);
        roundLayouts[1] = (FrameLayout) v.findViewById(R.id.ll_round2);
        roundLayouts[2] = (FrameLayout) v.findViewById(R.id.ll_round3);
        myTotal = (TextView) v.findViewById(R.id.tv_myTotal);
        opponentTotal = (TextView) v.findViewById(R.id.tv_opponentTotal);
        opponentName = (TextView) v.findViewById(R.id.tv_opponent_name);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUi();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the game id under "gID", not the game itself.
        outState.putLong("gID", game.gameId);
    }
}
