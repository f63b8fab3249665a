package ru.torbetor.mobtk.historytk;

import util.KotlinUtils;

/**
 * Holds one history row as plain strings; equals, hashCode and toString all cover every field in
 * the same order.
 */
public final class HistoryCell {
    public String dateOf;
    public String kind;
    public String amount;
    public String amountBail;
    public String operationSumma;
    public String epBalance;
    public String stLimit;
    public String dateTo;
    public String cardSeries;
    public String newCardSeries;
    public String cardNum;
    public String termCode;
    public String oName;
    public String route;
    public String ticketNum;
    public String vCode;
    public String rtm;

    @Override
    public final String toString() {
        return "Cell(DATE_OF=" + this.dateOf + ", KIND=" + this.kind + ", AMOUNT=" + this.amount + ", AMOUNT_BAIL=" + this.amountBail + ", OPERATION_SUMMA=" + this.operationSumma + ", EP_BALANCE=" + this.epBalance + ", ST_LIMIT=" + this.stLimit + ", DATE_TO=" + this.dateTo + ", CARD_SERIES=" + this.cardSeries + ", NEW_CARD_SERIES=" + this.newCardSeries + ", CARD_NUM=" + this.cardNum + ", term_CODE=" + this.termCode + ", oNAME=" + this.oName + ", Route=" + this.route + ", TICKET_NUM=" + this.ticketNum + ", vCode=" + this.vCode + ", RTM=" + this.rtm + ')';
    }

    @Override
    public final int hashCode() {
        // Unlike equals, this dereferences dateOf and rtm directly, so a cell with either of them
        // null throws here while equals still treats null fields as equal. The other fields go
        // through the helper in the fold, each step multiplying by 31.
        return this.rtm.hashCode()+androidx.activity.result.a_2.a(this.vCode,androidx.activity.result.a_2.a(this.ticketNum,androidx.activity.result.a_2.a(this.route,androidx.activity.result.a_2.a(this.oName,androidx.activity.result.a_2.a(this.termCode,androidx.activity.result.a_2.a(this.cardNum,androidx.activity.result.a_2.a(this.newCardSeries,androidx.activity.result.a_2.a(this.cardSeries,androidx.activity.result.a_2.a(this.dateTo,androidx.activity.result.a_2.a(this.stLimit,androidx.activity.result.a_2.a(this.epBalance,androidx.activity.result.a_2.a(this.operationSumma,androidx.activity.result.a_2.a(this.amountBail,androidx.activity.result.a_2.a(this.amount,androidx.activity.result.a_2.a(this.kind,this.dateOf.hashCode()*31,31),31),31),31),31),31),31),31),31),31),31),31),31),31),31);
    }

    /**
     * Fields are stored as given, with no copying or checks, and stay public and mutable, so
     * changing one after the cell is put in a hash set or used as a map key loses it there.
     */
    public HistoryCell(String dateOf, String kind, String amount, String amountBail, String operationSumma, String epBalance, String stLimit, String dateTo, String cardSeries, String newCardSeries, String cardNum, String termCode, String oName, String route, String ticketNum, String vCode, String rtm) {
        this.dateOf = dateOf;
        this.kind = kind;
        this.amount = amount;
        this.amountBail = amountBail;
        this.operationSumma = operationSumma;
        this.epBalance = epBalance;
        this.stLimit = stLimit;
        this.dateTo = dateTo;
        this.cardSeries = cardSeries;
        this.newCardSeries = newCardSeries;
        this.cardNum = cardNum;
        this.termCode = termCode;
        this.oName = oName;
        this.route = route;
        this.ticketNum = ticketNum;
        this.vCode = vCode;
        this.rtm = rtm;
    }

    /**
     * Two cells are equal only when all seventeen fields match; a null field matches only another
     * null.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!( other instanceof HistoryCell)) {
            return false;
        }
        HistoryCell kharItem = (HistoryCell) other;
        if (!KotlinUtils.areEqual(this.dateOf, kharItem.dateOf)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.kind, kharItem.kind)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.amount, kharItem.amount)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.amountBail, kharItem.amountBail)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.operationSumma, kharItem.operationSumma)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.epBalance, kharItem.epBalance)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.stLimit, kharItem.stLimit)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.dateTo, kharItem.dateTo)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.cardSeries, kharItem.cardSeries)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.newCardSeries, kharItem.newCardSeries)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.cardNum, kharItem.cardNum)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.termCode, kharItem.termCode)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.oName, kharItem.oName)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.route, kharItem.route)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.ticketNum, kharItem.ticketNum)) {
            return false;
        }
        if (!KotlinUtils.areEqual(this.vCode, kharItem.vCode)) {
            return false;
        }
        return KotlinUtils.areEqual(this.rtm, kharItem.rtm);
    }
}
