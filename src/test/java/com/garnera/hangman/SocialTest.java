/*
 * Each test starts the app, clicks through it as a player would, and checks both the activities'
 * views and settings and the static records in ShareApi.posts, Achievements.unlocked, Tracker.hits
 * and Crashlytics.loggedExceptions. Those records and the Facebook system properties are shared by
 * all tests, so clearRecords empties the records before each test and restoreFacebookUser drops
 * the properties after it. Login and share callbacks are posted to the main looper, so results are
 * awaited with waitFor or settle rather than read right after a click. The helpers at the end read
 * the friends panel, take the next opened address, and reach and win a board.
 */
package com.garnera.hangman;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.share.ShareApi;
import com.garnera.constants.GameConstants;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.achievement.Achievements;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Facebook login and sharing, the friends list, the share dialog, the hint screen, achievements
 * and analytics, each tried from the main screen as a new user would.
 */
public class SocialTest extends AppTest {
	/**
	 * Without this, a post or unlock left by an earlier test would satisfy a later waitFor or
	 * break an exact check such as the single post or the empty unlock list.
	 */
	@Before
	public void clearRecords() {
		ShareApi.posts.clear();
		Achievements.unlocked.clear();
		Tracker.hits.clear();
		Crashlytics.loggedExceptions.clear();
	}

	/**
	 * LoginManager reads these properties on every logIn and getFriends, so a test that sets them
	 * must not pass them on; once cleared, the defaults apply again: user 100001 named Local
	 * Player, with friends Ann Lee and Bo Chen.
	 */
	@After
	public void restoreFacebookUser() {
		System.clearProperty("facebook.user.id");
		System.clearProperty("facebook.friends");
	}

	@Test
	public void friendsButtonLogsInAndListsTheUserFirstThenTheFriends() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.ibFriends).performClick();
		// The user's own row comes first, its name shown as Local P, then the two default friends
		// in the order getFriends parses them from the property.
		waitFor("friends", () -> friendTexts(main).equals("Local P\nAnn Lee\nBo Chen\n"));
		// The stored id and name are the default login's, joined so one assertion covers both.
		assertEquals("100001 Local Player", main.gameSettings.getUserId() + " " + main.gameSettings.getUserName());
		assertEquals(View.GONE, main.findViewById(R.id.llFriendsOff).getVisibility());
		View avatar = main.findViewById(R.id.llFriendsOn).findViewById(R.id.ivFacebookImageContainer);
		assertTrue("avatar loads through Glide", avatar.getTag() instanceof com.bumptech.glide.request.Request);
		assertTrue("avatar placeholder shows", avatar.getHeight() > 0 && avatar.getBackground() != null);
		assertTrue("name shows", main.findViewById(R.id.llFriendsOn).findViewById(R.id.tvName).getHeight() > 0);
		assertTrue("themes stay on screen", main.findViewById(R.id.lvThemes).getHeight() > 0);
	}

	@Test
	public void refusedLoginKeepsTheUserLoggedOutAndListsNobody() throws Exception {
		// An empty id makes LoginManager call back with a null id instead of 100001; the test
		// expects the app to stay logged out.
		System.setProperty("facebook.user.id", "");
		MainActivity main = startApp();
		main.findViewById(R.id.ibFriends).performClick();
		// There is no condition to wait for, so settle lets the posted login callback run before
		// the checks.
		settle();
		assertFalse(main.gameSettings.isLoggedIn());
		assertEquals("", friendTexts(main));
	}

	@Test
	public void withNoFriendsTheirTextShowsUnderTheUsersRow() throws Exception {
		MainActivity main = startApp();
		// Set after startup but before the click, because getFriends reads it only then; an empty
		// string splits on commas into one empty entry, which has no colon and is dropped, so the
		// friend list is empty.
		System.setProperty("facebook.friends", "");
		main.findViewById(R.id.ibFriends).performClick();
		waitFor("no friends", () -> friendTexts(main).equals("Local P\n" + main.getString(R.string.no_frnds) + "\n"));
		ViewGroup panel = (ViewGroup) main.findViewById(R.id.llFriendsOn);
		// The panel's last child is expected to be the no-friends text, and a height above 0 shows
		// it was laid out as visible.
		assertTrue("no-friends text shows", panel.getChildAt(panel.getChildCount() - 1).getHeight() > 0);
	}

	@Test
	public void shareDialogLogsInToShareTheAppAndOpensTwitterAndTheStorePage() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.ibShare).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ivFbShare).performClick();
		// The post follows a login whose callback is posted to the main looper, so it is awaited
		// rather than read at once.
		waitFor("post", () -> ShareApi.posts.size() == 1);
		assertTrue(ShareApi.posts.get(0), ShareApi.posts.get(0).startsWith("dialog: I'm playing Hangman on my Android! https://play.google.com/"));
		assertTrue(main.gameSettings.isLoggedIn());
		dialog.findViewById(R.id.ivTwitter).performClick();
		// nextAddress takes intents off the started-activity queue one at a time, so each address
		// is read right after its own click, Twitter's before the store page's.
		assertTrue(nextAddress().startsWith("https://twitter.com/intent/tweet?"));
		dialog.findViewById(R.id.ivShareReviewBtn).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.garnera.hangman", nextAddress());
	}

	@Test
	public void boardShareDialogDismissedBringsTheButtonsBack() throws Exception {
		BoardActivity board = openBoard(startApp(), 0, 1);
		solve(board);
		View next = board.findViewById(R.id.ll_Next);
		board.findViewById(R.id.ll_Share).performClick();
		// While the share dialog is up the Next button is disabled; Cancel must enable Next, Back
		// and Share again.
		assertFalse(next.isEnabled());
		ShadowDialog.getLatestDialog().findViewById(R.id.ivCancelBtn).performClick();
		assertTrue(next.isEnabled() && board.findViewById(R.id.ll_Back).isEnabled() && board.findViewById(R.id.ll_Share).isEnabled());
	}

	@Test
	public void levelShareAtTwoStarsLogsInAndPostsTheLevelsScore() throws Exception {
		MainActivity main = startApp();
		// Marks games 1 to 40 done; the 280000 points in the expected post are these 40 rows times
		// the 7000 passed for each.
		for (int gid = 1; gid <= 40; gid++) main.appStorage.getDatabase().updateCompletedDetails(gid, 20, "", 7000, 1, 0, 8);
		LevelActivity level = openLevel(main, 0, R.id.ivQuick);
		View share = level.findViewById(R.id.tvLevelShare);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		waitFor("post", () -> ShareApi.posts.size() == 1);
		// A level share goes to the feed target, where the share dialog's post above went to
		// dialog.
		assertEquals("feed: I scored 280000 points and earned 2 stars in WORDS A TO M - Quick (Easy) on Hangman! https://play.google.com/store/apps/details?id=com.garnera.hangman", ShareApi.posts.get(0));
	}

	@Test
	public void hintOpensTheHintScreenWithTheBoardPictureAndSharesIt() throws Exception {
		BoardActivity board = openBoard(startApp(), 0, 1);
		View hintText = board.findViewById(R.id.tvHint);
		// The hint link is used only once the hint text has appeared, and layout gives the board
		// its size before the click.
		waitFor("hint shown", () -> hintText.getVisibility() == View.VISIBLE);
		layout(board);
		board.findViewById(R.id.llHint).performClick();
		HelpActivity help = next(HelpActivity.class);
		ImageView picture = (ImageView) help.findViewById(R.id.ivBodyImage);
		// The picture is three quarters of the board bitmap's width, for example 600 pixels for an
		// 800-pixel bitmap.
		assertEquals(GameConstants.boardBitmap.getWidth() * 3 / 4, picture.getLayoutParams().width);
		help.findViewById(R.id.rlShare).performClick();
		waitFor("after-post message", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(help.getString(R.string.txt_after_board_post)));
		// ShareApi.share adds the picture suffix only when a bitmap is passed, so the match shows
		// the board picture went with the post.
		assertTrue(ShareApi.posts.toString(), ShareApi.posts.get(0).matches("feed: Can you guess this word\\? Theme: Words A to M .* \\[picture \\d+x\\d+\\]"));
	}

	@Test
	public void firstWinUnlocksTheFirstWordAchievementOnce() throws Exception {
		BoardActivity board = openBoard(startApp(), 0, 1);
		solve(board);
		waitFor("unlock", () -> Achievements.unlocked.contains("achievement_1st_word_found"));
		// Cleared so that any unlock from the second win would show in the exact comparison below.
		Achievements.unlocked.clear();
		board.findViewById(R.id.ll_Next).performClick();
		solve(board);
		// Nothing should be unlocked, so there is no condition to wait for; settle runs what is
		// pending before the check.
		settle();
		assertEquals("[]", Achievements.unlocked.toString());
	}

	@Test
	public void lastChampPuzzleOfAThemeUnlocksTheFirstThemeAchievement() throws Exception {
		MainActivity main = startApp();
		main.gameSettings.setAchievementWordsFoundCount(5);
		// 280000 points in Tough open Champ; 59 of Champ's 60 puzzles are done
		for (int gid = 121; gid < 240; gid++) if (gid <= 160 || gid > 180) main.appStorage.getDatabase().updateCompletedDetails(gid, 20, "", 7000, 1, 0, 8);
		// gid 240, left out by the loop, is Champ's puzzle 60 (difficulty index 3); solving it
		// finishes the theme.
		solve(openBoard(main, 3, 60));
		waitFor("unlock", () -> Achievements.unlocked.contains("achievement_first_theme_completed"));
	}

	@Test
	public void pointsPassing100000UnlockThatAchievement() throws Exception {
		MainActivity main = startApp();
		main.gameSettings.setAchievementWordsFoundCount(5);
		// One win from 95000 must take the total past 100000, and settings must also record the
		// achievement as shown.
		main.gameSettings.setAchievementTotalPoints(95000);
		solve(openBoard(main, 0, 1));
		waitFor("unlock", () -> Achievements.unlocked.contains("achievement_100000_points"));
		assertTrue(main.gameSettings.isAchievementOneLacPointsEarnedShown());
	}

	@Test
	public void screenViewsAndEventsReachAnalyticsAndTrackingFailuresTheCrashReports() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.ibShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ivCancelBtn).performClick();
		// Showing the main screen records a screen view, and cancelling the share dialog records
		// an event whose category carries the version name.
		assertTrue(Tracker.hits.toString(), Tracker.hits.toString().contains("{type=screenview, screen=MAIN_SCREEN}"));
		assertTrue(Tracker.hits.toString(), Tracker.hits.toString().contains("category=SHARE_SCREEN_" + GameConstants.versionName + ", action=SHARE_CANCEL"));
		// before it starts a screen has no storage to track with
		Robolectric.buildActivity(HelpActivity.class).get().trackScreen("HINT_SCREEN");
		// Exactly one exception is expected: the one from trackScreen on the activity that was
		// built but never started, logged rather than thrown.
		assertEquals(1, Crashlytics.loggedExceptions.size());
	}

	// --- helpers: the way from the main screen to the board, and a win on it

	/** The friends panel's texts: each row as the list binds it, scrolled into view or not, then the rest. */
	static String friendTexts(MainActivity main) {
		layout(main);
		ViewGroup panel = (ViewGroup) main.findViewById(R.id.llFriendsOn);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < panel.getChildCount(); i++) {
			if (!(panel.getChildAt(i) instanceof ListView)) out.append(texts(panel.getChildAt(i)));
			else if (((ListView) panel.getChildAt(i)).getAdapter() != null) {
				ListView list = (ListView) panel.getChildAt(i);
				for (int row = 0; row < list.getAdapter().getCount(); row++) out.append(texts(list.getAdapter().getView(row, null, list)));
			}
		}
		return out.toString();
	}

	/**
	 * Robolectric's queue of started activities is consumed, so each call returns the next one; if
	 * none was started, started is null and the test fails at getAction.
	 */
	static String nextAddress() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		return started.getDataString();
	}

	/**
	 * The difficulty indexes the icon array, 0 Quick to 3 Champ, so openBoard(main, 3, 60) taps
	 * ivChanp in theme 0 and opens puzzle 60; an index above 3 throws.
	 */
	static BoardActivity openBoard(MainActivity main, int difficulty, int puzzle) throws Exception {
		int[] icons = { R.id.ivQuick, R.id.ivEasy, R.id.ivTough, R.id.ivChanp };
		return openBoard(openLevel(main, 0, icons[difficulty]), 0, puzzle);
	}

	/**
	 * Types the word the board holds, so the puzzle is won.
	 */
	static void solve(BoardActivity board) throws Exception {
		type(board, word(board));
	}
}
