package app.common;

/**
 * The bet-parameter logic of {@link MarketRouter} under the name TriplePanaBoxActivity imports.
 */
public class GameHelper extends MarketRouter {

    public static void logMarketDetails(String gameType, String marketName, String timing, String types) {
        logSubmission(gameType, marketName, timing, types);
    }
}
