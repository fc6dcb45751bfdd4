/*
 * Relays game progress and app lifecycle signals to native listeners and keeps a few values in
 * UserPrefs. There are two listener channels. Listener objects sit in a static list, and
 * onGameEvent, onUserLevel, victory-count changes and account changes reach them by posting a
 * Runnable through AppContext.run that walks a snapshot from collectListeners. ListenerEx objects
 * sit in listenerExs, and the level start, exit and end calls notify them after first syncing the
 * victory count. setContext registers Application lifecycle callbacks that keep static flags for
 * whether the app has fully stopped and whether it went to the background without a click while
 * the game activity was paused.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.melteno.common.AppContext;
import com.melteno.common.Event;
import com.melteno.common.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class UnityGame {
  /**
   * Listeners in registration order; addListener keeps each instance at most once, compared with
   * equals.
   */
  private static final List<Listener> sListeners = new ArrayList<>();

  /**
   * @deprecated use {@link #addListener(Listener)} instead.
   */
  @Deprecated
  public static void setListener(Listener listener) {
    // Adds rather than replaces, so a listener set earlier stays registered alongside this one.
    addListener(listener);
  }

  public static void addListener(Listener n) {
    if (!sListeners.contains(n)) {
      sListeners.add(n);
    }
  }

  public static void removeListener(Listener listener) {
    sListeners.remove(listener);
  }

  public static Listener[] collectListeners() {
    synchronized (sListeners) {
      // Returns a copy so callbacks can add or remove listeners during dispatch without touching
      // the list being iterated, and null rather than an empty array when none is registered,
      // which is why every caller checks for null.
      return !sListeners.isEmpty() ? sListeners.toArray(new Listener[0]) : null;
    }
  }

  /**
   * Dispatch happens inside AppContext.run, so listeners receive the event when that Runnable
   * runs, with msg passed as null.
   */
  public static void onGameEvent(String eventId) {
    AppContext.run(new Runnable() {
      @Override
      public void run() {
        Listener[] listeners = collectListeners();
        if (listeners != null) {
          for (Listener listener : listeners) {
            listener.onGameEvent(eventId, null);
          }
        }
      }
    });
  }

  public static void onGameEvent(String eventId, String msg) {
    AppContext.run(new Runnable() {
      @Override
      public void run() {
        Listener[] listeners = collectListeners();
        if (listeners != null) {
          for (Listener listener : listeners) {
            listener.onGameEvent(eventId, msg);
          }
        }
      }
    });
  }

  /**
   * Nothing is stored here; the level only reaches listeners through onUserLevelDidChange.
   */
  public static void onUserLevel(int userLevel) {
    AppContext.run(new Runnable() {
      @Override
      public void run() {
        Listener[] listeners = collectListeners();
        if (listeners != null) {
          for (Listener listener : listeners) {
            listener.onUserLevelDidChange(userLevel);
          }
        }
      }
    });
  }

  /**
   * Returns the last count written by _updateVictoryCount, or 0 if none has been stored yet.
   */
  public static int getVictoryCount() {
    return UserPrefs.getIntegerForKey("victory_count", 0);
  }

  /**
   * Receives level start, exit, complete and fail; unlike Listener these go through
   * Event.notifyListeners rather than AppContext.run.
   */
  public static final Event<ListenerEx> listenerExs = new Event<>();

  public static void onPlayLevel(final int level, final int victoryCount, String script) {
    // The victory count is synced, and Listener told if it changed, before ListenerEx hears of the
    // level start; the exit and end calls keep the same order.
    _updateVictoryCount(victoryCount);
    listenerExs.notifyListeners(n -> n.onLevelStart(level));
  }

  public static void onExitLevel(final int level, final int victoryCount, String script) {
    _updateVictoryCount(victoryCount);
    listenerExs.notifyListeners(n -> n.onLevelExit(level));
  }

  public static void onLevelEnd(final int level, final boolean win, final int victoryCount, String script) {
    _updateVictoryCount(victoryCount);
    // win picks the callback: true gives onLevelComplete(level), false gives onLevelFail(level).
    listenerExs.notifyListeners(n -> {
      if (win) {
        n.onLevelComplete(level);
      } else {
        n.onLevelFail(level);
      }
    });
  }

  private static void _updateVictoryCount(final int victoryCount_) {
    // Writes and notifies only on change: with 3 stored, a call with 4 saves 4 and posts
    // onGameLevelDidChange(4); a second call with 4 does nothing.
    if (getVictoryCount() != victoryCount_) {
      UserPrefs.setIntegerForKey("victory_count", victoryCount_);
      AppContext.run(new Runnable() {
        @Override
        public void run() {
          Listener[] listeners = collectListeners();
          if (listeners != null) {
            for (Listener listener : listeners) {
              listener.onGameLevelDidChange(victoryCount_);
            }
          }
        }
      });
    }
  }

  private static Context sAppContext;
  /**
   * Fully qualified class name of the game activity, compared by isGameActivity.
   */
  private static String sGameActivityName;

  public static boolean isAppDidStop() {
    return sIsAppDidStop;
  }

  private static boolean sIsAppDidStop;

  public static boolean isAppPausedByUser() {
    return sIsAppPausedByUser;
  }

  private static boolean sIsAppPausedByUser;


  public static boolean isGameActivity(Activity activity) {
    // False until setContext supplies a name; matching is on the exact runtime class name, so a
    // subclass of the game activity does not match.
    return sGameActivityName != null && sGameActivityName.equals(activity.getClass().getName());
  }

  public static void setContext(Context context, String gameActivityName) {
    sAppContext = context;
    sGameActivityName = gameActivityName;

    // Lifecycle tracking is set up only for an Application context; any other context leaves
    // nActivity at 0 and the flags at false.
    if (sAppContext instanceof Application) {
      Application application = (Application) sAppContext;
      application.registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
          // Starting any activity clears the stop flag and any click recorded by
          // onUserClickAction.
          ++nActivity;
          sIsUserAction = false;
          sIsAppDidStop = false;
        }

        @Override
        public void onActivityStopped(Activity activity) {
          --nActivity;
          // Reaching 0 means every started activity has stopped and the app is in the background;
          // without a click recorded since the last start, this stop is flagged as paused by user.
          if (nActivity == 0) {
            sIsAppDidStop = true;
            if (!sIsUserAction) {
              sIsAppPausedByUser = true;
            }
          }
        }

        @Override
        public void onActivityPaused(Activity activity) {
          if (!sIsGameDidPause && isGameActivity(activity)) {
            sIsGameDidPause = true;
          }

          // Any pause clears the paused-by-user flag, so once set by a full stop it stays set only
          // until the next pause after the app returns.
          sIsAppPausedByUser = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
          if (sIsGameDidPause && isGameActivity(activity)) {
            sIsGameDidPause = false;
          }
        }
      });
    }
  }

  private static boolean sIsGameDidPause;

  /**
   * Started minus stopped activities, counted by the callbacks above.
   */
  private static int nActivity;

  /**
   * Set by a click while the game activity is paused; cleared on each activity start.
   */
  private static boolean sIsUserAction;

  public static void onUserClickAction() {
    // Clicks count only while the game activity is paused. Example: game paused, click sets
    // sIsUserAction, then the last stop leaves sIsAppPausedByUser false; with no click, the same
    // stop sets it true.
    if (!sIsGameDidPause) {
      return;
    }

    if (sIsAppPausedByUser) {
      sIsAppPausedByUser = false;
    } else {
      sIsUserAction = true;
    }
  }


  public static void setAccountId(final String accountId) {
    final String oldAccountId = UserPrefs.getStringForKey("account_id", "");
    // Notifies whenever the stored id is empty, even if the new one is too: with "" stored,
    // setAccountId("") still saves and posts onGameAccountDidChange(""), while an equal non-empty
    // id does nothing.
    if (TextUtils.isEmpty(oldAccountId) || !oldAccountId.equals(accountId)) {
      UserPrefs.setStringForKey("account_id", accountId);
      AppContext.run(() -> {
        Listener[] listeners = collectListeners();
        if (listeners != null) {
          for (Listener n : listeners) {
            n.onGameAccountDidChange(accountId);
          }
        }
      });
    }
  }

  public static String getAccountId() {
    // Empty string until setAccountId has stored a value.
    return UserPrefs.getStringForKey("account_id", "");
  }
  
  public interface Listener {
    void onUserLevelDidChange(int userLevel);

    /**
     * Receives the victory count from _updateVictoryCount, not a level number.
     */
    void onGameLevelDidChange(int gameLevel);

    void onGameAccountDidChange(String accountId);

    void onGameEvent(String eventId, String msg);
  }

  public interface ListenerEx {
    void onLevelStart(int level);

    void onLevelExit(int level);

    void onLevelComplete(int level);

    void onLevelFail(int level);
  }
}
