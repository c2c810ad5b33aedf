/*
 * Read-only row: every field is a String with a getter and no setter or constructor here, so
 * counts such as coinsEarned arrive as text and any unset field reads as null.
 */
package com.teltetix.inventivehr.model;

/** A coin request row of CoinHistoryAdapter. */
public class CoinModel {
    private String requestNo;
    private String requestDate;
    private String coinsEarned;
    private String coinsTotal;
    private String statusCode;
    private String actionDate;

    public String getRequestNo() {
        return requestNo;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getCoinsEarned() {
        return coinsEarned;
    }

    public String getCoinsTotal() {
        return coinsTotal;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getActionDate() {
        return actionDate;
    }
}
