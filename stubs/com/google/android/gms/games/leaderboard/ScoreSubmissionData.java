// Stand-in for Play Games' ScoreSubmissionData: what a score submission achieved.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {
    private final Result mAllTimeResult;

    public ScoreSubmissionData(Result allTimeResult) {
        mAllTimeResult = allTimeResult;
    }

    /**
     * Only all-time bests are kept, so every time span reports the all-time result.
     */
    public Result getScoreResult(int timeSpan) {
        return mAllTimeResult;
    }

    public static final class Result {
        /** Whether the submitted score beat the player's earlier best. */
        public final boolean newBest;

        public Result(boolean newBest) {
            this.newBest = newBest;
        }
    }
}
