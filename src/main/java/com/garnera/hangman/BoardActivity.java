/*
 * Runs one hangman puzzle: the "info" extra picks a theme, level and puzzle, loadPuzzle restores
 * its saved state and builds the hidden letter boxes and an on-screen keyboard in code, and
 * onLetterClick reveals letters or draws the next hangman part until finishPuzzle ends the round.
 * A once-a-second timer drives the clock, whose total sets the win score. Guesses live in two
 * lists that encodeProgress packs into a "correct|wrong" string, and the attempts counter lives in
 * the text of attemptsText. saveProgress writes both locally; saveGame also posts them to a server
 * when logged in. Finishing can unlock levels and Play Games achievements.
 */
package com.garnera.hangman;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.plus.Plus;
import com.garnera.ads.AdBanner;
import com.garnera.ads.AdListener2;
import com.garnera.ads.AdManager;
import com.garnera.common.Analytics;
import com.garnera.constants.GameConstants;
import com.garnera.data.FadeBlinker;
import com.garnera.data.GameResult;
import com.garnera.data.LevelResult;
import com.garnera.data.SlideOutAnimator;
import com.garnera.data.StatsCalculator;
import com.garnera.network.JsonSender;
import com.garnera.share.ShareDialog2;
import com.garnera.support.ApplicationStorage;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own Google API client callback, so the client built in unlockAchievement
 * reports connection and failure to onConnected and onConnectionFailed here.
 */
public class BoardActivity extends BaseGameActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private int themeIndex = 0;
	/**
	 * Runs 0 to 3 and selects levels[difficulty]; it also picks the level label and decides
	 * whether finishing checks for a next level or a completed theme.
	 */
	private int difficulty = 0;
	/**
	 * 1-based: the puzzle array is read at puzzleIndex - 1, and nextPuzzle wraps 61 back to 1.
	 */
	private int puzzleIndex = 0;
	/**
	 * totalSeconds is the elapsed time that is saved and scored; hours, minutes and seconds only
	 * hold its split for the clock text and are advanced tick by tick rather than recomputed.
	 */
	private int totalSeconds, hours, minutes, seconds;
	/**
	 * Cleared by onRestart, after which initViews no longer reloads the puzzle.
	 */
	private Boolean initialLoad = true;
	private String timerText = "0:0", levelLabel = "";
	/**
	 * Set once the round is over, from the saved finished flag or by finishPuzzle; while set, key
	 * presses are ignored and onResume leaves the clock stopped.
	 */
	private Boolean solved = false;
	/**
	 * A new timer is created for each unsolved load and cancelled by finishPuzzle or
	 * releaseResources.
	 */
	private Timer timer = null;
	private int score = 0;
	private LevelResult currentGame = null;
	private GameResult gameResult = null;
	/**
	 * Only held by the timer task while it posts a tick to the UI thread.
	 */
	public Object timerLock = new Object();
	/**
	 * Gates the clock: ticks keep arriving every second but only count while this is true; the
	 * pause tap, onPause and finishPuzzle clear it.
	 */
	private boolean timerRunning = false;

	private RelativeLayout rootLayout = null;// rlMAinContainer;
	private RelativeLayout thirdPartLayout = null;// rlGameThirdPart;
	private RelativeLayout bodyLayout = null;// rlBoardBodyContainer;
	private RelativeLayout headingLayout = null;// rlBoardHeading;
	private TextView timerView = null;// tvBoardTimer;
	private TextView scoreView = null;// tvBoardScore;
	private TextView themeView = null;// tvBoardTheme;
	private TextView levelView = null;// tvBoardLevel;
	private LinearLayout pauseLayout = null;// llPause;
	private ImageView pauseIcon = null;// ivPause;
	private LinearLayout hintLayout = null;// llHint;
	private TextView hintText = null;// tvHint;
	private LinearLayout adTabLayout = null;// llGameBoardAdTab;
	private AdBanner adBanner = null;// Ad banner object
	private boolean firstLayout = true;
	/**
	 * Height left over after the heading, body and bottom parts on the first layout, plus 10; a
	 * loaded banner taller than this hides the ad tab.
	 */
	private int adThreshold = 0;// Space left for the ad banner

	private SlideOutAnimator slideOut = null;// To Remove Timer Exceeded view
	private RelativeLayout slideParent = null;// To remove Timer Exceeded view
	private FadeBlinker fadeBlinker = null;// For Blinking animation of hint
											// text when no points left

	private final String keyboardRows[][] = { { "Q", "W", "E", "R", "T", "Y",
			"U", "I", "O", "P" }, { "A", "S", "D", "F", "G", "H", "J", "K", "L" },
			{ "Z", "X", "C", "V", "B", "N", "M" } };
	/**
	 * The answer split on single spaces, one entry per word.
	 */
	private String words[] = new String[] {};
	/**
	 * totalLetters counts the word's characters without spaces; guessedLetters counts boxes
	 * revealed so far, so a letter that appears twice adds 2. The round is won when the two are
	 * equal.
	 */
	private int totalLetters = 0, guessedLetters = 0;
	/**
	 * Letters in the order they were pressed, each recorded once per press; encodeProgress turns
	 * both lists into the saved string and loadPuzzle refills them from it.
	 */
	private ArrayList<String> correctGuesses = new ArrayList<String>();
	private ArrayList<String> wrongGuesses = new ArrayList<String>();

	private LinearLayout lettersContainer = null;// llGuessLettersContainer;
	private LinearLayout attemptsLayout = null;// ll_AttemtsLeft;
	private TextView attemptsText = null, attemptsLabel = null;// tvAttemtsLeft,
																// label_AttemtsLeft;

	private LinearLayout gameOverMenu = null;// llGameOverMenu;
	private LinearLayout shareContainer = null;// ll_BackNextShare_Container;
	private LinearLayout nextLayout = null;// ll_Next;
	private LinearLayout backLayout = null;// ll_Back;
	private LinearLayout shareLayout = null;// ll_Share;
	private ImageView backIcon = null;// iv_Back;
	private ImageView nextIcon = null;// iv_Next;
	private ImageView shareIcon = null;// iv_Share;
	private TextView backText = null;// tv_Back;
	private TextView nextText = null;// tv_Next;
	private TextView shareText = null;// tv_Share;

	private TextView wordText = null;// tv_word;
	private WebView meaningView = null;// wv_WordMeaning;

	private RelativeLayout hangmanContainer = null;// rl_HangmanImage;

	private LinearLayout keyboardLayout = null;// llQwertyKeyboard;

	// Hangman part

	int imageHeight = 0;
	/**
	 * These part views are reused for every puzzle. Android throws when a view that still has a
	 * parent is added again, so loadPuzzle empties hangmanContainer before redrawing and each part
	 * is added at most once per drawing.
	 */
	private ImageView headImage = null;
	private ImageView bar7 = null;
	private ImageView bar5 = null;
	private ImageView bar3 = null;
	private ImageView bar6 = null;
	private ImageView bar4 = null;
	private ImageView bar2 = null;
	private ImageView horizontalBar = null;
	private ImageView lockImage = null;

	private AdManager adManager = null;
	private GoogleApiClient googleClient = null;
	/**
	 * Resource string of the achievement that onConnected unlocks; each unlockAchievement call
	 * overwrites it.
	 */
	private String pendingAchievementId = null;

	/**
	 * Request code for the resolution started in onConnectionFailed; onActivityResult reconnects
	 * when a result with this code returns.
	 */
	private final int resolutionRequestCode = 111;
	private boolean resolvingError = false;

	/**
	 * Passed to the share dialog and fed activity results in onActivityResult when they come back
	 * RESULT_OK.
	 */
	private CallbackManager callbackManager = null;

	/**
	 * Scratch state for fetchMeaning's worker threads; reset at the start of each fetch and
	 * cleared again after each response.
	 */
	JSONObject meaningObject = null;
	JSONObject meaningEntry = null;
	JSONArray meaningArray = null;
	String errorCode = "", description = null;

	ArrayList<String> descriptions = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One instance serves both the share dialog and the results forwarded in onActivityResult.
		callbackManager = CallbackManager.Factory.create();
		setContentView(R.layout.activity_board);

		// The extra is "theme|puzzle|difficulty"; split takes a regex, so the pipe is escaped. For
		// example "2|5|1" gives themeIndex 2, puzzleIndex 5 and difficulty 1. Without the extra
		// all three keep their defaults.
		String info = getIntent().getStringExtra("info");

		if (info != null) {
			String puzzleInfo[] = info.split("\\|");
			themeIndex = Integer.parseInt(puzzleInfo[0]);
			puzzleIndex = Integer.parseInt(puzzleInfo[1]);
			difficulty = Integer.parseInt(puzzleInfo[2]);

		}

		rootLayout = (RelativeLayout) findViewById(R.id.rlMAinContainer);
		bodyLayout = (RelativeLayout) findViewById(R.id.rlBoardBodyContainer);
		thirdPartLayout = (RelativeLayout) findViewById(R.id.rlGameThirdPart);
		headingLayout = (RelativeLayout) findViewById(R.id.rlBoardHeading);
		timerView = (TextView) findViewById(R.id.tvBoardTimer);
		scoreView = (TextView) findViewById(R.id.tvBoardScore);
		themeView = (TextView) findViewById(R.id.tvBoardTheme);
		levelView = (TextView) findViewById(R.id.tvBoardLevel);
		pauseLayout = (LinearLayout) findViewById(R.id.llPause);
		// The activity's own onClick handles the pause and hint taps.
		pauseLayout.setOnClickListener(this);
		pauseIcon = (ImageView) findViewById(R.id.ivPause);

		hintLayout = (LinearLayout) findViewById(R.id.llHint);
		// Hint starts hidden; loadPuzzle shows it only for an unsolved puzzle.
		hintLayout.setVisibility(View.GONE);
		hintLayout.setOnClickListener(this);
		hintText = (TextView) findViewById(R.id.tvHint);
		hintText.setVisibility(View.GONE);

		adTabLayout = (LinearLayout) findViewById(R.id.llGameBoardAdTab);

		attemptsLayout = (LinearLayout) findViewById(R.id.ll_AttemtsLeft);
		attemptsLabel = (TextView) findViewById(R.id.label_AttemtsLeft);
		attemptsText = (TextView) findViewById(R.id.tvAttemtsLeft);
		gameOverMenu = (LinearLayout) findViewById(R.id.llGameOverMenu);
		shareContainer = (LinearLayout) findViewById(R.id.ll_BackNextShare_Container);

		backLayout = (LinearLayout) findViewById(R.id.ll_Back);
		nextLayout = (LinearLayout) findViewById(R.id.ll_Next);
		shareLayout = (LinearLayout) findViewById(R.id.ll_Share);

		backIcon = (ImageView) findViewById(R.id.iv_Back);
		nextIcon = (ImageView) findViewById(R.id.iv_Next);
		shareIcon = (ImageView) findViewById(R.id.iv_Share);

		backText = (TextView) findViewById(R.id.tv_Back);
		nextText = (TextView) findViewById(R.id.tv_Next);
		shareText = (TextView) findViewById(R.id.tv_Share);

		wordText = (TextView) findViewById(R.id.tv_word);
		// Text sizes come from scaleTextSize and are applied in pixels, so they follow that
		// scaling rather than the system font size.
		wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(16));

		wordText.setPadding(scaleWidth(15), 0, 0, scaleHeight(3));

		meaningView = (WebView) findViewById(R.id.wv_WordMeaning);

		meaningView.setBackgroundColor(Color.TRANSPARENT);
		meaningView.getSettings().setDefaultFontSize((int) scaleTextSize(10));

		hangmanContainer = (RelativeLayout) findViewById(R.id.rl_HangmanImage);

		// The hangman pieces are made once and kept for every puzzle; drawHangmanPart only sets
		// their layout and image and adds them.
		headImage = new ImageView(this);
		bar7 = new ImageView(this);
		bar5 = new ImageView(this);
		bar3 = new ImageView(this);
		bar6 = new ImageView(this);
		bar4 = new ImageView(this);
		bar2 = new ImageView(this);
		horizontalBar = new ImageView(this);
		lockImage = new ImageView(this);

		lettersContainer = (LinearLayout) findViewById(R.id.llGuessLettersContainer);
		keyboardLayout = (LinearLayout) findViewById(R.id.llQwertyKeyboard);

		// Listener for next button
		nextLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three buttons are disabled at once so a second tap cannot start another
				// action; loadPuzzle re-enables them at its end, and the share dialog's dismiss
				// listener does the same.
				nextLayout.setEnabled(false);
				backLayout.setEnabled(false);
				shareLayout.setEnabled(false);

				gameSettings.playSound(GameConstants.clickSound);
				nextPuzzle();
				trackEvent(
						Analytics.ScreenName.BOARD_SCREEN.name(),
						Analytics.ButtonName.NEXT.name());

			}
		});

		// Listener for back button
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same guard as the next button; the board then leaves through goBack and the
				// goBackScreen case of onScreenName.
				nextLayout.setEnabled(false);
				backLayout.setEnabled(false);
				shareLayout.setEnabled(false);

				gameSettings.playSound(GameConstants.clickSound);
				goBack();
				trackEvent(
						Analytics.ScreenName.BOARD_SCREEN.name(),
						Analytics.ButtonName.BACK.name());

			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {
			private ShareDialog2 shareDialog = null;

			@Override
			public void onClick(View v) {
				nextLayout.setEnabled(false);
				backLayout.setEnabled(false);
				shareLayout.setEnabled(false);

				gameSettings.playSound(GameConstants.clickSound);
				// Only one dialog at a time: the field stays set while it is open and its dismiss
				// listener clears it, so taps in between do nothing.
				if (shareDialog == null) {
					shareDialog = new ShareDialog2(null,
							BoardActivity.this, callbackManager,
							new ShareDialog2.DismissListener() {

								@Override
								public void onDismiss() {
									nextLayout.setEnabled(true);
									backLayout.setEnabled(true);
									shareLayout.setEnabled(true);

									shareDialog = null;
								}
							});
					shareDialog.show();
					trackEvent(
							Analytics.ScreenName.BOARD_SCREEN.name(),
							Analytics.ButtonName.SHARE.name());
				}

			}// end onClick
		});// end shareLayout.setOnClickListener

		adManager = AdManager.getInstance(this);

	}// end of onCreate

	@Override
	public void initViews() {
		// Only the first load builds the board; after onRestart the existing board is kept as it
		// is.
		if (initialLoad) {
			// Without a database no puzzle can be read, so the app goes back to the splash screen
			// instead.
			if (appStorage.getDatabase() == null) {
				goToSplash();
				return;
			}
			// Stats are created when missing because checkUnlockNext reads level scores from them.
			if (appStorage.getStats() == null)
				appStorage.setStats(new StatsCalculator(this));
			loadPuzzle(this, appStorage);

			maybeShowAds();
		}

		trackScreen(Analytics.ScreenName.BOARD_SCREEN.name());

	}

	/**
	 * Rebuilds the whole board for the puzzle at themeIndex, difficulty and puzzleIndex from its
	 * saved result, on the UI thread. It expects lettersContainer to be empty and keyboardLayout
	 * to hold no rows, since both get new children with fixed ids; nextPuzzle empties the letters,
	 * and finishPuzzle or a solved load removes the key rows.
	 */
	void loadPuzzle(final Context context, final ApplicationStorage storage) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// applyScaledLayout also goes through runOnUiThread, which runs at once when
				// already on the UI thread, so imageHeight is set before drawHangmanPart below
				// uses it.
				applyScaledLayout();

				currentGame = null;
				// puzzleIndex is 1-based, hence the - 1.
				currentGame = storage.getThemes().get(themeIndex).levels[difficulty].puzzles[puzzleIndex - 1];

				gameResult = null;

				// The saved result holds the word, elapsed seconds, score, attempts left, the
				// guess string and the finished flag.
				gameResult = storage.getDatabase().getGameResult(currentGame.gameId);

				// Example: "ICE CREAM" gives two words.
				words = gameResult.word.split(" ");

				totalLetters = 0;

				// For "ICE CREAM" the loop counts 3 + 5 = 8 letters; spaces are not counted.
				for (int i = 0; i < words.length; i++) {
					for (int j = 0; j < words[i].length(); j++) {
						totalLetters++;
					}
				}

				// The clock continues from the saved elapsed time.
				totalSeconds = gameResult.elapsed;

				hours = 0;
				minutes = 0;
				seconds = 0;

				// Update timer
				if (totalSeconds > 0) {
					// Example: 3725 seconds gives hours 1, secs 125, minutes 2 and seconds 5.
					hours = totalSeconds / 3600;

					int secs = totalSeconds - (hours * 3600);

					minutes = secs / 60;
					seconds = secs - (minutes * 60);

				}

				// Hours appear only when non-zero and each part is padded to two digits, so 3725
				// seconds reads "01:02:05" and 65 seconds reads "01:05".
				timerText = "" + (hours > 0 ? hours > 9 ? hours + ":"
						: ("0" + hours) + ":" : "")
						+ (minutes > 9 ? minutes : "0" + minutes) + ":"
						+ (seconds > 9 ? seconds : "0" + seconds);

				timerView.setText(timerText);

				// Update Score
				score = gameResult.score;

				// updateScoreText writes the English label; refreshHud rewrites it in the chosen
				// language on resume.
				updateScoreText();

				String themeTxt = storage.getThemes().get(themeIndex).themeName;
				// Theme names over 12 characters are cut to their first 12 and followed by "...",
				// so a 15-character name shows 12 characters plus the dots.
				themeTxt = themeTxt.length() > 12 ? themeTxt.substring(0, 12)
						+ "..." : themeTxt;

				themeView.setText(themeTxt);

				// difficulty 0 to 3 picks the level label; any other value keeps the previous
				// label.
				switch (difficulty) {
				case 0:
					levelLabel = getResources().getString(R.string.quick);
					break;
				case 1:
					levelLabel = getResources().getString(R.string.easy);
					break;
				case 2:
					levelLabel = getResources().getString(R.string.tough);
					break;
				case 3:
					levelLabel = getResources().getString(R.string.champ);
					break;

				}

				levelView.setText(levelLabel);

				// Create letters container
				DisplayMetrics displayMetrics = getResources()
						.getDisplayMetrics();
				int width = displayMetrics.widthPixels;

				// Row ids run 2001, 2002 and so on with no gaps, because the guess, reveal and
				// restore loops find each row by id from 2001 up to 2000 plus the row count.
				int line = 1;
				// letterWidth is a fifteenth of the screen width, matching the 15-slot row
				// capacity used below.
				int letterWidth = width / 15, nextLineId = 2002;

				LinearLayout letterContainer = new LinearLayout(context);
				letterContainer.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				letterContainer.setOrientation(LinearLayout.HORIZONTAL);
				letterContainer.setId(line + 2000);

				// Max letters container capacity
				int capacity = 15;

				// Count to keep track of number of letters covered
				int count = 0;

				// ************** Create Hidden Letter Boxes with words
				// mapping*************************

				// Number of letters and spaces separated word strings
				for (int i = 0; i < words.length; i++) {
					// Check if we are out of line space
					if (i > 0
							&& ((words[i].length() + count) > capacity)) {
						// Add letter container to lettersContainer (Actual view
						// container)
						lettersContainer.addView(letterContainer);
						// Reset lettercontainer with new line id
						letterContainer = new LinearLayout(context);
						// A new row starts before any word after the first that would push the row
						// past 15 slots. For "ICE CREAM SANDWICH", ICE and its spacer fill 4,
						// CREAM and its spacer reach 10, and SANDWICH would make 18, so it moves
						// to row 2. A single word longer than 15 still stays on one row.
						letterContainer
								.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
						// Ids continue from 2002 so the rows stay consecutive.
						letterContainer.setId(nextLineId++);
						count = 0;
					}

					for (int j = 0; j < words[i].length(); j++) {
						// Words of up to 7 characters get wider boxes
						if (words[i].length() <= 7) {
							/* Create text views with character mapping */
							TextView tv = new TextView(context);
							// Up to 7 letters, a box is 1.5 letter widths wide with size-30 text;
							// longer words use one letter width and size 24. The choice is made
							// per word, so two words on one row can differ.
							tv.setLayoutParams(new ViewGroup.LayoutParams(
									(letterWidth * 3) / 2,
									ViewGroup.LayoutParams.WRAP_CONTENT));
							tv.setPadding(0, scaleHeight(1), 0,
									scaleHeight(1));
							tv.setGravity(Gravity.CENTER);
							/* Character not changed yet. Place holder */
							tv.setText("_");
							tv.setTypeface(storage.getFonts() != null ? storage.getFonts().courierBoldFont : null);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									scaleTextSize(30));
							int textColor = Color.parseColor("#37474f");
							tv.setTextColor(textColor);

							// The tag carries the real character and is what guesses are matched
							// against; the text stays "_" until revealed.
							tv.setTag(new Character(words[i].charAt(j)));
							letterContainer.addView(tv);
							count++;
						} else {
							/* Create text views with character mapping */
							TextView tv = new TextView(context);
							tv.setLayoutParams(new ViewGroup.LayoutParams(letterWidth,
									ViewGroup.LayoutParams.WRAP_CONTENT));
							tv.setPadding(0, scaleHeight(1), 0,
									scaleHeight(1));
							tv.setGravity(Gravity.CENTER);
							/* Character not changed yet. Place holder */
							tv.setText("_");
							tv.setTypeface(storage.getFonts() != null ? storage.getFonts().courierBoldFont : null);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									scaleTextSize(24));
							int textColor = Color.parseColor("#37474f");
							tv.setTextColor(textColor);

							tv.setTag(new Character(words[i].charAt(j)));
							letterContainer.addView(tv);
							count++;
						}
					}

					// Check Add space(invisible) for next word
					if (words.length > 1 && count < 15) {
						// A blank spacer follows each word when there is more than one word and
						// the row has room, including the last word. Its '|' tag never equals a
						// key letter and its empty text is never "_", so guesses and revealWord
						// skip it.
						TextView tv = new TextView(context);
						tv.setLayoutParams(new ViewGroup.LayoutParams(letterWidth,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						tv.setTag(new Character('|'));
						letterContainer.addView(tv);
						count++;
					}

					// The final row is added only here, after the last word.
					if (i == words.length - 1) {
						// After adding last word, add letter container to
						// lettersContainer
						lettersContainer.addView(letterContainer);
					}

				}// end for loop words

				// nextPuzzle hides the container while it is rebuilt.
				lettersContainer.setVisibility(View.VISIBLE);

				// Adjust top margin of guessed letters
				int guessLetterTopMargin = 0;
				// Fewer rows get more top padding: 1 row 50, 2 rows 30, 3 rows 20 and more rows
				// 10, all scaled.
				switch (lettersContainer.getChildCount()) {
				case 1:
					guessLetterTopMargin = scaleHeight(50);
					break;
				case 2:
					guessLetterTopMargin = scaleHeight(30);
					break;
				case 3:
					guessLetterTopMargin = scaleHeight(20);
					break;
				default:
					guessLetterTopMargin = scaleHeight(10);
					break;
				}

				lettersContainer.setPadding(0, guessLetterTopMargin, 0, 0);

				// Create keys and add to container
				TextView letterView = null;
				LinearLayout keyboardRow = null;

				int keyWidth;
				// Keyboard row ids are 1001 to 1003; the restore loop finds the rows by these ids.
				int id = 1001;

				// Each key is a tenth of the screen width, from the ten-key top row, so all rows
				// use the same key size and the shorter rows are centred.
				keyWidth = width / keyboardRows[0].length;

				for (int i = 0; i < keyboardRows.length; i++) {
					keyboardRow = new LinearLayout(context);

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// A bottom gap under every row but the last.
					if (i < keyboardRows.length - 1)
						lp.setMargins(0, 0, 0, scaleHeight(5));
					keyboardRow.setLayoutParams(lp);
					keyboardRow.setGravity(Gravity.CENTER);
					keyboardRow.setId(id++);

					for (int j = 0; j < keyboardRows[i].length; j++) {

						letterView = new TextView(context);
						letterView.setLayoutParams(new LinearLayout.LayoutParams(
								keyWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
						letterView.setGravity(Gravity.CENTER);
						letterView.setText(keyboardRows[i][j]);
						letterView.setTypeface(storage.getFonts() != null ? storage.getFonts().courierBoldFont : null);
						letterView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								scaleTextSize(22));
						letterView.setTextColor(Color.parseColor("#4285F4"));

						letterView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								onLetterClick((TextView) v);

							}
						});// end letterView.setOnClickListener

						keyboardRow.addView(letterView);

					}// end keyboardRows[i][].length

					keyboardLayout.addView(keyboardRow);

				}// end keyboardRows.length

				// Draw hangman parts, beginning with the head
				hangmanContainer.removeAllViews();

				// Parts are drawn from 8 down to the saved attempts left, so 6 left draws the head
				// with its frame, bar 7 and bar 6, and 0 left draws everything including the lock
				// and the game-over image.
				for (int i = 8; i >= gameResult.attemptsLeft; i--) {
					drawHangmanPart(i);
				}

				// Lists and counters start empty and are refilled from the saved string.
				correctGuesses.clear();
				wrongGuesses.clear();

				guessedLetters = 0;

				// Restore saved correct and wrong guesses
				if (gameResult.matchedUnmatchedKeys != null
						&& gameResult.matchedUnmatchedKeys.length() > 0) {
					String currentGuessCorrect[] = new String[0];
					String currentGuessWrong[] = new String[0];

					// The saved string is "correct|wrong" with comma-separated letters: "A,E|X"
					// gives correct A and E and wrong X. With no wrong letters it is "A,E|", whose
					// trailing empty part split drops, so only one part remains.
					String guesses[] = gameResult.matchedUnmatchedKeys.split("\\|");

					currentGuessCorrect = guesses[0].split(",");

					if (guesses.length > 1)
						currentGuessWrong = guesses[1].split(",");

					for (String letter : currentGuessCorrect) {
						correctGuesses.add(letter);
					}

					for (String letter : currentGuessWrong) {
						wrongGuesses.add(letter);
					}

					// Check words for correct guesses
					for (int i = 2001; i < lettersContainer.getChildCount() + 2001; i++) {
						LinearLayout letterLine = (LinearLayout) lettersContainer
								.findViewById(i);
						for (int j = 0; j < letterLine.getChildCount(); j++) {
							final String hiddenLetter = letterLine.getChildAt(j)
									.getTag().toString();

							for (int k = 0; k < currentGuessCorrect.length; k++) {

								if (hiddenLetter
										.equalsIgnoreCase(currentGuessCorrect[k])) {
									((TextView) letterLine.getChildAt(j))
											.setText(hiddenLetter);
									guessedLetters++;
								}

							}

						}
					}

					// Disable keys already guessed
					for (int i = 1001; i < keyboardLayout.getChildCount() + 1001; i++) {
						LinearLayout keysContainer = (LinearLayout) keyboardLayout
								.findViewById(i);

						for (int j = 0; j < keysContainer.getChildCount(); j++) {
							final String keyLetter = ((TextView) keysContainer
									.getChildAt(j)).getText().toString();
							for (int k = 0; k < currentGuessCorrect.length; k++) {
								if (keyLetter
										.equalsIgnoreCase(currentGuessCorrect[k])) {
									((TextView) keysContainer.getChildAt(j))
											.setTextColor(Color
													.parseColor("#37474f"));
									((TextView) keysContainer.getChildAt(j))
											.setEnabled(false);
								}
							}

							for (int k = 0; k < currentGuessWrong.length; k++) {
								if (keyLetter
										.equalsIgnoreCase(currentGuessWrong[k])) {
									((TextView) keysContainer.getChildAt(j))
											.setTextColor(Color
													.parseColor("#c3c5c6"));
									((TextView) keysContainer.getChildAt(j))
											.setEnabled(false);
								}
							}

						}

					}
				}// end if check all guesses

				// The saved finished flag decides between a playable board and a final one.
				solved = gameResult.finished;

				if (!solved) {
					// Set attempts left
					attemptsLayout.setVisibility(View.VISIBLE);
					// From here the text of attemptsText is the live attempts counter:
					// onLetterClick decrements it and getAttemptsLeft parses it for saves.
					attemptsText.setText("" + gameResult.attemptsLeft);

					// Hide next/back buttons
					gameOverMenu.setVisibility(View.GONE);
					// Show keyboard
					keyboardLayout.setVisibility(View.VISIBLE);

					// Start timer
					timer = new Timer();
					// startTimer schedules ticks on the timer just created for this load.
					startTimer();

					// Show hint button and pause button
					hintLayout.setVisibility(View.VISIBLE);
					pauseLayout.setVisibility(View.VISIBLE);

					// Set after startTimer, but each tick's work is posted to the UI thread, which
					// is still busy with this run, so ticks only read the flag afterwards.
					timerRunning = true;

				} else {
					// A finished puzzle shows its final state: no clock, hint or pause, the word
					// revealed and the game-over menu.
					timerRunning = false;
					// The saves read the attempts view, so it holds this puzzle's count here too.
					attemptsText.setText("" + gameResult.attemptsLeft);
					// Hide hint button and pause button
					hintLayout.setVisibility(View.GONE);
					pauseLayout.setVisibility(View.GONE);

					// Reveal hidden word
					revealWord();
					// revealWord has just filled the boxes still "_"; the win image is drawn only
					// when every box had been guessed, so a lost round keeps its game-over
					// drawing.
					if (totalLetters == guessedLetters) {
						showWinImage();
					}

					// The key rows are removed, not only hidden, so the next load can add rows
					// with the same ids.
					keyboardLayout.removeAllViews();
					keyboardLayout.setVisibility(View.GONE);
					gameOverMenu.setVisibility(View.VISIBLE);

				}

				// Re-enables the buttons that the next, back and share taps disabled.
				nextLayout.setEnabled(true);
				backLayout.setEnabled(true);
				shareLayout.setEnabled(true);

				// fetchMeaning
				String thisWord = "";

				// Joins the words with single spaces, e.g. ICE and CREAM give "ICE CREAM".
				for (int i = 0; i < words.length; i++) {
					if (i == 0)
						thisWord = words[i];
					else
						thisWord = thisWord + " " + words[i];
				}

				// The previous word's meaning is cleared first, since showMeaning only fills the
				// views when a response arrives.
				wordText.setText("");
				meaningView.clearView();

				fetchMeaning(thisWord);

			}// end run
		});// end runOnUiThread(new Runnable(){
	}// end loadPuzzle

	/**
	 * Apply scaled layout dimensions
	 */
	void applyScaledLayout() {
		// Sizes the fixed views from the scale helpers on every load; called from loadPuzzle's
		// UI-thread run, so it executes there immediately.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Layout padding
				int leftRightPadding = scaleWidth(10);

				// Level Heading
				int levelHeight = scaleHeight(45);

				// The heading height is also the side of the square pause button and the height of
				// the hint button.
				headingLayout.getLayoutParams().height = levelHeight;
				headingLayout.setPadding(leftRightPadding, 0, leftRightPadding,
						0);

				levelView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleTextSize(16));
				levelView.setShadowLayer(0.04f, 2, 2, Color.rgb(0, 0, 0));
				themeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleTextSize(16));
				themeView.setShadowLayer(0.04f, 2, 2, Color.rgb(0, 0, 0));
				scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleTextSize(12));
				timerView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleTextSize(12));

				// Pause buttons and Hint button
				pauseLayout.getLayoutParams().width = levelHeight;
				pauseLayout.getLayoutParams().height = levelHeight;

				pauseIcon.getLayoutParams().width = scaleWidth(25);
				pauseIcon.getLayoutParams().height = scaleWidth(25);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						scaleWidth(49), levelHeight);
				params.setMargins(scaleWidth(2), 0, 0, 0);
				hintLayout.setLayoutParams(params);

				hintText.getLayoutParams().width = scaleWidth(49);
				hintText.getLayoutParams().height = scaleWidth(25);
				hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleTextSize(14));

				// Hangman image
				imageHeight = getResources().getDisplayMetrics().heightPixels / 4;

				// imageHeight is a quarter of the screen height, e.g. 480 on a 1920-pixel screen;
				// the bars span it and the horizontal bar and lock sit at its middle.
				hangmanContainer.getLayoutParams().height = imageHeight;

				// Left attempts layout

				attemptsLayout.setPadding(scaleWidth(5), 0, scaleWidth(5), 0);

				attemptsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleTextSize(12));
				attemptsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleTextSize(16));

				attemptsText.getLayoutParams().width = scaleWidth(10);
				attemptsText.setGravity(Gravity.CENTER);

				// next back container container

				int thirdPartHeight = scaleHeight(130);

				thirdPartLayout.getLayoutParams().height = thirdPartHeight;

				shareContainer.getLayoutParams().width = scaleHeight(80);

				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
						scaleWidth(18), scaleWidth(18));
				iconParams.setMargins(0, 0, scaleWidth(2), 0);

				backIcon.setLayoutParams(iconParams);
				nextIcon.setLayoutParams(iconParams);
				shareIcon.setLayoutParams(iconParams);

				backText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleTextSize(18));
				nextText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleTextSize(18));
				shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleTextSize(18));

				// Fonts may not be loaded; the views then keep the layout's typeface.
				if (appStorage.getFonts() != null) {
					themeView.setTypeface(appStorage.getFonts().displayFont);
					levelView.setTypeface(appStorage.getFonts().displayFont);
					timerView.setTypeface(appStorage.getFonts().courierBoldFont);
					scoreView.setTypeface(appStorage.getFonts().courierBoldFont);
					hintText.setTypeface(appStorage.getFonts().courierBoldFont);

					attemptsLabel.setTypeface(appStorage.getFonts().robotoBoldFont);
					attemptsText.setTypeface(appStorage.getFonts().robotoBoldFont);

				}

			}// end run
		});// end run on ui thread
	}// end applyScaledLayout

	/**
	 * Handles one key press: reveals every box whose character equals the key, or on a miss takes
	 * one attempt and draws the next part; the round ends on a full word or at zero attempts.
	 */
	void onLetterClick(TextView v) {

		if (!solved) {
			// Disabling the key first means each letter is handled once per round.
			v.setEnabled(false);

			Boolean isFound = false;
			int timesAdded = 0;

			String letterClicked = v.getText().toString();

			for (int i = 2001; i < lettersContainer.getChildCount() + 2001; i++) {

				LinearLayout letterLine = (LinearLayout) lettersContainer
						.findViewById(i);

				for (int j = 0; j < letterLine.getChildCount(); j++) {
					final char letter = letterLine.getChildAt(j).getTag()
							.toString().charAt(0);
					// The comparison is exact, so only boxes holding the key's uppercase letter
					// match; restored guesses in loadPuzzle compare ignoring case.
					if (letter == letterClicked.charAt(0)) {

						v.setTextColor(Color.parseColor("#37474F"));

						((TextView) letterLine.getChildAt(j))
								.setText(letterClicked);
						isFound = true;
						// Counted per box: guessing E in "LEVEL" reveals two boxes and adds 2.
						guessedLetters++;

						// The letter is recorded once per press even when several boxes match.
						if (timesAdded == 0) {
							correctGuesses.add(letterClicked);
							timesAdded++;
						}
					}

				}

			}

			if (isFound) {
				gameSettings.playSound(GameConstants.SOUND_CORRECT);
			}

			// Check if complete letters guessed
			if (totalLetters == guessedLetters) {
				// A correct press that fills the last box wins before any miss handling runs.
				finishPuzzle(true);

			} else {

				if (!isFound) {
					gameSettings.playSound(GameConstants.SOUND_WRONG);
					wrongGuesses.add(letterClicked);
					v.setTextColor(Color.parseColor("#C3C5C6"));

					// Attempts come from the counter's text, not a field; the first miss turns 8
					// into 7, and drawHangmanPart(7) adds bar 7 and changes the face.
					int attempts = Integer.parseInt(attemptsText.getText()
							.toString());

					attempts -= 1;

					attemptsText.setText("" + attempts);

					// Animate hangman layout
					drawHangmanPart(attempts);

					// Reaching 0 has just drawn the lock and game-over image; the round then ends
					// as lost.
					if (attempts == 0) {
						finishPuzzle(false);

					}
				}
			}

		}// end if
	}// end onLetterCLick

	/**
	 * Removes every child after the first two, which drawHangmanPart(8) adds as the head and the
	 * frame, then adds a centred win image half the screen wide and half imageHeight tall and
	 * switches the head to the winner face. It needs those two children present, which
	 * loadPuzzle's drawing from 8 provides.
	 */
	void showWinImage() {

		// Clear previous image
		hangmanContainer.removeViews(2, hangmanContainer.getChildCount() - 2);

		ImageView winImage = new ImageView(this);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int windowWidth = displayMetrics.widthPixels;

		RelativeLayout.LayoutParams winParams = new RelativeLayout.LayoutParams(
				windowWidth / 2, imageHeight / 2);

		winParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		winParams.addRule(RelativeLayout.CENTER_VERTICAL);

		winImage.setLayoutParams(winParams);

		winImage.setBackgroundResource(R.drawable.hangman_youwin);

		hangmanContainer.addView(winImage);

		headImage.setBackgroundResource(R.drawable.hangman_winner);

	}

	/**
	 * Draw hangman part according to the attempts left
	 */
	void drawHangmanPart(int attemptsLeft) {

		// All parts layout and margins

		int marginTop = 0;

		// Bars sit 30, 80 and 130 scaled units from the sides: counts 7, 5 and 3 are placed from
		// the left, and 6, 4 and 2 are mirrored from the right with ALIGN_PARENT_RIGHT.
		int outerBarMargin = scaleWidth(30);
		int middleBarMargin = scaleWidth(80);
		int innerBarMargin = scaleWidth(130);

		int barWidth = scaleWidth(10);
		int horizontalBarHeight = scaleWidth(8);

		// Each count adds the part for that many attempts left; counts outside 0 to 8 add nothing.
		// The face changes at 7, 6, 3, 1 and 0, while 5, 4 and 2 keep the previous face.
		switch (attemptsLeft) {

		case 8:// head

			// Case 8 adds the head first and the full-size frame second; showWinImage relies on
			// these being children 0 and 1.
			RelativeLayout.LayoutParams bodyPartParams = new RelativeLayout.LayoutParams(
					scaleWidth(60), scaleHeight(70));

			bodyPartParams.setMargins(scaleWidth(80), marginTop, 0, 0);
			bodyPartParams.addRule(RelativeLayout.CENTER_VERTICAL);

			headImage.setLayoutParams(bodyPartParams);

			headImage.setBackgroundResource(R.drawable.hangman_happy);

			hangmanContainer.addView(headImage);

			ImageView jailImage = new ImageView(this);

			RelativeLayout.LayoutParams jailParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			jailImage.setLayoutParams(jailParams);

			jailImage.setBackgroundResource(R.drawable.hangman_jailframe_01);

			hangmanContainer.addView(jailImage);

			break;
		case 7:

			bodyPartParams = new RelativeLayout.LayoutParams(barWidth, imageHeight);

			bodyPartParams.setMargins(outerBarMargin, marginTop, 0, 0);

			bar7.setLayoutParams(bodyPartParams);

			bar7.setBackgroundResource(R.drawable.hangman_bar);

			hangmanContainer.addView(bar7);

			headImage.setBackgroundResource(R.drawable.hangman_smile);

			break;
		case 6:

			bodyPartParams = new RelativeLayout.LayoutParams(barWidth, imageHeight);

			bodyPartParams.setMargins(0, marginTop, outerBarMargin, 0);

			bodyPartParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			bar6.setLayoutParams(bodyPartParams);

			bar6.setBackgroundResource(R.drawable.hangman_bar);

			hangmanContainer.addView(bar6);

			headImage.setBackgroundResource(R.drawable.hangman_confused);

			break;
		case 5:

			bodyPartParams = new RelativeLayout.LayoutParams(barWidth, imageHeight);

			bodyPartParams.setMargins(middleBarMargin, marginTop, 0, 0);

			bar5.setLayoutParams(bodyPartParams);

			bar5.setBackgroundResource(R.drawable.hangman_bar);

			hangmanContainer.addView(bar5);

			break;

		case 4:

			bodyPartParams = new RelativeLayout.LayoutParams(barWidth, imageHeight);

			bodyPartParams.setMargins(0, marginTop, middleBarMargin, 0);

			bodyPartParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			bar4.setLayoutParams(bodyPartParams);

			bar4.setBackgroundResource(R.drawable.hangman_bar);

			hangmanContainer.addView(bar4);

			break;

		case 3:

			bodyPartParams = new RelativeLayout.LayoutParams(barWidth, imageHeight);

			bodyPartParams.setMargins(innerBarMargin, marginTop, 0, 0);

			bar3.setLayoutParams(bodyPartParams);

			bar3.setBackgroundResource(R.drawable.hangman_bar);

			hangmanContainer.addView(bar3);

			headImage.setBackgroundResource(R.drawable.hangman_sad);

			break;

		case 2:

			bodyPartParams = new RelativeLayout.LayoutParams(barWidth, imageHeight);

			bodyPartParams.setMargins(0, marginTop, innerBarMargin, 0);

			bodyPartParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			bar2.setLayoutParams(bodyPartParams);

			bar2.setBackgroundResource(R.drawable.hangman_bar);

			hangmanContainer.addView(bar2);

			break;

		case 1:// horizontal line in front

			bodyPartParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, horizontalBarHeight);

			// The horizontal bar is placed at half the image height.
			bodyPartParams.setMargins(0, imageHeight / 2, 0, 0);

			horizontalBar.setLayoutParams(bodyPartParams);

			horizontalBar
					.setBackgroundResource(R.drawable.hangman_horizontal_bar);

			hangmanContainer.addView(horizontalBar);

			headImage.setBackgroundResource(R.drawable.hangman_very_sad);

			break;
		case 0:// Lock

			bodyPartParams = new RelativeLayout.LayoutParams(scaleWidth(20),
					scaleHeight(25));
			bodyPartParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The lock sits just above that middle line, 90 scaled units in from the right.
			bodyPartParams.setMargins(0, marginTop + imageHeight / 2
					- scaleHeight(2), scaleWidth(90), 0);

			lockImage.setLayoutParams(bodyPartParams);

			lockImage.setBackgroundResource(R.drawable.hangman_lock);

			hangmanContainer.addView(lockImage);

			ImageView gameOverImage = new ImageView(this);

			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			int windowWidth = displayMetrics.widthPixels;

			// The game-over image is centred, half the screen wide and half imageHeight tall, the
			// same size as the win image.
			RelativeLayout.LayoutParams gameOverParams = new RelativeLayout.LayoutParams(
					windowWidth / 2, imageHeight / 2);

			gameOverParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			gameOverParams.addRule(RelativeLayout.CENTER_VERTICAL);

			gameOverImage.setLayoutParams(gameOverParams);

			gameOverImage.setBackgroundResource(R.drawable.hangman_gameover);

			hangmanContainer.addView(gameOverImage);

			headImage.setBackgroundResource(R.drawable.hangman_jailed);
			break;
		}
	}

	/**
	 * Ends the round on the UI thread: stops the clock, removes the keyboard, scores a win or
	 * reveals the word on a loss, saves, updates achievements and level unlocks, and shows the
	 * game-over menu.
	 */
	void finishPuzzle(final boolean won) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				timerRunning = false;
				solved = true;

				if (solved) {
					// Cancelling ends the tick task; clearing the field leaves releaseResources
					// nothing to cancel.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					// Removing the key rows frees their ids for the next puzzle's keyboard.
					keyboardLayout.removeAllViews();
					keyboardLayout.setVisibility(View.GONE);

					// Hide hint, pause button and attempts layout
					hintLayout.setVisibility(View.GONE);
					pauseLayout.setVisibility(View.GONE);
					attemptsLayout.setVisibility(View.GONE);

					if (won) {// play sound

						showWinImage();

						gameSettings.playSound(GameConstants.SOUND_WIN);

						// The win score is 7000 minus 500 for every started 30 seconds after the
						// first 30, and never goes below 0. The do-while always runs once, so
						// reductIndex is 0 after the first pass. For example, 0 to 30 seconds give
						// 7000, 31 gives 6500, 95 gives 5500, and anything over 420 seconds gives
						// 0.
						int totalWinPoints = 7000, reductPoints = 500;

						int reductIndex = -1;
						int remainingSeconds = totalSeconds;

						// One reduction for every started 30 seconds after the first
						do {
							remainingSeconds -= 30;
							reductIndex++;
						} while (remainingSeconds > 0);

						score = totalWinPoints - reductIndex * reductPoints;

						if (score < 0)
							score = 0;

						updateScoreText();

						// Words found are counted across all rounds; achievements unlock exactly
						// on the 1st and the 100th win.
						int wordsFound = gameSettings.getAchievementWordsFoundCount() + 1;

						gameSettings.setAchievementWordsFoundCount(wordsFound);

						if (wordsFound == 1) {

							unlockAchievement(GameConstants.Achievement.FIRST_WORD_FOUND
									.name());
						} else if (wordsFound == 100) {
							unlockAchievement(GameConstants.Achievement.HUNDRED_WORDS_FOUND
									.name());
						}

						// Points are summed until the 100000-point achievement has been shown;
						// after that the flag stops both the sum and the check. For example, a
						// total of 96000 plus a 7000 win reaches 103000 and unlocks it.
						if (!gameSettings.isAchievementOneLacPointsEarnedShown()) {
							int totalPoints = gameSettings.getAchievementTotalPoints() + score;

							gameSettings.setAchievementTotalPoints(totalPoints);
							if (totalPoints >= 100000) {
								unlockAchievement(GameConstants.Achievement.ONE_LAC_POINTS_EARNED
										.name());
								gameSettings.setAchievementOneLacPointsEarnedShown(true);

							}
						}

					} else {
						gameSettings.playSound(GameConstants.SOUND_GAME_OVER);

						// reveal hidden word
						revealWord();
					}

					// Progress is saved locally first, as not timed, so the checks below count it.
					// With sync on it also goes to the server, and onSaveResult saves it again with
					// the server's outcome as the timed flag.
					saveProgress(false);
					// The game id read here is the same puzzle as currentGame, which saveProgress
					// has just stored back in the array.
					if (gameSettings.isLoggedIn())
						saveGame(encodeProgress(),
								appStorage.getThemes().get(themeIndex).levels[difficulty].puzzles[puzzleIndex - 1].gameId,
								totalSeconds, score, getAttemptsLeft());

					// Unlock next level if it is still locked
					if (difficulty < 3) {
						// For levels 0 to 2, the unlock check runs only while the next level is
						// still locked.
						if (appStorage.getThemes().get(themeIndex).levels[difficulty + 1].locked) {
							checkUnlockNext();
						}
					} else if (difficulty == 3) {

						// On the last level, all 60 puzzles solved counts one more completed
						// theme; achievements come on the 1st and the 5th.
						if (isLevelComplete()) {
							int themesCount = gameSettings.getAchievementThemesCompletedCount() + 1;
							gameSettings.setAchievementThemesCompletedCount(themesCount);
							if (themesCount == 1)
								unlockAchievement(GameConstants.Achievement.ONE_THEME_COMPLETED
										.name());
							else if (themesCount == 5)
								unlockAchievement(GameConstants.Achievement.FIVE_THEMES_COMPLETED
										.name());
						}
					}

					// Record the finished puzzle in the database
					appStorage.getDatabase().updateWordCountForGame(currentGame.gameId);

					gameOverMenu.setVisibility(View.VISIBLE);
				}

			}// end run
		});// end runOnUiThread

	}

	/*
	 * Unlock an achievement
	 */

	void unlockAchievement(String code) {

		// Maps the achievement name to its resource string; an unknown name leaves
		// pendingAchievementId as it was.
		if (code.equals(GameConstants.Achievement.FIRST_WORD_FOUND.name())) {
			pendingAchievementId = getResources().getString(
					R.string.achievement_1st_word_found);
		} else if (code.equals(GameConstants.Achievement.HUNDRED_WORDS_FOUND
				.name())) {
			pendingAchievementId = getResources().getString(
					R.string.achievement_100_words_found);
		} else if (code.equals(GameConstants.Achievement.ONE_THEME_COMPLETED
				.name())) {
			pendingAchievementId = getResources().getString(
					R.string.achievement_first_theme_completed);
		} else if (code.equals(GameConstants.Achievement.FIVE_THEMES_COMPLETED
				.name())) {
			pendingAchievementId = getResources().getString(
					R.string.achievement_five_themes_completed);
		} else if (code.equals(GameConstants.Achievement.ONE_LAC_POINTS_EARNED
				.name())) {
			pendingAchievementId = getResources().getString(
					R.string.achievement_100000_points);
		}

		if (googleClient != null)
			googleClient = null;

		// A new client is built on every call, with this activity as its callbacks; onConnected
		// then unlocks pendingAchievementId.
		googleClient = new GoogleApiClient.Builder(BoardActivity.this)
				.addConnectionCallbacks(BoardActivity.this)
				.addOnConnectionFailedListener(BoardActivity.this)
				.addApi(Plus.API,
						Plus.PlusOptions.builder().build())
				.addApi(Games.API)
				.addScope(Games.SCOPE_GAMES)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		// Cleared so the new client's first failure may start a resolution in onConnectionFailed.
		resolvingError = false;

		if (!googleClient.isConnecting())
			googleClient.connect();

	}

	/**
	 * Unlocks the next level when this level's score reaches 280000 or all 60 puzzles are solved,
	 * then tells the player. Only levels 0 to 2 have a next level; difficulty 3 matches no case.
	 */
	void checkUnlockNext() {
		if (appStorage.getStats().getLevelScore(themeIndex, difficulty) >= 10000 * 28
				|| isLevelComplete()) {// 280000
			switch (difficulty) {
			case 0:
				unlockLevel(1);
				showLevelUnlockedDialog(difficulty + 1);
				break;
			case 1:
				unlockLevel(2);
				showLevelUnlockedDialog(difficulty + 1);
				break;
			case 2:
				unlockLevel(3);
				showLevelUnlockedDialog(difficulty + 1);
				break;

			}
		}
	}

	/*
	 * Notify user that level is unlocked
	 */
	void showLevelUnlockedDialog(int unlockedDifficulty) {
		// Takes the newly unlocked level, 1 to 3; any other value leaves the name empty.
		String levelName = "";
		switch (unlockedDifficulty) {
		case 1:
			levelName = getResources().getString(R.string.easy);
			break;
		case 2:
			levelName = getResources().getString(R.string.tough);
			break;
		case 3:
			levelName = getResources().getString(R.string.champ);
			break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Congrats! level " + levelName + " is unlocked now.")
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Not cancelable, so only OK closes it.
		builder.setCancelable(false);

		builder.show();

	}

	/**
	 * Each level has exactly 60 puzzles, the same count nextPuzzle wraps at; complete means all 60
	 * are marked solved in the cached array, which saveProgress keeps in step with the database.
	 */
	boolean isLevelComplete() {
		int solvedCount = 0;

		for (int i = 0; i < 60; i++) {
			if (appStorage.getThemes().get(themeIndex).levels[difficulty].puzzles[i].solved)
				solvedCount++;
		}

		return (solvedCount == 60);
	}

	/**
	 * Unlocks the level in memory and in the database only while it is still locked, so a repeated
	 * call changes nothing.
	 */
	void unlockLevel(int index) {
		if (appStorage.getThemes().get(themeIndex).levels[index].locked) {
			appStorage.getThemes().get(themeIndex).levels[index].locked = false;
			// For every call from checkUnlockNext, difficulty + 1 equals index.
			appStorage.getDatabase().updateLevelLock(
					appStorage.getThemes().get(themeIndex).themeId, difficulty + 1, 0);

		}

	}

	/**
	 * Shows every box still holding "_" in the reveal colour; boxes already guessed keep their
	 * colour, and spacers, whose text is empty, stay blank.
	 */
	void revealWord() {

		for (int i = 2001; i < lettersContainer.getChildCount() + 2001; i++) {
			LinearLayout letterLine = (LinearLayout) lettersContainer
					.findViewById(i);
			for (int j = 0; j < letterLine.getChildCount(); j++) {
				final String hiddenLetter = letterLine.getChildAt(j).getTag()
						.toString();
				String placeHolder = ((TextView) letterLine.getChildAt(j))
						.getText().toString();
				if (placeHolder.equals("_")) {

					((TextView) letterLine.getChildAt(j)).setText(hiddenLetter);
					((TextView) letterLine.getChildAt(j)).setTextColor(
							Color.parseColor("#f13960"));

				}

			}
		}

	}

	/**
	 * Moves to the next puzzle in the level and rebuilds the board. It is reached only from the
	 * game-over menu, which is shown only after the key rows were removed, so loadPuzzle can add
	 * them again.
	 */
	void nextPuzzle() {

		lettersContainer.removeAllViews();
		lettersContainer.setVisibility(View.GONE);

		puzzleIndex++;
		// Example: puzzle 60 becomes 61 and then wraps to 1.
		if (puzzleIndex == 61) {
			puzzleIndex = 1;

		}

		loadPuzzle(this, appStorage);
	}

	/*
	 * Everything ads related start from here
	 */

	/*
	 * Method to show ads
	 */
	private void maybeShowAds() {
		// Ads show unless disabled globally; a positive expiry time suppresses them until it has
		// passed, while zero or below always shows them. For example, an expiry an hour ahead
		// leaves a positive difference and no ads.
		if (!GameConstants.adsDisabled) {
			if (gameSettings.getAdExpireTime() > 0) {
				if ((gameSettings.getAdExpireTime() - System.currentTimeMillis()) <= 0) {
					showAds();
				}
			} else {
				showAds();
			}
		}
	}

	/*
	 * This methods populates the ad content to the view
	 */
	private void showAds() {

		// Initializing new ad banner.
		adBanner = new AdBanner(this, new AdListener2() {

			// When the banner arrives, the tab is hidden if the space measured on the first layout
			// is smaller than the banner; before that layout adThreshold is still 0.
			@Override
			public void onAdLoaded() {
				/*
				 * Hide the ad tab when there is not enough space for the
				 * banner
				 */
				if (adThreshold < adBanner.getAdHeight()) {
					adTabLayout.setVisibility(View.GONE);
				}
			}
		});

		/*
		 * Attaches banner instance to layout.
		 */
		adBanner.loadInto(adTabLayout);

		// Calculates available layout space.
		setupAdLayoutListener();
	}

	/*
	 * Listens global layout change to calculate ad banner space
	 */
	private void setupAdLayoutListener() {

		// Measures the leftover height once, on the first global layout; the listener stays
		// registered afterwards but does nothing.
		try {
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(

			new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {

					if (firstLayout) {

						// Example: a 1920-pixel screen with heading 120, body 1500 and bottom part
						// 260 leaves 1920 - 1880 + 10 = 50.
						adThreshold = (GameConstants.screenHeight
								- (headingLayout.getHeight()
										+ bodyLayout.getHeight() + thirdPartLayout
											.getHeight()) + 10);
						firstLayout = false;
					}
				}

			});
		} catch (Exception ex) {

		}

	}

	/**
	 * Timer related methods
	 */
	private void startTimer() {

		// Ticks come every second from the start but only advance the clock while timerRunning is
		// set. Pausing just stops counting; the timer keeps ticking until finishPuzzle or
		// releaseResources cancels it.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				synchronized (timerLock) {

					// The Thread object is only used as a Runnable here and is never started; the
					// work runs on the UI thread, where the time fields and views are touched.
					runOnUiThread(new Thread() {
						@Override
						public void run() {
							try {

								if (timerRunning) {
									// totalSeconds is what gets saved and scored; the split fields
									// roll over at 60, so 59 seconds plus one tick shows the next
									// minute with 00 seconds.
									totalSeconds += 1;

									seconds++;

									if (seconds == 60) {
										minutes += 1;

										seconds = 0;
									}

									if (minutes == 60) {
										hours += 1;
										minutes = 0;
									}

									// Same format as loadPuzzle: hours only when non-zero, each
									// part two digits.
									timerText = "" + (hours > 0 ? hours > 9 ? hours + ":"
											: ("0" + hours) + ":" : "")
											+ (minutes > 9 ? minutes : "0"
													+ minutes) + ":"
											+ (seconds > 9 ? seconds : "0"
													+ seconds);

									timerView.setText(timerText);

									// Each counted second also advances the hint blinker.
									startHintBlink();

								}
							} catch (Exception ex) {

							}
						}

					});
				}
			}

		}, 0, 1000);

	}

	/*
	 * At time interval blink hint and at time finish remove it from view
	 */
	private void startHintBlink() {
		// The blinker is made on first use and ticked once per counted second. Its blink callback
		// starts the slide-out only when the score is 0 and a slide view exists, the first step of
		// the chain that beginSlideOut and removeSlideView finish.
		if (fadeBlinker == null) {
			fadeBlinker = new FadeBlinker(this, hintText,
					new FadeBlinker.BlinkListener() {

						@Override
						public void onBlink() {

							if (score == 0 && slideParent != null) {

								slideOut = new SlideOutAnimator(slideParent,
										scaleHeight(60));

								slideOut.setDoneListener(new SlideOutAnimator.SlideFinishedListener() {

									@Override
									public void onDone() {
										beginSlideOut();
									}
								});

								// This starts the slide-out animation.
								slideOut.startSlide();
							}
						}
					});
			fadeBlinker.tick();
		} else {
			fadeBlinker.tick();
		}

	}

	/*
	 * Slides the time up view out, then removes it
	 */
	private void beginSlideOut() {
		// Runs the exit phase of the same animator, and when that finishes removes the view.
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					slideOut.beginExit();
					slideOut.setDoneListener(new SlideOutAnimator.SlideFinishedListener() {

						@Override
						public void onDone() {
							removeSlideView();
						}
					});
					slideOut.startSlide();
				} catch (Exception ex) {
				}
			}
		});
	}

	/*
	 * Remove Time up layout from parent view
	 */
	private void removeSlideView() {
		// Detaching the view and clearing both fields makes the null check in the blink callback
		// stop further slides.
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					rootLayout.removeView(slideParent);
					slideParent = null;
					slideOut = null;
				} catch (Exception ex) {

				}
			}
		});
	}

	/**
	 * activity life cycle methods
	 */

	@Override
	public void onPause() {
		super.onPause();

		// Stops the clock while the board is hidden; progress is saved keeping its timed flag, so
		// a save the server confirmed stays timed.
		timerRunning = false;

		// save game progress
		saveProgress(currentGame != null && currentGame.timed);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// A solved board keeps its clock stopped.
		if (!solved)
			timerRunning = true;

		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The locale is set to Italian, French or English from the saved setting, with English for
		// anything else, before refreshHud writes the localized score label.
		if (gameSettings.getLocaleLanguage().equalsIgnoreCase("it")) {
			conf.locale = new Locale("it");
		} else if (gameSettings.getLocaleLanguage().equalsIgnoreCase("fr")) {
			conf.locale = new Locale("fr");

		} else {
			conf.locale = new Locale("en");

		}

		res.updateConfiguration(conf, dm);
		refreshHud();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After returning from another screen the board is not rebuilt; only the header texts are
		// refreshed.
		initialLoad = false;
		refreshHud();
	}

	@Override
	public void releaseResources() {
		// A board left unsolved still has its clock's timer; it ends with the board.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		boolean isExistPuzzle = false;

		// 10004 is the pause screen's request code; when it reports isExistPuzzle the board leaves
		// through goBack.
		if (requestCode == 10004) {
			if (resultCode == RESULT_OK && data != null)
				isExistPuzzle = data
						.getBooleanExtra("isExistPuzzle", false);
			if (isExistPuzzle)
				goBack();
		}

		if (resultCode == RESULT_OK) {
			// Only successful results are passed on to the share callbacks.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		// Returning from a Play services resolution reconnects if the client is not yet connected.
		if (requestCode == resolutionRequestCode) {
			if (!googleClient.isConnected()) {
				googleClient.connect();
			}
		}
	}

	/**
	 * Writes the score with the label for the chosen language, falling back to English, and
	 * restores the level label.
	 */
	private void refreshHud() {
		if (gameSettings.getLocaleLanguage().equalsIgnoreCase("it")) {
			scoreView.setText("Punto: " + score);
		} else if (gameSettings.getLocaleLanguage().equalsIgnoreCase("fr")) {
			scoreView.setText("But: " + score);
		} else
			scoreView.setText("Score: " + score);

		levelView.setText(levelLabel);
	}

	private void updateScoreText() {
		// Posts the update so the score can be refreshed from any thread; it always uses the
		// English label.
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				scoreView.setText("Score: " + score);
			}
		});
	}

	private void fetchMeaning(final String word) {
		// Builds and sends the dictionary request off the UI thread; the response is parsed on
		// another new thread and handed to showMeaning, which moves to the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				meaningObject = null;
				meaningEntry = null;
				meaningArray = null;
				errorCode = "";
				description = null;
				descriptions = new ArrayList<String>();
				try {
					JSONObject jsonBody = new JSONObject();

					// The body asks for mobile output with meanings, names the dictionary and
					// gives the word with its spaces.
					jsonBody.put("mobile", "y");
					jsonBody.put("meaning", "y");
					jsonBody.put("dic", "twl");
					jsonBody.put("word", word);

					JsonSender
							.create()
							.postJson(
									"http://www.wordgallows.example/engine/dictionary_search.php?",
									BoardActivity.this,
									jsonBody,
									new JsonSender.ResponseCallback() {

										@Override
										public void onResult(boolean ok,
												final JSONObject response) {

											new Thread(new Runnable() {

												@Override
												public void run() {
													try {
														if (null != response) {
															errorCode = response
																	.optString("err");
															// code = 0 = no
															// error

															if (errorCode
																	.equalsIgnoreCase("0")) {

																if (null != response
																		.optJSONObject("meaning")) {

																	meaningObject = response
																			.optJSONObject("meaning");
																	// Meanings are keyed by the word itself; each
																	// entry's non-empty description is collected, so two
																	// entries, one with an empty description, yield one
																	// line.
																	meaningArray = meaningObject
																			.optJSONArray(word);

																	if (null != meaningArray
																			&& meaningArray
																					.length() >= 1) {

																		for (int i = 0; i < meaningArray
																				.length(); i++) {
																			meaningEntry = meaningArray
																					.optJSONObject(i);
																			description = meaningEntry
																					.optString("description");

																			if (description
																					.length() > 0) {
																				descriptions
																						.add(description);
																			}
																		}
																	}

																}
															} else {
																errorCode
																		.equalsIgnoreCase("1");
															}
															// Called for every non-null response, even an error
															// one, so a word without meanings hides the meaning
															// views.
															showMeaning(word,
																	descriptions);
														}
													} catch (Exception ex1) {

													} finally {
														// The shared scratch fields are cleared after each
														// response.
														meaningObject = null;
														meaningEntry = null;
														meaningArray = null;
														errorCode = null;
														description = null;
													}
												}
											}).start();
										}

									});// end postJson
				} catch (Exception ex1) {

				}
			}

		}).start();

	}// end fetchMeaning

	void showMeaning(final String word, final ArrayList<String> meanings) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Each meaning is HTML-escaped with htmlEncode and put in its own list, so it
				// shows as plain text; with none, the views become invisible but keep their space.
				if (meanings.size() > 0) {
					wordText.setVisibility(View.VISIBLE);
					meaningView.setVisibility(View.VISIBLE);
					wordText.setText(word);

					String html = "<html>" + "<body>"
							+ "<font color=\"#515151\">";

					for (int i = 0; i < meanings.size(); i++) {
						html += "<ul>" + "<li>"
								+ TextUtils.htmlEncode(meanings.get(i)) + "</li>"
								+ "</ul>";
					}
					html += "</font>" + "</body>" + "</html>";

					meaningView.loadDataWithBaseURL(null, html, "text/html",
							"UTF-8", null);
				} else {
					wordText.setVisibility(View.INVISIBLE);
					meaningView.setVisibility(View.INVISIBLE);
				}

			}
		});

	}

	/**
	 * Posts this puzzle's progress to the server and reports the outcome to onSaveResult, showing
	 * a loading dialog until the reply or until building the body fails. All game values are sent
	 * as strings, and the address includes the chosen language.
	 */
	private void saveGame(final String matchedUnmatchedKeys,
			int gameId, int time, int score, int attemptsLeft) {
		showLoadingDialog();

		JSONArray games = new JSONArray();

		try {
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("action", "updategames");
			jsonBody.put("fb_sig_user", gameSettings.getUserId());
			jsonBody.put("sync", "0");

			JSONObject singleGame = new JSONObject();
			singleGame.put("matched_unmatched_keys", matchedUnmatchedKeys);
			singleGame.put("gid", "" + gameId);
			singleGame.put("elapsed", "" + time);
			singleGame.put("score", "" + score);
			singleGame.put("attempts_left", "" + attemptsLeft);

			games.put(singleGame);

			jsonBody.put("games", games);

			String cloudApi = "http://www.wordgallows.example/engine/"
					+ gameSettings.getLocaleLanguage() + "/index.php";

			JsonSender
					.create()
					.postJson(cloudApi, BoardActivity.this, jsonBody,
							new JsonSender.ResponseCallback() {

								@Override
								public void onResult(boolean ok,
										final JSONObject response) {
									try {
										// Only a check value of Success, in any case, counts as
										// saved; a null or other reply is reported as false.
										if (null != response
												&& response.optString("check")
														.equalsIgnoreCase("Success")) {
											BoardActivity.this
													.onSaveResult(true);
										} else {
											BoardActivity.this
													.onSaveResult(false);
										}
									} catch (Exception ex1) {

									} finally {
										// The dialog is hidden whatever the reply.
										hideLoadingDialog();
									}

								}

							});// end postJson

		} catch (JSONException ex) {
			hideLoadingDialog();
		}
	}// end saveGame

	/**
	 * Records the server's outcome as the puzzle's timed flag and saves again locally with it.
	 */
	private void onSaveResult(final boolean result) {
		appStorage.getThemes().get(themeIndex).levels[difficulty].puzzles[puzzleIndex - 1].timed = result;
		saveProgress(result);
	}

	/**
	 * Writes the clock, guess string, score, solved flag, timed flag and attempts to the database,
	 * then mirrors them into currentGame and stores it back in the cached array. Any exception is
	 * absorbed; with no puzzle loaded currentGame is null and nothing is written.
	 */
	private void saveProgress(boolean isTimed) {
		try {

			appStorage.getDatabase().updateCompletedDetails(currentGame.gameId, totalSeconds,
					encodeProgress(), score, solved ? 1 : 0, isTimed ? 1 : 0,
					getAttemptsLeft());

			// The cached entry mirrors the database row.
			currentGame.timed = isTimed;
			currentGame.solved = solved;
			currentGame.score = score;
			currentGame.elapsed = totalSeconds;
			currentGame.attemptsLeft = getAttemptsLeft();
			currentGame.keys = encodeProgress();
			appStorage.getThemes().get(themeIndex).levels[difficulty].puzzles[puzzleIndex - 1] = currentGame;

		} catch (Exception ex) {

		}
	}// end saveProgress

	/**
	 * Packs the guesses as "correct|wrong": the list text "[A, E]" loses its brackets and spaces
	 * to become "A,E", so correct A and E with wrong X give "A,E|X", and no guesses give "".
	 * loadPuzzle splits the same format back.
	 */
	String encodeProgress() {
		String matchedUnmatched = "", matched = "", unmatched = "";

		matched = correctGuesses.toString();
		matched = matched.substring(1, matched.length() - 1).replace(" ", "");

		unmatched = wrongGuesses.toString();
		unmatched = unmatched.substring(1, unmatched.length() - 1).replace(" ",
				"");

		if (matched.length() > 0 || unmatched.length() > 0)
			matchedUnmatched = matched + "|" + unmatched;

		return matchedUnmatched;
	}

	/**
	 * Parses the counter's text, which loadPuzzle always sets, so it holds a number for any loaded
	 * puzzle.
	 */
	int getAttemptsLeft() {
		return Integer.parseInt(attemptsText.getText().toString());
	}
	
	@Override
	public void onKeyHandled(int keyCode, KeyEvent event) {
		// Back leaves through the same interstitial path as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			goBack();
	}

	/**
	 * Marks that the screen is being left and asks for an interstitial tagged goBackScreen; the
	 * board closes in onScreenName when that tag comes back.
	 */
	private void goBack() {
		GameConstants.LEAVING_SCREEN = true;

		if (adManager != null) {
			adManager = AdManager.getInstance(this);
		}

		if (adManager != null) {
			adManager.showInterstitial("goBackScreen");
		}
	}

	@Override
	public void onScreenName(String scrName) {

		super.onScreenName(scrName);

		// Each tag matches one showInterstitial call: goBackScreen from goBack, goHintScreen from
		// a hint tap and goPauseScreen from goToPause.
		switch (scrName) {
		case "goBackScreen":

			// An unsolved round is saved as not timed before closing; a solved one was saved when
			// it ended.
			if (!solved) {
				// Save current state
				saveProgress(false);
			}
			this.finish();
			overridePendingTransition(R.anim.slideinfromleft,
					R.anim.slideouttoright);
			break;

		case "goHintScreen":
			GameConstants.HELP_ACTIVITY = HelpActivity.class;
			// The hint screen gets the theme name and uses request code 10006; the board picture
			// was captured before the ad.
			intent = new Intent(this, GameConstants.HELP_ACTIVITY);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			intent.putExtra("tinfo",
					appStorage.getThemes().get(themeIndex).themeName);

			startActivityForResult(intent, 10006);
			overridePendingTransition(R.anim.slideinfromright,
					R.anim.slideouttoleft);
			break;

		case "goPauseScreen":
			GameConstants.RESUME_ACTIVITY = ResumeActivity.class;

			// The pause screen's result comes back under 10004 in onActivityResult.
			intent = new Intent(this, GameConstants.RESUME_ACTIVITY);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 10004);

			overridePendingTransition(R.anim.slideinfromright,
					R.anim.slideouttoleft);

			break;

		}
	}

	@Override
	public void onClick(View v) {
		int elementId = v.getId();
		// Pause and hint taps are ignored while clicks are disabled globally.
		if (GameConstants.CLICKS_ENABLED) {

			switch (elementId) {

			case R.id.llPause:

				// The clock stops before the pause screen opens; onResume starts it again for an
				// unsolved board.
				timerRunning = false;

				gameSettings.playSound(GameConstants.SOUND_PAUSE);
				goToPause();

				trackEvent(
						Analytics.ScreenName.BOARD_SCREEN.name(),
						Analytics.ButtonName.PAUSE_SECTION.name());
				break;

			case R.id.llHint:
				// The hint screen shows and shares this picture of the board.
				GameConstants.boardBitmap = android.graphics.Bitmap.createBitmap(bodyLayout.getWidth(),
						bodyLayout.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
				bodyLayout.draw(new android.graphics.Canvas(GameConstants.boardBitmap));
				adManager = AdManager.getInstance(this);
				adManager.showInterstitial("goHintScreen");
				break;

			}// end switch
		}// end if CLICKS_ENABLED
	}// end onclick

	/**
	 * Same pattern as goBack, with the goPauseScreen tag.
	 */
	private void goToPause() {
		GameConstants.LEAVING_SCREEN = true;

		if (adManager != null) {
			adManager = AdManager.getInstance(this);
		}

		if (adManager != null) {
			adManager.showInterstitial("goPauseScreen");
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Unlocks the pending achievement at once; on success it opens the achievements screen
		// with request code 1.
		Games.Achievements.unlockImmediate(googleClient,
				pendingAchievementId).setResultCallback(
				new ResultCallback<Achievements.UpdateAchievementResult>() {
					@Override
					public void onResult(final Achievements.UpdateAchievementResult result) {
						if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							// Achievement successfully unlocked
							startActivityForResult(
									Games.Achievements
											.getAchievementsIntent(googleClient),
									1);
						}
					}
				});

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// While a resolution or the one retry of an unresolvable failure is in progress, further
		// failures are ignored, so only one resolution activity is started and connect cannot loop.
		if (!resolvingError) {
			if (result != null && result.hasResolution()) {
				try {
					result.startResolutionForResult(this, resolutionRequestCode);
					resolvingError = true;
				} catch (IntentSender.SendIntentException e) {
					// There was an error with the resolution intent. Try
					// again.
					resolvingError = false;
					googleClient.connect();
				}
			} else {
				// not resolvable: retried once
				resolvingError = true;
				googleClient.connect();
			}
		}
	}

	/**
	 * Nothing is done on suspension; the next unlockAchievement builds a new client anyway.
	 */
	@Override
	public void onConnectionSuspended(int cause) {

	}

}
