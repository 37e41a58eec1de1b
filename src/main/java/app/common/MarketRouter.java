package app.common;

import android.content.Intent;
import android.util.Log;

/**
 * Bet parameters shared by the betting screens: the game type from the intent, the timing/types
 * pair that ApiService.placeBet takes, and the market-name check. GameHelper and GameTypeHelper
 * are the same logic under the names other screens import.
 */
public class MarketRouter {

    /** The "game_type" extra, "main" when absent. */
    public static String getGameType(Intent intent) {
        String gameType = intent != null ? intent.getStringExtra("game_type") : null;
        return gameType == null ? "main" : gameType;
    }

    /**
     * Returns {timing, types}. Starline bets send timing "1" and no types; main and jackpot bets
     * send the status (OPEN/CLOSE) as types and no timing. Callers repeat types once per bid.
     */
    public static String[] resolveTimingAndTypes(String gameType, String status) {
        if ("starline".equals(gameType)) {
            return new String[]{"1", null};
        }
        return new String[]{null, status};
    }

    /**
     * A market name must be non-empty; a starline market is a time of day such as "10:30 AM".
     */
    public static boolean isValidMarket(String marketName, String gameType) {
        if (marketName == null || marketName.trim().isEmpty()) {
            return false;
        }
        if ("starline".equals(gameType)) {
            return marketName.matches("\\d{1,2}:\\d{2} [AP]M");
        }
        return true;
    }

    public static void logSubmission(String gameType, String marketName, String timing, String types) {
        Log.d("MarketRouter", "Bet: gameType=" + gameType + ", market=" + marketName
                + ", timing=" + timing + ", types=" + types);
    }
}
