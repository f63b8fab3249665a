/*
 * Holds ten strings that Gson fills from JSON keys such as info_card, idtt and all_max_amount.
 * toString, equals and hashCode each walk all ten fields in declaration order, and each handles
 * null fields. Numeric-looking values such as the max amounts stay strings; nothing here parses
 * them.
 */
package ru.torbetor.mobtk.paymenttk;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentTK2Model {

    @SerializedName("info_card")
    public String infoCard = null;

    @SerializedName("info_tariff")
    public String infoTariff = null;

    @SerializedName("info_balans")
    public String infoBalans = null;

    @SerializedName("info_lastdate")
    public String infoLastdate = null;

    @SerializedName("one_series")
    public String oneSeries = null;

    @SerializedName("all_series")
    public String allSeries = null;

    @SerializedName("mess")
    public String mess = null;

    @SerializedName("idtt")
    public String idtt = null;

    /**
     * Kept as a string like every other field; any conversion to a number happens outside this
     * class.
     */
    @SerializedName("one_max_amount")
    public String oneMaxAmount = null;

    @SerializedName("all_max_amount")
    public String allMaxAmount = null;


    /**
     * Labels use the JSON keys rather than the Java names; with every field null the output starts
     * "PaymentTK2Model(info_card=null, info_tariff=null".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("PaymentTK2Model(info_card=");
        builder.append(infoCard);
        builder.append(", info_tariff=");
        builder.append(infoTariff);
        builder.append(", info_balans=");
        builder.append(infoBalans);
        builder.append(", info_lastdate=");
        builder.append(infoLastdate);
        builder.append(", one_series=");
        builder.append(oneSeries);
        builder.append(", all_series=");
        builder.append(allSeries);
        builder.append(", mess=");
        builder.append(mess);
        builder.append(", idtt=");
        builder.append(idtt);
        builder.append(", one_max_amount=");
        builder.append(oneMaxAmount);
        builder.append(", all_max_amount=");
        builder.append(allMaxAmount);
        builder.append(')');
        return builder.toString();
    }

    /**
     * Fields are compared in declaration order with Intrinsics.areEqual, which counts null and
     * null as equal, and the first mismatch returns false.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PaymentTK2Model)) {
            return false;
        }
        PaymentTK2Model paymentTK2Model = (PaymentTK2Model) obj;
        if (!Intrinsics.areEqual(infoCard, paymentTK2Model.infoCard)) {
            return false;
        }
        if (!Intrinsics.areEqual(infoTariff, paymentTK2Model.infoTariff)) {
            return false;
        }
        if (!Intrinsics.areEqual(infoBalans, paymentTK2Model.infoBalans)) {
            return false;
        }
        if (!Intrinsics.areEqual(infoLastdate, paymentTK2Model.infoLastdate)) {
            return false;
        }
        if (!Intrinsics.areEqual(oneSeries, paymentTK2Model.oneSeries)) {
            return false;
        }
        if (!Intrinsics.areEqual(allSeries, paymentTK2Model.allSeries)) {
            return false;
        }
        if (!Intrinsics.areEqual(mess, paymentTK2Model.mess)) {
            return false;
        }
        if (!Intrinsics.areEqual(idtt, paymentTK2Model.idtt)) {
            return false;
        }
        if (!Intrinsics.areEqual(oneMaxAmount, paymentTK2Model.oneMaxAmount)) {
            return false;
        }
        return Intrinsics.areEqual(allMaxAmount, paymentTK2Model.allMaxAmount);
    }

    /**
     * Each step adds a field's hash, with 0 for null, then multiplies by 31; the tenth field is
     * added without the multiply. With only infoCard set to "a" (hash 97), the result is 97 times
     * 31 to the ninth power, wrapped to int.
     */
    public int hashCode() {
        String infoCardValue = infoCard;
        int lastHash = 0;
        int hash1 = (infoCardValue == null ? 0 : infoCardValue.hashCode()) * 31;
        String infoTariffValue = infoTariff;
        int hash2 = (hash1 + (infoTariffValue == null ? 0 : infoTariffValue.hashCode())) * 31;
        String infoBalansValue = infoBalans;
        int hash3 = (hash2 + (infoBalansValue == null ? 0 : infoBalansValue.hashCode())) * 31;
        String infoLastdateValue = infoLastdate;
        int hash4 = (hash3 + (infoLastdateValue == null ? 0 : infoLastdateValue.hashCode())) * 31;
        String oneSeriesValue = oneSeries;
        int hash5 = (hash4 + (oneSeriesValue == null ? 0 : oneSeriesValue.hashCode())) * 31;
        String allSeriesValue = allSeries;
        int hash6 = (hash5 + (allSeriesValue == null ? 0 : allSeriesValue.hashCode())) * 31;
        String messValue = mess;
        int hash7 = (hash6 + (messValue == null ? 0 : messValue.hashCode())) * 31;
        String idttValue = idtt;
        int hash8 = (hash7 + (idttValue == null ? 0 : idttValue.hashCode())) * 31;
        String oneMaxAmountValue = oneMaxAmount;
        int hash9 = (hash8 + (oneMaxAmountValue == null ? 0 : oneMaxAmountValue.hashCode())) * 31;
        String allMaxAmountValue = allMaxAmount;
        // lastHash starts at 0, so a null allMaxAmount adds nothing to hash9.
        if (allMaxAmountValue != null) {
            lastHash = allMaxAmountValue.hashCode();
        }
        return hash9 + lastHash;
    }
}
