/*
 * Holds one passbook row's bet fields, fixed after construction. The no-argument constructor gives
 * a non-expandable row whose strings are all empty rather than null, so that row's getters never
 * return null.
 */
package app.common;

/**
 * The bet detail of one passbook row. Rows that are not bets (deposits, withdrawals) are not
 * expandable and carry no detail.
 */
public class PassbookDetail {
    private final boolean expandable;
    private final String type;
    private final String game;
    private final String market;
    private final String played;
    private final String win;
    private final String bid;
    private final String status;
    private final String number;

    /** A row with no bet detail. */
    public PassbookDetail() {
        this(false, "", "", "", "", "", "", "", "");
    }

    /**
     * Values are stored as given, with no null or empty check, so a null passed here comes back
     * from its getter.
     */
    public PassbookDetail(boolean expandable, String type, String game, String market, String played,
                          String win, String bid, String status, String number) {
        this.expandable = expandable;
        this.type = type;
        this.game = game;
        this.market = market;
        this.played = played;
        this.win = win;
        this.bid = bid;
        this.status = status;
        this.number = number;
    }

    /**
     * Only this flag says whether the row has detail; the strings are not checked against it.
     */
    public boolean isExpandable() {
        return expandable;
    }

    public String getType() {
        return type;
    }

    public String getGame() {
        return game;
    }

    public String getMarket() {
        return market;
    }

    public String getPlayed() {
        return played;
    }

    public String getWin() {
        return win;
    }

    public String getBid() {
        return bid;
    }

    public String getStatus() {
        return status;
    }

    public String getNumber() {
        return number;
    }
}
