// Stand-in for Play Games' LeaderboardsClient: each leaderboard keeps every player's best score
// (higher is better) in a static in-memory map keyed by leaderboard id. All time spans and
// collections read the same all-time bests.
package com.google.android.gms.games;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LeaderboardsClient {
    /** Action of the leaderboard screen's Intent; no activity here answers it. */
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    /** String extra of that Intent: the leaderboard id. */
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    /** Leaderboard id -> player id -> best entry. */
    private static final Map<String, Map<String, Entry>> sBoards = new HashMap<>();
    private static long sSubmissionCount;

    private final GoogleSignInAccount mAccount;

    LeaderboardsClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        if (Games.refuses(mAccount)) {
            return Games.refused(mAccount);
        }
        Player player = Games.playerOf(mAccount);
        boolean newBest;
        synchronized (sBoards) {
            Map<String, Entry> board = sBoards.get(leaderboardId);
            if (board == null) {
                board = new HashMap<>();
                sBoards.put(leaderboardId, board);
            }
            Entry best = board.get(player.getPlayerId());
            // Higher always wins here, whereas a Play Games leaderboard can be set to rank lower
            // scores first.
            newBest = best == null || score > best.mScore;
            if (newBest) {
                board.put(player.getPlayerId(), new Entry(player, score, ++sSubmissionCount));
            } else {
                // The best score stays, shown with the player's current name and picture.
                board.put(player.getPlayerId(), new Entry(player, best.mScore, best.mOrder));
            }
        }
        // The task is already complete when returned, whereas the Play Games client completes it
        // only after the server answers.
        return Games.done(new ScoreSubmissionData(new ScoreSubmissionData.Result(newBest)));
    }

    /**
     * The best scores, highest first; equal scores are ordered by who reached them first.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span,
            int leaderboardCollection, int maxResults, boolean forceReload) {
        if (Games.refuses(mAccount)) {
            return Games.refused(mAccount);
        }
        // forceReload is ignored, as nothing is cached here; the Play Games client uses it to skip
        // its local cache.
        List<Entry> entries = new ArrayList<>();
        synchronized (sBoards) {
            Map<String, Entry> board = sBoards.get(leaderboardId);
            if (board != null) {
                entries.addAll(board.values());
            }
        }
        entries.sort((a, b) -> a.mScore != b.mScore
                ? Long.compare(b.mScore, a.mScore) : Long.compare(a.mOrder, b.mOrder));
        List<LeaderboardScore> scores = new ArrayList<>();
        long rank = 0;
        for (int i = 0; i < entries.size() && (maxResults <= 0 || i < maxResults); i++) {
            Entry entry = entries.get(i);
            if (i == 0 || entry.mScore != entries.get(i - 1).mScore) {
                rank = i + 1;
            }
            scores.add(new Score(entry, rank));
        }
        return Games.done(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(scores))));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (Games.refuses(mAccount)) {
            return Games.refused(mAccount);
        }
        return Games.done(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public static final class LeaderboardScores {
        private final LeaderboardScoreBuffer mScores;

        private LeaderboardScores(LeaderboardScoreBuffer scores) {
            mScores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return mScores;
        }
    }

    private static final class Entry {
        final Player mPlayer;
        final long mScore;
        /** When the score was reached, as a submission count. */
        final long mOrder;

        Entry(Player player, long score, long order) {
            mPlayer = player;
            mScore = score;
            mOrder = order;
        }
    }

    private static final class Score implements LeaderboardScore {
        private final Entry mEntry;
        private final long mRank;

        Score(Entry entry, long rank) {
            mEntry = entry;
            mRank = rank;
        }

        @Override
        public long getRank() {
            return mRank;
        }

        @Override
        public long getRawScore() {
            return mEntry.mScore;
        }

        @Override
        public Player getScoreHolder() {
            return mEntry.mPlayer;
        }

        @Override
        public String getScoreHolderDisplayName() {
            return mEntry.mPlayer.getDisplayName();
        }

        @Override
        public Uri getScoreHolderHiResImageUri() {
            return mEntry.mPlayer.getHiResImageUri();
        }
    }
}
