/*
 * Value holder for one secondary card. All five strings are fixed by the constructor and are only
 * read through the getters.
 */
package com.yl.mine.secondary;

/**
 * One secondary card: the associate's name, the cardholder, mobile, bank and card number.
 */
public class SecondaryCardItem {
    private String secondaryCardName;
    private String cardholderName;
    private String mobile;
    private String bankName;
    /**
     * Kept as a string, which preserves leading zeros and lengths beyond the range of a long.
     */
    private String bankCardId;

    /**
     * The order is associate, holder, mobile, bank, card number. Swapped strings still compile, so
     * call sites must keep this order.
     */
    public SecondaryCardItem(String secondaryCardName, String cardholderName, String mobile, String bankName, String bankCardId) {
        this.secondaryCardName = secondaryCardName;
        this.cardholderName = cardholderName;
        this.mobile = mobile;
        this.bankName = bankName;
        this.bankCardId = bankCardId;
    }

    public String getSecondaryCardName() {
        return secondaryCardName;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCardId() {
        return bankCardId;
    }
}
