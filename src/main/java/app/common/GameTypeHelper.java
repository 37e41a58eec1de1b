/*
 * Exposes MarketRouter's resolveTimingAndTypes, isValidMarket and logSubmission under other names;
 * each method only delegates.
 */
package app.common;

/**
 * The bet-parameter logic of {@link MarketRouter} under the names SinglePanaBoxActivity uses.
 */
public class GameTypeHelper extends MarketRouter {

    public static String[] getTimingAndBetTypes(String gameType, String status) {
        // ("starline", "OPEN") gives {"1", null}; ("main", "OPEN") gives {null, "OPEN"}.
        return resolveTimingAndTypes(gameType, status);
    }

    public static boolean isValidMarketName(String marketName, String gameType) {
        return isValidMarket(marketName, gameType);
    }

    public static void logBetParams(String gameType, String marketName, String timing, String types) {
        logSubmission(gameType, marketName, timing, types);
    }
}
