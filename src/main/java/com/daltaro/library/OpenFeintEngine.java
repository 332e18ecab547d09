/*
 * Connects the OpenFeint SDK to native game code through static state and static methods. The
 * caller must call attach with the activity first, then init. init stores the credentials and
 * posts SDK setup to the activity's handler, and later calls check the resulting initialized flag
 * before reaching the SDK. Login changes come back through a delegate that updates sLoggedIn and
 * signals native code. Data requests run through SDK callbacks: each result item is pushed to a
 * native add method, then a matching end method is called. indexCB is passed through so native
 * code can pair each reply with its request.
 */
package com.daltaro.library;

import android.util.Log;

import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;
import com.openfeint.api.ui.Dashboard;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class OpenFeintEngine {
	private static final String TAG = "daltaro-lib";
	private static String mAppName = null;
	private static String mProductId = null;
	private static String mSecretKey = null;
	private static String mAppId = null;
	/**
	 * Supplies the handler that runs SDK setup and logout; end dereferences it with no null check,
	 * so attach must come first.
	 */
	private static RootActivity sActivity;
	private static boolean sLoggedIn = false;
	/**
	 * Set only on the handler thread once OpenFeint.initialize returns, so it stays false for a
	 * while after init returns.
	 */
	private static boolean sInitialized = false;
	/**
	 * Held around each batch of native add calls and their end call, so batches from callbacks
	 * running at the same time do not interleave; it is only created in init.
	 */
	private static ReentrantLock _Lock;
	
	/**
	 * Each list is delivered as zero or more add calls followed by exactly one end call for that
	 * list.
	 */
	public static native void nativeConnected();
	public static native void nativeAddAchievementToAchievementList(String achievementId, String title,
			String description, float percentComplete, boolean isUnlocked);
	public static native void nativeAchievementListEnd();
	public static native void nativeAddScoreToUserScoreList(int indexCB, String name, int rank, long score);
	public static native void nativeUserScoreListEnd(int indexCB);
	public static native void nativeAddFriendsScoreToScoresList(int indexCB, String name, int rank, long score);
	public static native void nativeFriendsScoresListEnd(int indexCB);
	public static native void nativeAddScoreToScoresList(int indexCB, String name, int rank, long score);
	public static native void nativeScoresListEnd(int indexCB);
	public static native void nativeAddFriendsToFriendsList(String name);
	public static native void nativeFriendsListEnd();
	
	public static void attach(RootActivity activity) {
		sActivity = activity;
	}
	
	public static void init(final String appName, String productId, String secretKey, String appId) { 
		mAppName = appName;
		mProductId = productId;
		mSecretKey = secretKey;
		mAppId = appId;
		
		// The lock is created before the attachment checks, so it exists even when init bails out
		// early.
		_Lock = new ReentrantLock();
		
		if (sActivity == null) { Log.e(TAG, "No Attachment call attach method"); return; }
		if (sActivity.mHandler == null) { Log.e(TAG, "No handler"); return; }
		
		// Setup runs later on the handler, so init returns before the SDK is ready.
		sActivity.mHandler.post(new Runnable() {
			@Override
			public void run() {
				OpenFeintSettings settings = new OpenFeintSettings(mAppName, mProductId, mSecretKey, mAppId);			
				OpenFeint.initialize(sActivity, settings, new OpenFeintDelegate() {
					@Override
					public void userLoggedIn(CurrentUser user) {
						super.userLoggedIn(user);
						Log.i(TAG, "OpenFeint user logged in");
						// The flag is set before nativeConnected, so native code that calls
						// isLogged from that callback already sees true.
						sLoggedIn = true;
						nativeConnected();
					}
					
					@Override
					public void userLoggedOut(User user) {
						Log.i(TAG, "OpenFeint user logged out");
						sLoggedIn = false;
					}
				});
				
				sInitialized = true;
				Notification.setDelegate(new Notification.Delegate() {
					@Override
					public boolean canShowNotification(Notification notification) {
						// Returns false for high-score and achievement notifications, which hides
						// the SDK popups for them; every other category is allowed.
						return notification.getCategory() != Notification.Category.HighScore &&
								notification.getCategory() != Notification.Category.Achievement;
					}
					
					@Override
					public void displayNotification(Notification notification) { }
				});
			}
		});
	}
	
	public static void end() {
		sActivity.mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (sLoggedIn) {
					OpenFeint.logoutUser();
				} else {
					Log.e(TAG, "OpenFeint not logged");					
				}
			}
		});
	}
	
	public static boolean isLogged() {
		return sLoggedIn;
	}
	
	public static boolean isInitialized() {
		return sInitialized;
	}
	
	/**
	 * Returns false before initialization without calling into the SDK.
	 */
	public static boolean isNetworkConnected() {
		if (!sInitialized) { return false; }
		return OpenFeint.isNetworkConnected();
	}
	
	public static void openLeaderboards() {
		if (sInitialized) {
			Dashboard.open();
		}
	}

	public static void openAchievements() {
		if (sInitialized) {
			Dashboard.openAchievements();
		}
	}
	
	public static void openLeaderBoard(final String leaderBoardId) {
		if (sInitialized) {
			Dashboard.openLeaderboard(leaderBoardId);
		}
	}
	
	/**
	 * The submit callbacks ignore the result, so native code never learns whether a score was
	 * accepted or was a new high score.
	 */
	public static void submitScore(final long score, final String leaderboardId) {
		if (sInitialized) {
			Score scoreOF = new Score(score);
			Leaderboard l = null;
			l = new Leaderboard(leaderboardId);
			if (l == null) { return; }
			if (scoreOF == null) { return; }
			scoreOF.submitTo(l, new Score.SubmitToCB() {
				@Override
				public void onSuccess(boolean newHighScore) { }

				@Override
				public void onFailure(String exceptionMessage) { }
			});
		}
	}
	
	public static void unlockAchievement(final String achievementId) {
		if (sInitialized) {
			Achievement achievementOF = new Achievement(achievementId);
			achievementOF.unlock(new Achievement.UnlockCB() {
				@Override
				public void onSuccess(boolean newUnlock) { }
			});
		}
	}
	
	/**
	 * Only logs the message; indexCB is accepted but nothing is sent back to native code.
	 */
	public static void scoreFetchFailure(String msg, int indexCB) {
		Log.i(TAG, "Failed to fetch scores: " + msg);
	}
	
	public static String getUserId() {
		String userId = "";
		// Returns an empty string both when the SDK is not initialized and when there is no
		// current user.
		if (sInitialized == false) { Log.e(TAG, "OpenFeint not initialized"); return ""; }
		CurrentUser user = OpenFeint.getCurrentUser();
		if (user != null) userId = user.userID();
		return	userId;
	}
	
	public static String getUserName() {
		String name = "";
		if (sInitialized == false) { Log.e(TAG, "OpenFeint not initialized"); return ""; }
		// If getCurrentUser returns null, the field access throws, the exception is caught, and
		// the empty name is returned.
		try {
			name = OpenFeint.getCurrentUser().name;
		}
		catch (Exception e) {
		}
		return name;		
	}
	
	public static void getUserScore(String leaderboardId, final int indexCB) {
		if (sInitialized == false) {
			Log.e(TAG, "OpenFeint not initialized");
			return;
		}
		final Leaderboard.GetUserScoreCB cb = new Leaderboard.GetUserScoreCB() {
			@Override
			public void onSuccess(Score score) {
				// A null score produces no native calls at all, not even the end call.
				if (score != null) {
					_Lock.lock();
					nativeAddScoreToUserScoreList(indexCB, score.user.name, score.rank, score.score);
					nativeUserScoreListEnd(indexCB);
					_Lock.unlock();
				}
			}
			@Override
			public void onFailure(String exceptionMessage) { 
			}
		};
		final Leaderboard leaderboard = new Leaderboard(leaderboardId);
		try
		{
			leaderboard.getUserScore(OpenFeint.getCurrentUser(), cb);
		}
		catch (Exception e)
		{
			// Exceptions thrown while starting the request are reported through scoreFetchFailure
			// instead of propagating to the caller.
			scoreFetchFailure(e.toString(), indexCB);
		}
	}
	
	public static void getAchievements() {
		if (sInitialized == false) {
			Log.e(TAG, "OpenFeint not initialized");
			return;
		}
		Achievement.list(new Achievement.ListCB() {
			@Override
			public void onSuccess(List<Achievement> achievementList) {
				Achievement ach;
				// Each achievement becomes one native add call with its id, texts, percentage and
				// unlock state, and the end call follows the loop.
				for (int i = 0; i < achievementList.size(); ++i) {
					ach = achievementList.get(i);
					nativeAddAchievementToAchievementList(ach.resourceID(), ach.title, ach.description, ach.percentComplete, ach.isUnlocked);
				}
				nativeAchievementListEnd();
			}
		});
	}
	
	public static void getScores(final String leaderboardId,
			final boolean friendsOnly, final int pageSize, final int indexCB) {
		if (sInitialized == false) {
			Log.e(TAG, "OpenFeint not initialized");
			return;
		}
		final Leaderboard.GetScoresCB cb = new Leaderboard.GetScoresCB() {
			@Override
			public void onSuccess(List<Score> scores) {
				// The lock spans every item and the end call, so a whole page reaches native code
				// as one uninterrupted sequence.
				_Lock.lock();
				Score score;
				for (int i = 0; i < scores.size(); ++i) {
					score = scores.get(i);
					if (friendsOnly == true) {
						nativeAddFriendsScoreToScoresList(indexCB, score.user.name, score.rank, score.score);
					} else {
						nativeAddScoreToScoresList(indexCB, score.user.name, score.rank, score.score);
					}
				}
				if (friendsOnly == true) {
					nativeFriendsScoresListEnd(indexCB);
				} else {
					nativeScoresListEnd(indexCB);
				}
				_Lock.unlock();
			}
			@Override
			public void onFailure(String exceptionMessage) { 
				scoreFetchFailure(exceptionMessage, indexCB);
			}
		};

		final Leaderboard leaderboard = new Leaderboard(leaderboardId);
		try
		{
			if (friendsOnly) {
				leaderboard.getFriendScores(cb);
			} else {
				leaderboard.getScores(cb);
			}
		}
		catch (Exception e)
		{
			scoreFetchFailure(e.toString(), indexCB);
		}
	}
	
	public static void getFriends() {
		if (sInitialized == false) {
			Log.e(TAG, "OpenFeint not initialized");
			return;
		}
		CurrentUser user = OpenFeint.getCurrentUser();
		// With no current user, the failure is only logged under index 0 and no friends-list calls
		// reach native code.
		if (user == null) { scoreFetchFailure("no user logged in", 0); return; }
		String name = user.name;
		User.GetFriendsCB cb = new User.GetFriendsCB() {
			@Override
			public void onSuccess(List<User> friends) {
				_Lock.lock();
				User friend;
				for (int i = 0; i < friends.size(); ++i) {
					friend = friends.get(i);
					nativeAddFriendsToFriendsList(friend.name);
				}
				nativeFriendsListEnd();
				_Lock.unlock();
			}
			
			@Override
			public void onFailure(String exceptionMessage) { 
				// Friend-list failures are logged through the same path as score failures, with
				// index 0 because this request carries no indexCB.
				scoreFetchFailure(exceptionMessage.toString(), 0);
			}
		};
		user.getFriends(cb);
	}
}
