/*
 * Holds one market row: its name, open and close times, a player count, status and result, plus
 * helpers derived from these for display. The status string drives both isActive and
 * getStatusColor, and both treat the same three running variants as one group. equals and hashCode
 * use seven fields and leave out statusDisplay and marketId. They call methods on name, openTime,
 * closeTime, status and result directly, so objects built with the no-argument constructor need
 * those fields set before they are compared or hashed.
 */
package com.evveza.proplus;

public class Market {
    private int itemNumber;
    private String name;
    private String openTime;
    private String closeTime;
    private int fakeUsers;
    private String status; // RUNNING, RUNNING CLOSE, RUNNING_TO_CLOSE, HOLIDAY, CLOSED
    private String result;
    private String statusDisplay; // Status text for display
    private int marketId;

    public Market(int itemNumber, String name, String openTime, String closeTime, int fakeUsers, String status, String result) {
        this.itemNumber = itemNumber;
        this.name = name;
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.fakeUsers = fakeUsers;
        this.status = status;
        this.result = result;
        // statusDisplay starts as a copy of status and changes only through setStatusDisplay.
        this.statusDisplay = status;
    }

    // Default constructor
    public Market() {
        // Every String field stays null and marketId stays 0 until the setters run.
        this.fakeUsers = 0;
    }

    // Getters
    public int getItemNumber() {
        return itemNumber;
    }

    public String getName() {
        return name;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public int getFakeUsers() {
        return fakeUsers;
    }

    public String getFakeUsersText() {
        // Example: 42 gives "42 Playing".
        return fakeUsers + " Playing";
    }

    public String getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }

    public String getStatusDisplay() {
        return statusDisplay;
    }

    public int getMarketId() {
        return marketId;
    }

    // Setters
    public void setItemNumber(int itemNumber) {
        this.itemNumber = itemNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public void setFakeUsers(int fakeUsers) {
        this.fakeUsers = fakeUsers;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setStatusDisplay(String statusDisplay) {
        this.statusDisplay = statusDisplay;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    // Utility methods
    public String getTimeRange() {
        // A null time is printed as "null" by string concatenation.
        return openTime + " - " + closeTime;
    }

    public boolean isActive() {
        // Calling equalsIgnoreCase on the literal makes a null status give false instead of
        // throwing.
        return "RUNNING".equalsIgnoreCase(status) || "RUNNING CLOSE".equalsIgnoreCase(status) || "RUNNING_TO_CLOSE".equalsIgnoreCase(status);
    }

    public int getStatusColor() {
        // toUpperCase needs a non-null status. A lower-case "running close" still matches "RUNNING
        // CLOSE", and any unlisted status falls to the same red as CLOSED.
        switch (status.toUpperCase()) {
            case "RUNNING":
                return 0xFF00FF00; // GREEN
            case "RUNNING CLOSE":
            case "RUNNING_TO_CLOSE":
                return 0xFFFF9800; // ORANGE
            case "CLOSED":
                return 0xFFFF0000; // RED
            case "HOLIDAY":
                return 0xFF9C27B0; // PURPLE
            default:
                return 0xFFFF0000; // RED
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Market market = (Market) obj;
        // Two markets that differ only in marketId or statusDisplay compare equal.
        return itemNumber == market.itemNumber &&
                fakeUsers == market.fakeUsers &&
                name.equals(market.name) &&
                openTime.equals(market.openTime) &&
                closeTime.equals(market.closeTime) &&
                status.equals(market.status) &&
                result.equals(market.result);
    }

    @Override
    public int hashCode() {
        // Combines the same seven fields with the usual multiply-by-31 scheme, so equal objects
        // hash equally. The local named result hides the field, which is why the last step reads
        // this.result.
        int result = itemNumber;
        result = 31 * result + name.hashCode();
        result = 31 * result + openTime.hashCode();
        result = 31 * result + closeTime.hashCode();
        result = 31 * result + fakeUsers;
        result = 31 * result + status.hashCode();
        result = 31 * result + this.result.hashCode();
        return result;
    }
}
