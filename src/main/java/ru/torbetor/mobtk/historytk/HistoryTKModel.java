/*
 * Target type for Gson when parsing history JSON: each field is bound to one JSON key through
 * SerializedName. Equality and hashing both handle nulls, so a partially filled record can still
 * be compared and hashed. Fields are public and mutable, and equals and hashCode read their
 * current values.
 */
package ru.torbetor.mobtk.historytk;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class HistoryTKModel{
    /**
     * SerializedName keys are matched exactly and case-sensitively, so the JSON must use this
     * casing, including the mixed forms term_CODE, oNAME, Route and vCode. A key spelled any other
     * way leaves its field null.
     */
    @SerializedName("DATE_OF")
    public String dateOf = null;
    @SerializedName("KIND")
    public String kind = null;
    @SerializedName("AMOUNT")
    public String amount = null;
    @SerializedName("AMOUNT_BAIL")
    public String amountBail = null;
    @SerializedName("OPERATION_SUMMA")
    public String operationSumma = null;
    @SerializedName("EP_BALANCE")
    public String epBalance = null;
    @SerializedName("ST_LIMIT")
    public String stLimit = null;
    @SerializedName("DATE_TO")
    public String dateTo = null;
    @SerializedName("CARD_SERIES")
    public String cardSeries = null;
    @SerializedName("NEW_CARD_SERIES")
    public String newCardSeries = null;
    @SerializedName("CARD_NUM")
    public String cardNum = null;
    @SerializedName("term_CODE")
    public String termCode = null;
    @SerializedName("oNAME")
    public String oName = null;
    @SerializedName("Route")
    public String route = null;
    @SerializedName("TICKET_NUM")
    public String ticketNum = null;
    @SerializedName("vCode")
    public String vCode = null;
    @SerializedName("RTM")
    public String rtm = null;

    @Override
    public final String toString() {
        // Prints each value under its JSON key rather than its Java field name, and shows null
        // fields as "null". The output differs from HistoryCell.toString only in the leading type
        // name.
        return "HistoryTKModel(DATE_OF=" + this.dateOf + ", KIND=" + this.kind + ", AMOUNT=" + this.amount + ", AMOUNT_BAIL=" + this.amountBail + ", OPERATION_SUMMA=" + this.operationSumma + ", EP_BALANCE=" + this.epBalance + ", ST_LIMIT=" + this.stLimit + ", DATE_TO=" + this.dateTo + ", CARD_SERIES=" + this.cardSeries + ", NEW_CARD_SERIES=" + this.newCardSeries + ", CARD_NUM=" + this.cardNum + ", term_CODE=" + this.termCode + ", oNAME=" + this.oName + ", Route=" + this.route + ", TICKET_NUM=" + this.ticketNum + ", vCode=" + this.vCode + ", RTM=" + this.rtm + ')';
    }

    /**
     * Returns true at once for the same instance. The instanceof check rejects null and any other
     * type, so a HistoryCell with the same values is never equal. Intrinsics.areEqual treats two
     * nulls as equal and a null against a string as different, and the checks stop at the first
     * differing field.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!( other instanceof HistoryTKModel)) {
            return false;
        }
        HistoryTKModel historyTKModel = (HistoryTKModel) other;
        if (!Intrinsics.areEqual(this.dateOf, historyTKModel.dateOf)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.kind, historyTKModel.kind)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.amount, historyTKModel.amount)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.amountBail, historyTKModel.amountBail)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.operationSumma, historyTKModel.operationSumma)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.epBalance, historyTKModel.epBalance)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.stLimit, historyTKModel.stLimit)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.dateTo, historyTKModel.dateTo)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cardSeries, historyTKModel.cardSeries)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.newCardSeries, historyTKModel.newCardSeries)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cardNum, historyTKModel.cardNum)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.termCode, historyTKModel.termCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.oName, historyTKModel.oName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.route, historyTKModel.route)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ticketNum, historyTKModel.ticketNum)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.vCode, historyTKModel.vCode)) {
            return false;
        }
        // The result for rtm becomes the method's result, because every earlier field has already
        // matched.
        return Intrinsics.areEqual(this.rtm, historyTKModel.rtm);
    }

    /**
     * Same 31-based fold as equals' field order, but a null field contributes 0 instead of
     * throwing. Example: a model whose only non-null field is rtm = "a" hashes to 97, the hash of
     * "a". With only vCode = "a" the result is 97 * 31 = 3007. Two equal models always get the
     * same value, because both methods use the same fields.
     */
    @Override
    public final int hashCode() {
        return ((((((((((((((((((((((((((((((((this.dateOf == null ? 0 : this.dateOf.hashCode()) * 31) + (this.kind == null ? 0 : this.kind.hashCode())) * 31) + (this.amount == null ? 0 : this.amount.hashCode())) * 31) + (this.amountBail == null ? 0 : this.amountBail.hashCode())) * 31) + (this.operationSumma == null ? 0 : this.operationSumma.hashCode())) * 31) + (this.epBalance == null ? 0 : this.epBalance.hashCode())) * 31) + (this.stLimit == null ? 0 : this.stLimit.hashCode())) * 31) + (this.dateTo == null ? 0 : this.dateTo.hashCode())) * 31) + (this.cardSeries == null ? 0 : this.cardSeries.hashCode())) * 31) + (this.newCardSeries == null ? 0 : this.newCardSeries.hashCode())) * 31) + (this.cardNum == null ? 0 : this.cardNum.hashCode())) * 31) + (this.termCode == null ? 0 : this.termCode.hashCode())) * 31) + (this.oName == null ? 0 : this.oName.hashCode())) * 31) + (this.route == null ? 0 : this.route.hashCode())) * 31) + (this.ticketNum == null ? 0 : this.ticketNum.hashCode())) * 31) + (this.vCode == null ? 0 : this.vCode.hashCode())) * 31) + (this.rtm != null ? this.rtm.hashCode() : 0);
    }
}
