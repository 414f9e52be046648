/*
 * Shows one theme's level-select screen: four difficulty icons with lock or star state, progress
 * bars under each icon, 60 puzzle rows with score and play cells, and a star footer with a share
 * option. onCreate reads "themeIndex|difficulty" from the intent and finds the views. initViews
 * builds the layout once and may load a banner. Taps on the icons switch difficulty and rewrite
 * the existing rows in place. Play and back taps store their intent and call showInterstitial with
 * a key that onScreenName later handles; the board result under request code 10003 triggers a full
 * refresh of scores, bars, icons and stars.
 */
package com.garnera.hangman;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.garnera.ads.AdBanner;
import com.garnera.ads.AdListener2;
import com.garnera.ads.AdManager;
import com.garnera.common.Analytics.ButtonName;
import com.garnera.common.Analytics.ScreenName;
import com.garnera.constants.GameConstants;
import com.garnera.data.FacebookManager;
import com.garnera.data.LevelResult;
import com.garnera.data.StatsCalculator;
import com.garnera.data.ThemeEntry;

import java.util.Vector;

public class LevelActivity extends BaseGameActivity implements FacebookManager.LoginListener {

	private RelativeLayout headingLayout = null;
	private RelativeLayout detailsLayout = null;

	private ImageView backIcon = null;
	private ImageView quickIcon = null;
	private ImageView easyIcon = null;
	private ImageView toughIcon = null;
	private ImageView champIcon = null;
	private ImageView selectArrow = null;
	private ImageView starIcon = null;
	private TextView levelTitle = null;
	private TextView detailsText = null;
	private TextView shareText = null;
	private TextView scoreText = null;

	private LinearLayout levelTagLayout = null;
	private LinearLayout puzzleContainer = null;
	private LinearLayout detailsContainer = null;
	private LinearLayout level1Container = null;
	private LinearLayout level2Container = null;
	private LinearLayout level3Container = null;
	private LinearLayout level4Container = null;

	private LinearLayout backLayout = null;

	private LinearLayout level1Puzzle = null;
	private LinearLayout level2Puzzle = null;
	private LinearLayout level3Puzzle = null;
	private LinearLayout level4Puzzle = null;
	private LinearLayout footerTab = null;

	/**
	 * Index into appStorage.getThemes(), taken from the intent and fixed for the life of the
	 * activity.
	 */
	private int themeIndex = 0;
	/**
	 * Selected difficulty, 0 to 3 (quick, easy, tough, champ). It is the same index used for
	 * levels[], levelIcons, cellRows and columnOffsets.
	 */
	private int difficulty = 0;
	/**
	 * Filled in onCreate in difficulty order, so levelIcons.get(i) is the icon for levels[i].
	 */
	private Vector<ImageView> levelIcons = new Vector<ImageView>();
	/**
	 * One-based counter that layoutScreen advances while it builds rows. It ends at 61 once all 60
	 * rows exist.
	 */
	private int puzzleNumber = 1;
	/**
	 * Score cell of row i, which shows puzzles[i]. refreshPuzzleTexts rewrites these in place
	 * instead of rebuilding rows.
	 */
	private TextView[] puzzleScoreViews = new TextView[60];

	/**
	 * Created in layoutScreen and reused by every icon tap, which only changes its left margin to
	 * move the arrow.
	 */
	private RelativeLayout.LayoutParams arrowParams = null;

	/**
	 * Progress-cell sizes. layoutScreen sets them and updateProgressCells reads them through
	 * cellParams.
	 */
	private int cellTopMargin = 0;
	private int cellHeight = 0;
	private int cellWidth = 0;
	private LinearLayout.LayoutParams cellParams = null;
	/**
	 * Progress-bar rows, one per difficulty in difficulty order. They stay empty until
	 * layoutScreen adds them.
	 */
	private Vector<LinearLayout> cellRows = new Vector<LinearLayout>();

	private AdBanner adLoader = null;
	/**
	 * Set to false after the first global layout pass, so adScrollThreshold is measured once.
	 */
	private boolean needsAdMeasure = true;
	/**
	 * Screen space left below the content, in pixels. If it is smaller than the loaded banner's
	 * height, the banner tab is hidden.
	 */
	private int adScrollThreshold = 0;

	/**
	 * English level name for the starting difficulty. layoutScreen sets it and uses it to build
	 * the details text.
	 */
	String levelName = "QUICK";
	private FacebookManager shareHelper = null;
	/**
	 * Left margins that centre the selection arrow under each of the four icons, indexed by
	 * difficulty.
	 */
	private int[] columnOffsets = { 0, 0, 0, 0 };
	/**
	 * Cleared by onRestart, so initViews builds the screen only on the first start.
	 */
	private boolean freshStart = true;
	private RelativeLayout mainContainer = null;
	private RelativeLayout puzzleLayout = null;
	private RelativeLayout shareLayout = null;
	private LinearLayout adTabLayout = null;
	/**
	 * Tag of the last tapped play cell ("themeIndex|puzzleNumber"). onScreenName appends the
	 * difficulty to it.
	 */
	private String boardInfo;
	private AdManager navigator = null;
	/**
	 * Facebook callback sink. It is passed to FacebookManager and fed login results in
	 * onActivityResult.
	 */
	private CallbackManager callbackManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level);

		String info = getIntent().getStringExtra("info");
		if (info != null) {
			String[] params = info.split("\\|");
			// The extra is "themeIndex|difficulty", so "3|1" opens theme 3 on difficulty 1. With
			// no extra, both stay 0.
			themeIndex = Integer.parseInt(params[0]);
			difficulty = Integer.parseInt(params[1]);
		}

		// Created before any share tap, because the FacebookManager built lazily in onClick
		// receives this instance.
		callbackManager = CallbackManager.Factory.create();

		headingLayout = (RelativeLayout) findViewById(R.id.rlHeading);

		backLayout = (LinearLayout) findViewById(R.id.llBack);
		// Back, icon and share clicks all go to this class's onClick, which dispatches on view id.
		backLayout.setOnClickListener(this);
		backIcon = (ImageView) findViewById(R.id.ivBack);
		levelTitle = (TextView) findViewById(R.id.tvLevel);

		levelTagLayout = (LinearLayout) findViewById(R.id.llLevelTag);

		level1Container = (LinearLayout) findViewById(R.id.llLevel1Container);
		quickIcon = (ImageView) findViewById(R.id.ivQuick);
		quickIcon.setOnClickListener(this);
		levelIcons.add(quickIcon);
		level1Puzzle = (LinearLayout) findViewById(R.id.llLevel1Puzzle);

		level2Container = (LinearLayout) findViewById(R.id.llLevel2Container);
		easyIcon = (ImageView) findViewById(R.id.ivEasy);
		easyIcon.setOnClickListener(this);
		levelIcons.add(easyIcon);
		level2Puzzle = (LinearLayout) findViewById(R.id.llLevel2Puzzle);

		level3Container = (LinearLayout) findViewById(R.id.llLevel3Container);
		toughIcon = (ImageView) findViewById(R.id.ivTough);
		toughIcon.setOnClickListener(this);
		levelIcons.add(toughIcon);
		level3Puzzle = (LinearLayout) findViewById(R.id.llLevel3Puzzle);

		level4Container = (LinearLayout) findViewById(R.id.llLevel4Container);
		champIcon = (ImageView) findViewById(R.id.ivChamp);
		champIcon.setOnClickListener(this);
		levelIcons.add(champIcon);
		level4Puzzle = (LinearLayout) findViewById(R.id.llLevel4Puzzle);

		detailsContainer = (LinearLayout) findViewById(R.id.llLevelDetails);
		selectArrow = (ImageView) findViewById(R.id.level_select_line_down_arrow);

		detailsLayout = (RelativeLayout) findViewById(R.id.rlLevelDetails);
		detailsText = (TextView) findViewById(R.id.tvLevelDetails);

		scoreText = (TextView) findViewById(R.id.tvLevelScore);
		starIcon = (ImageView) findViewById(R.id.ivLevelStar);
		
		puzzleContainer = (LinearLayout) findViewById(R.id.llLevelPuzzleContainer);

		shareText = (TextView) findViewById(R.id.tvLevelShare);
		shareText.setOnClickListener(this);
		// Hidden until updateStarIcon finds two or more stars for the selected level.
		shareText.setVisibility(View.GONE);

		footerTab = (LinearLayout) findViewById(R.id.llFooterTab1);
		

		mainContainer = (RelativeLayout) findViewById(R.id.rlMAinContainer);
		puzzleLayout = (RelativeLayout) findViewById(R.id.rlLevelPuzzle);
		shareLayout = (RelativeLayout) findViewById(R.id.rlLevelShare);
		adTabLayout = (LinearLayout) findViewById(R.id.llGameBoardAdTab);
		// Interstitial manager. openBoard and goBack depend on it to reach onScreenName.
		navigator = AdManager.getInstance(this);
	}

	/**
	 * Redraws the five-cell progress bar under each of the four icons. For each unlocked level it
	 * counts the solved puzzles among 60 and maps that count to filled cells; for example, 30
	 * solved gives 2 dark cells and 3 light ones, and 60 gives all 5. A locked level shows 5 light
	 * cells. Each row is emptied first, so repeated calls never stack cells. Any exception, such
	 * as an empty cellRows before layoutScreen, ends the redraw silently.
	 */
	private void updateProgressCells() {
		int levelProgress = 0;
		try {

			for (int i = 0; i < 4; i++) {
				cellRows.get(i).removeAllViews();
				if (!appStorage.getThemes().get(themeIndex).levels[i].locked) {
					levelProgress = 0;
					for (int x = 0; x < 60; x++) {
						if (appStorage.getThemes().get(themeIndex).levels[i].puzzles[x].solved) {
							levelProgress++;
						}
					}

					// one progress bar per 12 solved puzzles
					if (levelProgress >= 12 && levelProgress < 24) {
						levelProgress = 1;
					} else if (levelProgress >= 24 && levelProgress < 36) {
						levelProgress = 2;
					} else if (levelProgress >= 36 && levelProgress < 48) {
						levelProgress = 3;
					} else if (levelProgress >= 48 && levelProgress < 60) {
						levelProgress = 4;
					} else if (levelProgress >= 60) {
						levelProgress = 5;
					} else {
						levelProgress = 0;
					}
				} else {
					levelProgress = 0;
				}

				// cellParams must already be set by layoutScreen; each cell takes its width,
				// height and margins from it.
				for (int k = 0; k < 5; k++) {
					LinearLayout cell = new LinearLayout(this);
					cell.setLayoutParams(cellParams);

					if (k < levelProgress) {
						cell.setBackgroundColor(Color.rgb(136, 136, 136));
					} else {
						cell.setBackgroundColor(Color.rgb(204, 204, 204));
					}

					cellRows.get(i).addView(cell);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sizes every view for the screen, fills the progress bars, builds the 60 puzzle rows for the
	 * current difficulty and sets the footer. It runs on the UI thread, and while puzzleNumber is
	 * 1, because the row loop counts it up from there.
	 */
	private void layoutScreen() {
		runOnUiThread(new Thread() {
			public void run() {

				int headingSize = scaleHeight(45);
				headingLayout.getLayoutParams().height = headingSize;

				backLayout.getLayoutParams().width = headingSize;
				backLayout.getLayoutParams().height = headingSize;

				backIcon.getLayoutParams().width = scaleWidth(36);
				backIcon.getLayoutParams().height = scaleWidth(32);

				levelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(18));
				if (appStorage.getFonts() != null) {
					levelTitle.setTypeface(appStorage.getFonts().displayFont);
				}

				String name = "***";
				try {
					name = appStorage.getThemes().get(themeIndex).themeName.toUpperCase();
				} catch (Exception ee) {
				}

				// The theme name is cut to at most 20 characters. "***" stays if the theme lookup
				// throws.
				levelTitle.setText(name.substring(0, name.length() > 20 ? 20 : name.length()));

				// Splits the width left after four icon slots into five equal gaps. For example,
				// if the screen width is 720 and scaleWidth(60) returns 120, the margin is (720 -
				// 480) / 5 = 48.
				int groupMargin = (GameConstants.screenWidth - scaleWidth(60) * 4) / 5;
				levelTagLayout.setPadding(0, groupMargin, groupMargin, groupMargin);

				int width = scaleWidth(58);
				int height = scaleWidth(64);

				cellTopMargin = scaleHeight(5);
				cellHeight = scaleHeight(2);
				// Five cells share the icon width; for example, a width of 108 gives (108 - 8) / 5
				// = 20 pixels per cell.
				cellWidth = (width - 8) / 5;

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				// Each icon's container is tall enough for the icon plus the progress row beneath
				// it.
				LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(width, height + cellTopMargin + cellHeight);
				parentParams.setMargins(groupMargin, 0, 0, 0);
				cellParams = new LinearLayout.LayoutParams(cellWidth, cellHeight);
				cellParams.setMargins(0, cellTopMargin, 2, 0);

				level1Container.setLayoutParams(parentParams);
				quickIcon.setLayoutParams(params);
				// Rows are added in difficulty order, 0 to 3. updateProgressCells indexes cellRows by
				// difficulty.
				cellRows.add(level1Puzzle);

				level2Container.setLayoutParams(parentParams);
				easyIcon.setLayoutParams(params);
				cellRows.add(level2Puzzle);

				level3Container.setLayoutParams(parentParams);
				toughIcon.setLayoutParams(params);
				cellRows.add(level3Puzzle);

				level4Container.setLayoutParams(parentParams);
				champIcon.setLayoutParams(params);
				cellRows.add(level4Puzzle);

				updateProgressCells();

				detailsLayout.getLayoutParams().height = scaleHeight(74);

				RelativeLayout.LayoutParams detailsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scaleHeight(74) - 2);
				detailsParams.setMargins(0, 2, 0, 0);
				detailsContainer.setLayoutParams(detailsParams);

				int arrowWidth = scaleWidth(16);
				// Column k's margin is groupMargin * (k + 1) + width * k + width / 2 - arrowWidth
				// / 2. For example, with margin 48, width 116 and arrow width 32, column 0 is 48 +
				// 58 - 16 = 90 and column 1 is 96 + 116 + 58 - 16 = 254.
				columnOffsets[0] = groupMargin + width / 2 - arrowWidth / 2;
				columnOffsets[1] = groupMargin * 2 + width + width / 2 - arrowWidth / 2;
				columnOffsets[2] = groupMargin * 3 + width * 2 + width / 2 - arrowWidth / 2;
				columnOffsets[3] = groupMargin * 4 + width * 3 + width / 2 - arrowWidth / 2;

				arrowParams = new RelativeLayout.LayoutParams(arrowWidth, scaleWidth(9));

				// A difficulty outside 0 to 3 leaves the arrow margin at 0 and levelName at
				// "QUICK".
				switch (difficulty) {
				case 0:
					arrowParams.setMargins(columnOffsets[0], 0, 0, 0);
					levelName = "QUICK";
					break;
				case 1:
					arrowParams.setMargins(columnOffsets[1], 0, 0, 0);
					levelName = "EASY";
					break;
				case 2:
					arrowParams.setMargins(columnOffsets[2], 0, 0, 0);
					levelName = "TOUGH";
					break;
				case 3:
					arrowParams.setMargins(columnOffsets[3], 0, 0, 0);
					levelName = "CHAMP";
					break;
				default:
				}

				selectArrow.setLayoutParams(arrowParams);

				if (appStorage.getFonts() != null) {
					detailsText.setTypeface(appStorage.getFonts().regularFont);
				}

				// Italian and French use the localized level name. Every other locale uses the
				// English levelName. For difficulty 3 the unlock clause is replaced by a full
				// stop.
				if (gameSettings.getLocaleLanguage().equalsIgnoreCase("it")) {
					String levelNameFinal = (levelName.equalsIgnoreCase("QUICK") ? getResources().getString(R.string.quick) : (levelName.equalsIgnoreCase("EASY") ? getResources().getString(R.string.easy)
							: (levelName.equalsIgnoreCase("TOUGH") ? getResources().getString(R.string.tough) : getResources().getString(R.string.champ))));

					detailsText.setText(Html.fromHtml("Risolvi i puzzle per completare &apos;<b>" + levelNameFinal.toUpperCase() + "</b>&apos;<br>Guadagna almeno 2 stelle" + (difficulty >= 3 ? "." : " per sbloccare il livello successivo!")));
				} else if (gameSettings.getLocaleLanguage().equalsIgnoreCase("fr")) {
					String levelNameFinal = (levelName.equalsIgnoreCase("QUICK") ? getResources().getString(R.string.quick) : (levelName.equalsIgnoreCase("EASY") ? getResources().getString(R.string.easy)
							: (levelName.equalsIgnoreCase("TOUGH") ? getResources().getString(R.string.tough) : getResources().getString(R.string.champ))));

					detailsText.setText(Html.fromHtml("Résolvez des énigmes pour compléter &apos;<b>" + levelNameFinal.toUpperCase() + "</b>&apos;<br>Gagner au moins 2 étoiles" + (difficulty >= 3 ? "." : " pour débloquer le niveau suivant!")));
				} else {
					detailsText.setText(Html.fromHtml("Solve puzzles to complete &apos;<b>" + levelName.toUpperCase() + "</b>&apos;<br>Earn at least 2 stars" + (difficulty >= 3 ? "." : " to unlock the next level!")));
				}

				detailsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(14));

				// These locals shadow the cellHeight and cellWidth fields. They size the puzzle
				// rows, while the fields keep the progress-cell sizes.
				int cellHeight = scaleHeight(38);
				int gap = scaleWidth(1);

				width = scaleWidth(88);
				// The score column takes whatever width is left after the label and play columns
				// (88 each) and two gaps.
				int cellWidth = GameConstants.screenWidth - (width * 2 + gap * 2);

				// Only the first row has a top gap. Later rows add just a bottom gap, so each
				// divider between rows is a single gap thick.
				LinearLayout.LayoutParams firstRowLabelParams = new LinearLayout.LayoutParams(width, cellHeight);
				firstRowLabelParams.setMargins(0, gap, gap, gap);

				LinearLayout.LayoutParams firstRowScoreParams = new LinearLayout.LayoutParams(cellWidth, cellHeight);
				firstRowScoreParams.setMargins(0, gap, gap, gap);

				LinearLayout.LayoutParams firstRowPlayParams = new LinearLayout.LayoutParams(width, cellHeight);
				firstRowPlayParams.setMargins(0, gap, 0, gap);

				LinearLayout.LayoutParams rowLabelParams = new LinearLayout.LayoutParams(width, cellHeight);
				rowLabelParams.setMargins(0, 0, gap, gap);

				LinearLayout.LayoutParams rowScoreParams = new LinearLayout.LayoutParams(cellWidth, cellHeight);
				rowScoreParams.setMargins(0, 0, gap, gap);

				LinearLayout.LayoutParams rowPlayParams = new LinearLayout.LayoutParams(width, cellHeight);
				rowPlayParams.setMargins(0, 0, 0, gap);

				// Row i shows puzzle i + 1 of the difficulty selected at build time. Only the
				// score texts change later, through refreshPuzzleTexts.
				for (int i = 0; i < 60; i++) {

					LinearLayout layout = new LinearLayout(LevelActivity.this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.TOP | Gravity.LEFT);

					// puzzleNumber - 1 equals i here, because puzzleNumber starts at 1 and rises
					// once per row.
					LevelResult puzzle = appStorage.getThemes().get(themeIndex).levels[difficulty].puzzles[puzzleNumber - 1];

					if (i == 0) {
						for (int k = 0; k < 3; k++) {
							LinearLayout view = new LinearLayout(LevelActivity.this);
							view.setBackgroundColor(Color.rgb(236, 240, 241));
							view.setGravity(Gravity.CENTER);

							switch (k) {
							case 0:
								TextView puzzleText = new TextView(LevelActivity.this);
								puzzleText.setText("Puzzle " + puzzleNumber);
								puzzleText.setTextColor(Color.rgb(68, 68, 68));
								puzzleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(14));
								puzzleText.setTypeface(appStorage.getFonts() != null ? appStorage.getFonts().regularFont : null, Typeface.BOLD);
								view.addView(puzzleText);
								layout.addView(view, firstRowLabelParams);
								break;
							case 1:
								TextView puzzleScoreText = new TextView(LevelActivity.this);

								// A solved puzzle whose stored score is "-" shows "0". An unsolved
								// puzzle shows getPuzzleScore's text as it is.
								if (puzzle.solved) {
									if (appStorage.getStats().getPuzzleScore(themeIndex, difficulty, puzzleNumber - 1).equals("-")) {
										puzzleScoreText.setText("0");
									} else {
										puzzleScoreText.setText(appStorage.getStats().getPuzzleScore(themeIndex, difficulty, puzzleNumber - 1));
									}
								} else {
									puzzleScoreText.setText(appStorage.getStats().getPuzzleScore(themeIndex, difficulty, puzzleNumber - 1));
								}
								puzzleScoreViews[i] = puzzleScoreText;
								puzzleScoreText.setTextColor(Color.rgb(119, 119, 119));
								puzzleScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(14));
								if (appStorage.getFonts() != null) {
									puzzleScoreText.setTypeface(appStorage.getFonts().regularFont);
								}

								view.addView(puzzleScoreText);
								layout.addView(view, firstRowScoreParams);
								break;
							case 2:
								TextView playText = new TextView(LevelActivity.this);
								playText.setText(getString(R.string.play) + ">");
								playText.setTextColor(Color.rgb(41, 128, 185));
								playText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(16));
								playText.setTypeface(appStorage.getFonts() != null ? appStorage.getFonts().boldFont : null, Typeface.BOLD);
								view.addView(playText);
								// The tag holds only "themeIndex|puzzleNumber", fixed when the row
								// is built. onScreenName appends the difficulty at tap time, so
								// one set of rows serves whichever difficulty is selected then.
								view.setTag(themeIndex + "|" + puzzleNumber);
								view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										gameSettings.playSound(GameConstants.clickSound);
										openBoard(v.getTag().toString());
									}
								});
								layout.addView(view, firstRowPlayParams);
								break;
							default:
							}
						}
					} else {
						for (int k = 0; k < 3; k++) {
							LinearLayout view = new LinearLayout(LevelActivity.this);
							view.setBackgroundColor(Color.rgb(236, 240, 241));
							view.setGravity(Gravity.CENTER);

							switch (k) {
							case 0:
								TextView puzzleText = new TextView(LevelActivity.this);
								puzzleText.setText("Puzzle " + puzzleNumber);
								puzzleText.setTextColor(Color.rgb(68, 68, 68));
								puzzleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(14));
								puzzleText.setTypeface(appStorage.getFonts() != null ? appStorage.getFonts().regularFont : null, Typeface.BOLD);
								view.addView(puzzleText);
								layout.addView(view, rowLabelParams);
								break;
							case 1:
								TextView puzzleScoreText = new TextView(LevelActivity.this);

								if (puzzle.solved) {
									if (appStorage.getStats().getPuzzleScore(themeIndex, difficulty, puzzleNumber - 1).equals("-")) {
										puzzleScoreText.setText("0");
									} else {
										puzzleScoreText.setText(appStorage.getStats().getPuzzleScore(themeIndex, difficulty, puzzleNumber - 1));
									}
								} else {
									puzzleScoreText.setText(appStorage.getStats().getPuzzleScore(themeIndex, difficulty, puzzleNumber - 1));
								}
								puzzleScoreViews[i] = puzzleScoreText;
								puzzleScoreText.setTextColor(Color.rgb(119, 119, 119));
								puzzleScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(14));
								if (appStorage.getFonts() != null) {
									puzzleScoreText.setTypeface(appStorage.getFonts().regularFont);
								}

								view.addView(puzzleScoreText);
								layout.addView(view, rowScoreParams);
								break;
							case 2:
								TextView playText = new TextView(LevelActivity.this);
								playText.setText(getString(R.string.play) + ">");
								playText.setTextColor(Color.rgb(41, 128, 185));
								playText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(16));
								playText.setTypeface(appStorage.getFonts() != null ? appStorage.getFonts().boldFont : null, Typeface.BOLD);
								view.addView(playText);

								view.setTag(themeIndex + "|" + puzzleNumber);
								view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										gameSettings.playSound(GameConstants.clickSound);
										openBoard(v.getTag().toString());
									}
								});

								layout.addView(view, rowPlayParams);
								break;
							default:
							}
						}
					}
					puzzleContainer.addView(layout);
					puzzleNumber++;
				}

				// Cells are a lighter grey than the container, so the gap margins show through as
				// divider lines.
				puzzleContainer.setBackgroundColor(Color.rgb(221, 221, 221));

				LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				scoreParams.setMargins(0, 0, scaleWidth(10), 0);
				scoreText.setLayoutParams(scoreParams);
				scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(22));
				if (appStorage.getFonts() != null) {
					scoreText.setTypeface(appStorage.getFonts().robotoBoldFont);
				}

				params = new LinearLayout.LayoutParams(scaleWidth(91), scaleWidth(25));
				params.setMargins(0, 0, scaleWidth(10), 0);
				starIcon.setLayoutParams(params);

				LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(scaleWidth(60), scaleWidth(20));
				shareParams.setMargins(0, 0, scaleWidth(10), 0);
				shareText.setLayoutParams(shareParams);
				shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(12));

				// Hidden first; updateLevelIcons and then updateStarIcon decide the footer.
				// updateStarIcon runs last, so the selected level's stars win.
				footerTab.setVisibility(View.GONE);

				updateLevelIcons();
				updateStarIcon();
			}
		});
	}

	/**
	 * Sets the footer for the selected level. A locked level hides it and leaves the texts
	 * unchanged. Below 150000 shows zero stars and no footer. 150000 to 279999 shows one star with
	 * the footer but no share. 280000 to 359999 shows two stars and 360000 or more shows three,
	 * both with share. For example, 300000 gives two stars and a visible share link.
	 */
	private void updateStarIcon() {
		if (appStorage.getThemes().get(themeIndex).levels[difficulty].locked) {
			footerTab.setVisibility(View.GONE);
		} else {
			int score = appStorage.getStats().getLevelScore(themeIndex, difficulty);
			shareText.setVisibility(View.GONE);
			scoreText.setText(score + " =");

			if (score >= 150000 && score < 280000) {
				starIcon.setImageResource(R.drawable.level_one_star);
				footerTab.setVisibility(View.VISIBLE);
			} else if (score >= 280000 && score < 360000) {
				starIcon.setImageResource(R.drawable.level_two_star);
				footerTab.setVisibility(View.VISIBLE);
				shareText.setVisibility(View.VISIBLE);
			} else if (score >= 360000) {
				starIcon.setImageResource(R.drawable.level_three_star);
				footerTab.setVisibility(View.VISIBLE);
				shareText.setVisibility(View.VISIBLE);
			} else {
				starIcon.setImageResource(R.drawable.level_zero_star);
				footerTab.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Uses the same thresholds as updateStarIcon, e.g. 359999 gives 2 and 360000 gives 3.
	 */
	private int getStarCount() {
		int score = appStorage.getStats().getLevelScore(themeIndex, difficulty);
		return score >= 150000 && score < 280000 ? 1 : (score >= 280000 && score < 360000 ? 2 : (score >= 360000 ? 3 : 0));
	}

	/**
	 * With at least 280000 points (two stars), returns the name of the next difficulty, or "Level
	 * Completed" for difficulty 3. Otherwise it returns "none". The share post uses it.
	 */
	private String getLevelLabel() {
		String label = "none";
		int score = appStorage.getStats().getLevelScore(themeIndex, difficulty);

		if (score >= 280000) {
			switch (difficulty) {
			case 0:
				label = "Easy";
				break;
			case 1:
				label = "Tough";
				break;
			case 2:
				label = "Champ";
				break;
			case 3:
				label = "Level Completed";
				break;
			default:
			}
		}

		return label;
	}

	/**
	 * Sets each icon to a lock or to its star image using the same score thresholds. Footer
	 * visibility is rewritten on every unlocked level in turn, so the last unlocked level decides
	 * it until updateStarIcon runs.
	 */
	private void updateLevelIcons() {
		ThemeEntry theme = appStorage.getThemes().get(themeIndex);
		for (int i = 0; i < 4; i++) {
			if (theme.levels[i].locked) {
				levelIcons.get(i).setImageResource(R.drawable.lock);
			} else {
				int score = appStorage.getStats().getLevelScore(themeIndex, i);
				if (score >= 150000 && score < 280000) {
					levelIcons.get(i).setImageResource(R.drawable.level_one_star_top);
					footerTab.setVisibility(View.VISIBLE);
				} else if (score >= 280000 && score < 360000) {
					levelIcons.get(i).setImageResource(R.drawable.level_two_star_top);
					footerTab.setVisibility(View.VISIBLE);
				} else if (score >= 360000) {
					levelIcons.get(i).setImageResource(R.drawable.level_three_star_top);
					footerTab.setVisibility(View.VISIBLE);
				} else {
					levelIcons.get(i).setImageResource(R.drawable.level_zero_star_top);
					footerTab.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Stores the play cell's tag for onScreenName and sets reloadRequired. Navigation continues
	 * only through the interstitial key "goGameBoardScreen", so a null navigator means no board
	 * opens.
	 */
	private void openBoard(String info) {
		boardInfo = info;
		GameConstants.reloadRequired = true;

		if (navigator != null) {
			navigator = AdManager.getInstance(this);
		}

		if (navigator != null) {
			navigator.showInterstitial("goGameBoardScreen");
		}
	}

	@Override
	public void initViews() {
		if (freshStart) {
			if (appStorage.getThemes() == null) {
				goToSplash();
				return;
			}

			if (appStorage.getStats() == null) {
				// Stats are created on demand because layoutScreen and updateStarIcon read scores
				// from them.
				appStorage.setStats(new StatsCalculator(this));
			}

			layoutScreen();
			maybeShowAd();
		}
		
		trackScreen(ScreenName.LEVEL_SCREEN.name());
	}

	/**
	 * Shows the banner when ads are on and the stored expiry time is 0 or less, or has already
	 * passed. For example, an expiry 5000 ms in the future shows no banner.
	 */
	private void maybeShowAd() {
		if (!GameConstants.adsDisabled) {
			long bannerDisableTime = gameSettings.getAdExpireTime();

			if (bannerDisableTime > 0 && bannerDisableTime - System.currentTimeMillis() <= 0) {
				showAd();
			} else if (bannerDisableTime <= 0) {
				showAd();
			}
		}
	}

	private void showAd() {
		adLoader = new AdBanner(LevelActivity.this, new AdListener2() {

			@Override
			public void onAdLoaded() {
				// Compares against the threshold measured by watchLayoutForAd. Until that first
				// layout pass has run, the threshold is 0 and any banner with a positive height is
				// hidden.
				if (adScrollThreshold < adLoader.getAdHeight()) {
					adTabLayout.setVisibility(View.GONE);
				}
			}
		});
		adLoader.loadInto(adTabLayout);
		watchLayoutForAd();
	}

	private void watchLayoutForAd() {
		try {
			mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (needsAdMeasure) {
						// Free height is the screen height minus the three main layouts' heights,
						// plus 10 pixels.
						adScrollThreshold = GameConstants.screenHeight - (mainContainer.getHeight() + puzzleLayout.getHeight() + shareLayout.getHeight()) + 10;
						needsAdMeasure = false;
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Like openBoard, this leaves the screen only through the "goBackScreen" interstitial key,
	 * which onScreenName turns into finish().
	 */
	private void goBack() {
		GameConstants.reloadRequired = true;
		
		if (navigator != null) {
			navigator = AdManager.getInstance(this);
		}

		if (navigator != null) {
			navigator.showInterstitial("goBackScreen");
		}
	}

	@Override
	public void onKeyHandled(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
	}

	@Override
	public void onScreenName(String nextScreen) {
		super.onScreenName(nextScreen);
		if (nextScreen.equals("goGameBoardScreen")) {
			// This turns "themeIndex|puzzleNumber" from the tapped view's tag into
			// "themeIndex|puzzleNumber|difficulty", e.g. "2|15|1".
			boardInfo += "|" + difficulty;
			GameConstants.boardActivityClass = BoardActivity.class;
			intent = new Intent(this, GameConstants.boardActivityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("info", boardInfo);
			
			// Request code 10003 is the one onActivityResult uses to refresh the screen after a
			// board is played.
			startActivityForResult(intent, 10003);
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
			trackEvent(ScreenName.LEVEL_SCREEN.name(), ButtonName.LEVEL_PLAY.name());
		} else if (nextScreen.equals("goBackScreen")) {
			finish();
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
		}
	}

	/**
	 * Quick can always be selected. The other icons act only when their level is unlocked, so a
	 * tap on a locked icon just plays the click sound. A selection updates the difficulty, the
	 * description, the arrow position, the row scores and the star footer, in that order. Any
	 * exception is swallowed.
	 */
	@Override
	public void onClick(View v) {
		try {
			gameSettings.playSound(GameConstants.clickSound);
			switch (v.getId()) {
			case R.id.llBack:
				goBack();
				break;
			case R.id.ivQuick:
				difficulty = 0;
				showLevelDescription("Quick", true);
				arrowParams.setMargins(columnOffsets[0], 0, 0, 0);
				selectArrow.setLayoutParams(arrowParams);
				refreshPuzzleTexts(0);
				updateStarIcon();
				break;
			case R.id.ivEasy:
				if (!appStorage.getThemes().get(themeIndex).levels[1].locked) {
					difficulty = 1;
					showLevelDescription("Easy", true);
					arrowParams.setMargins(columnOffsets[1], 0, 0, 0);
					selectArrow.setLayoutParams(arrowParams);
					refreshPuzzleTexts(1);
					updateStarIcon();
				}
				break;
			case R.id.ivTough:
				if (!appStorage.getThemes().get(themeIndex).levels[2].locked) {
					difficulty = 2;
					showLevelDescription("Tough", true);
					arrowParams.setMargins(columnOffsets[2], 0, 0, 0);
					selectArrow.setLayoutParams(arrowParams);
					refreshPuzzleTexts(2);
					updateStarIcon();
				}
				break;
			case R.id.ivChamp:
				if (!appStorage.getThemes().get(themeIndex).levels[3].locked) {
					difficulty = 3;
					// Champ passes false because there is no higher level, which drops the unlock
					// clause.
					showLevelDescription("Champ", false);
					arrowParams.setMargins(columnOffsets[3], 0, 0, 0);
					selectArrow.setLayoutParams(arrowParams);
					refreshPuzzleTexts(3);
					updateStarIcon();
				}
				break;
			case R.id.tvLevelShare:
				if (shareHelper == null) {
					shareHelper = new FacebookManager(this, callbackManager);
				}
				if (gameSettings.isLoggedIn()) {
					// The score comes from a new StatsCalculator rather than appStorage's
					// instance.
					StatsCalculator stats = new StatsCalculator(this);
					shareHelper.shareLevelComplete(stats.getLevelScore(themeIndex, difficulty), getLevelLabel(), getStarCount(), appStorage.getThemes().get(themeIndex).themeName.toUpperCase(), appStorage.getThemes().get(themeIndex).levels[difficulty].title, difficulty);
				} else {
					// When not logged in, the share is deferred. onLoginResult posts it once
					// login succeeds.
					shareHelper.setLoginListener(this);
					shareHelper.login(true);
				}
				trackEvent(ScreenName.LEVEL_SCREEN.name(), ButtonName.LEVEL_SHARE.name());
				break;
			default:
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Facebook login result
		if (requestCode == 64206) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 10003) {
			refreshPuzzleTexts(difficulty);
			updateProgressCells();
			updateLevelIcons();
			updateStarIcon();
		}
	}

	/**
	 * Rewrites the details text for a tapped level. label is matched case-insensitively, so
	 * "Quick" matches "QUICK". In Italian and French, any label that is not quick, easy or tough
	 * gets the champ string. hasNext false ends the text with a full stop instead of the unlock
	 * clause.
	 */
	private void showLevelDescription(final String label, final boolean hasNext) {
		runOnUiThread(new Thread() {
			public void run() {
				Resources res = getResources();
				res.getDisplayMetrics();
				res.getConfiguration();
				if (gameSettings.getLocaleLanguage().equalsIgnoreCase("it")) {
					String levelNameFinal = (label.equalsIgnoreCase("QUICK") ? getResources().getString(R.string.quick) : (label.equalsIgnoreCase("EASY") ? getResources().getString(R.string.easy)
							: (label.equalsIgnoreCase("TOUGH") ? getResources().getString(R.string.tough) : getResources().getString(R.string.champ))));

					detailsText.setText(Html.fromHtml("Risolvi i puzzle per completare &apos;<b>" + levelNameFinal.toUpperCase() + "</b>&apos;<br>Guadagna almeno 2 stelle" + (!hasNext ? "." : " per sbloccare il livello successivo!")));
				} else if (gameSettings.getLocaleLanguage().equalsIgnoreCase("fr")) {
					String levelNameFinal = (label.equalsIgnoreCase("QUICK") ? getResources().getString(R.string.quick) : (label.equalsIgnoreCase("EASY") ? getResources().getString(R.string.easy)
							: (label.equalsIgnoreCase("TOUGH") ? getResources().getString(R.string.tough) : getResources().getString(R.string.champ))));

					detailsText.setText(Html.fromHtml("Résolvez des énigmes pour compléter &apos;<b>" + levelNameFinal.toUpperCase() + "</b>&apos;<br>Gagner au moins 2 étoiles" + (!hasNext ? "." : " pour débloquer le niveau suivant!")));
				} else {
					detailsText.setText(Html.fromHtml("Solve puzzles to complete &apos;<b>" + label.toUpperCase() + "</b>&apos;<br>Earn at least 2 stars" + (!hasNext ? "." : " to unlock the next level!")));
				}
			}
		});
	}

	/**
	 * Rewrites the 60 stored score views for the given difficulty using the same "-" to "0" rule
	 * as layoutScreen. The parameter shadows the difficulty field. It relies on layoutScreen
	 * having filled puzzleScoreViews.
	 */
	private void refreshPuzzleTexts(final int difficulty) {
		runOnUiThread(new Thread() {
			public void run() {
				for (int i = 0; i < 60; i++) {
					if (appStorage.getThemes().get(themeIndex).levels[difficulty].puzzles[i].solved) {

						if (appStorage.getStats().getPuzzleScore(themeIndex, difficulty, i).equals("-")) {
							puzzleScoreViews[i].setText("0");
						} else {
							puzzleScoreViews[i].setText(appStorage.getStats().getPuzzleScore(themeIndex, difficulty, i));
						}
					} else {
						puzzleScoreViews[i].setText(appStorage.getStats().getPuzzleScore(themeIndex, difficulty, i));
					}
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Marks later initViews calls as returns, so the screen is not rebuilt.
		freshStart = false;
	}

	/**
	 * Drops the view references. Nothing that touches these fields may run after this.
	 */
	private void clearViews() {
		starIcon = null;
		shareText = null;
		scoreText = null;
		headingLayout = null;
		detailsLayout = null;
		backIcon = null;
		quickIcon = null;
		easyIcon = null;
		toughIcon = null;
		champIcon = null;
		selectArrow = null;
		levelTitle = null;
		detailsText = null;

		levelTagLayout = null;
		puzzleContainer = null;
		detailsContainer = null;
		level1Container = null;
		level2Container = null;
		level3Container = null;
		level4Container = null;
		level1Puzzle = null;
		level2Puzzle = null;
		level3Puzzle = null;
		level4Puzzle = null;
		arrowParams = null;
		footerTab = null;

		backLayout = null;
	}

	@Override
	public void releaseResources() {
		clearViews();

		puzzleScoreViews = null;

		if (cellRows != null) {
			cellRows.removeAllElements();
			cellRows = null;
		}

		if (levelIcons != null) {
			levelIcons.removeAllElements();
			levelIcons = null;
		}

		cellParams = null;
		shareHelper = null;
	}

	@Override
	public void onLoginResult(boolean login) {
		if (login) {
			StatsCalculator stats = new StatsCalculator(this);
			shareHelper.shareLevelComplete(stats.getLevelScore(themeIndex, difficulty), getLevelLabel(), getStarCount(), appStorage.getThemes().get(themeIndex).themeName.toUpperCase(), appStorage.getThemes().get(themeIndex).levels[difficulty].title, difficulty);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		res.updateConfiguration(res.getConfiguration(), dm);
	}
}
