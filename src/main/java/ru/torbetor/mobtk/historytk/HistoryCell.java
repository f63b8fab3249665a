/*
 * Holds one history row as 17 string fields with value semantics: a full constructor,
 * field-by-field equality and a hash over the same fields. The field set and the labels in
 * toString match the JSON keys of HistoryTKModel, but nothing here converts between the two types.
 */
package ru.torbetor.mobtk.historytk;

import kotlin.jvm.internal.Intrinsics;

public final class HistoryCell {
    /**
     * Every field is public and mutable, and equals and hashCode read the fields at call time.
     * Changing a field after the cell is stored in a hash-based collection leaves it under its old
     * hash.
     */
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
        // Labels each value with its JSON-style key, for example termCode as term_CODE. A null
        // field prints as "null" through string concatenation.
        return "Cell(DATE_OF=" + this.dateOf + ", KIND=" + this.kind + ", AMOUNT=" + this.amount + ", AMOUNT_BAIL=" + this.amountBail + ", OPERATION_SUMMA=" + this.operationSumma + ", EP_BALANCE=" + this.epBalance + ", ST_LIMIT=" + this.stLimit + ", DATE_TO=" + this.dateTo + ", CARD_SERIES=" + this.cardSeries + ", NEW_CARD_SERIES=" + this.newCardSeries + ", CARD_NUM=" + this.cardNum + ", term_CODE=" + this.termCode + ", oNAME=" + this.oName + ", Route=" + this.route + ", TICKET_NUM=" + this.ticketNum + ", vCode=" + this.vCode + ", RTM=" + this.rtm + ')';
    }

    /**
     * Folds the fields in declaration order with multiplier 31. dateOf ends up weighted by 31^16
     * and rtm is added last with weight 1, and int arithmetic wraps on overflow. When no field is
     * null, this gives the same value as HistoryTKModel.hashCode for the same strings.
     */
    @Override
    public final int hashCode() {
        // Unlike equals, this dereferences dateOf and rtm directly, so a cell with either of them
        // null throws here while equals still treats null fields as equal. The other fields are
        // folded in, each step multiplying by 31.
        return this.rtm.hashCode() + ((((((((((((((((((((((((((((((this.dateOf.hashCode()*31) + this.kind.hashCode()) * 31) + this.amount.hashCode()) * 31) + this.amountBail.hashCode()) * 31) + this.operationSumma.hashCode()) * 31) + this.epBalance.hashCode()) * 31) + this.stLimit.hashCode()) * 31) + this.dateTo.hashCode()) * 31) + this.cardSeries.hashCode()) * 31) + this.newCardSeries.hashCode()) * 31) + this.cardNum.hashCode()) * 31) + this.termCode.hashCode()) * 31) + this.oName.hashCode()) * 31) + this.route.hashCode()) * 31) + this.ticketNum.hashCode()) * 31) + this.vCode.hashCode()) * 31;
    }

    /**
     * Stores each argument as given, with no null check. Because hashCode calls hashCode on every
     * field, it needs every field to be non-null, while equals works with nulls.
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
     * Returns true at once for the same instance. The instanceof test rejects null and every other
     * type, including a HistoryTKModel holding identical values. The fields are compared in
     * declaration order, and the method returns false at the first one that differs.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!( other instanceof HistoryCell)) {
            return false;
        }
        HistoryCell cell = (HistoryCell) other;
        if (!Intrinsics.areEqual(this.dateOf, cell.dateOf)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.kind, cell.kind)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.amount, cell.amount)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.amountBail, cell.amountBail)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.operationSumma, cell.operationSumma)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.epBalance, cell.epBalance)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.stLimit, cell.stLimit)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.dateTo, cell.dateTo)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cardSeries, cell.cardSeries)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.newCardSeries, cell.newCardSeries)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cardNum, cell.cardNum)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.termCode, cell.termCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.oName, cell.oName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.route, cell.route)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ticketNum, cell.ticketNum)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.vCode, cell.vCode)) {
            return false;
        }
        // rtm is the last field, so its comparison alone decides the result once all earlier
        // fields have matched.
        return Intrinsics.areEqual(this.rtm, cell.rtm);
    }
}
