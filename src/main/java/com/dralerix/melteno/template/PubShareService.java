package com.dralerix.melteno.template;

import java.lang.ref.WeakReference;

/**
 * Holds the current game handler (the game screen), without keeping it alive.
 */
public class PubShareService {
    private static final PubShareService sInstance = new PubShareService();
    private WeakReference<GameHandlerInterface> mGameHandler = new WeakReference<>(null);

    public static PubShareService getInstance() {
        return sInstance;
    }

    public void setGameHandler(GameHandlerInterface handler) {
        mGameHandler = new WeakReference<>(handler);
    }

    public GameHandlerInterface getGameHandler() {
        return mGameHandler.get();
    }
}
