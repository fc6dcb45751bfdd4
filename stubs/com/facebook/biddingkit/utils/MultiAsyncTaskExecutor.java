// Stand-in for Meta BiddingKit (header bidding, not served): its task executor, which here runs
// each task on the caller's thread.
package com.facebook.biddingkit.utils;

import java.util.concurrent.Executor;

public class MultiAsyncTaskExecutor {
    public static final Executor GENERAL_EXECUTOR = Runnable::run;
}
