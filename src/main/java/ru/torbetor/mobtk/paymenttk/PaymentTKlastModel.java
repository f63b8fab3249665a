/*
 * Holds eight strings that Gson fills from the keys b33, b34, info_card, info_tariff, info_balans,
 * info_lastdate, series_card and mess. toString, equals and hashCode go through the fields in that
 * order and treat null as an ordinary value.
 */
package ru.torbetor.mobtk.paymenttk;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentTKlastModel {

    /**
     * The JSON key is b33 while the Java field is block33; toString prints the key form.
     */
    @SerializedName("b33")
    public String block33 = null;

    @SerializedName("b34")
    public String block34 = null;

    @SerializedName("info_card")
    public String infoCard = null;

    @SerializedName("info_tariff")
    public String infoTariff = null;

    @SerializedName("info_balans")
    public String infoBalans = null;

    @SerializedName("info_lastdate")
    public String infoLastdate = null;

    /**
     * series_card arrives as one string; no splitting or parsing happens in this class.
     */
    @SerializedName("series_card")
    public String seriesCard = null;

    @SerializedName("mess")
    public String mess = null;


    /**
     * With every field null the text reads "PaymentTKlastModel(b33=null, b34=null, info_card=null"
     * and continues through mess=null.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("PaymentTKlastModel(b33=");
        builder.append(block33);
        builder.append(", b34=");
        builder.append(block34);
        builder.append(", info_card=");
        builder.append(infoCard);
        builder.append(", info_tariff=");
        builder.append(infoTariff);
        builder.append(", info_balans=");
        builder.append(infoBalans);
        builder.append(", info_lastdate=");
        builder.append(infoLastdate);
        builder.append(", series_card=");
        builder.append(seriesCard);
        builder.append(", mess=");
        builder.append(mess);
        builder.append(')');
        return builder.toString();
    }

    /**
     * Null fails the instanceof test and returns false; the class is final, so no subclass
     * instance can be compared.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PaymentTKlastModel)) {
            return false;
        }
        PaymentTKlastModel paymentTKlastModel = (PaymentTKlastModel) obj;
        if (!Intrinsics.areEqual(block33, paymentTKlastModel.block33)) {
            return false;
        }
        if (!Intrinsics.areEqual(block34, paymentTKlastModel.block34)) {
            return false;
        }
        if (!Intrinsics.areEqual(infoCard, paymentTKlastModel.infoCard)) {
            return false;
        }
        if (!Intrinsics.areEqual(infoTariff, paymentTKlastModel.infoTariff)) {
            return false;
        }
        if (!Intrinsics.areEqual(infoBalans, paymentTKlastModel.infoBalans)) {
            return false;
        }
        if (!Intrinsics.areEqual(infoLastdate, paymentTKlastModel.infoLastdate)) {
            return false;
        }
        if (!Intrinsics.areEqual(seriesCard, paymentTKlastModel.seriesCard)) {
            return false;
        }
        return Intrinsics.areEqual(mess, paymentTKlastModel.mess);
    }

    /**
     * The hash is a 31-based fold over eight fields, starting with block33, where a null field
     * adds 0. With every field null, the result is 0.
     */
    public int hashCode() {
        String block33Value = block33;
        int lastHash = 0;
        // Example: with only block33 set to "a" (hash 97), the result is 97 times 31 to the
        // seventh power, wrapped to int; with only mess set to "a", it is just 97.
        int hash1 = (block33Value == null ? 0 : block33Value.hashCode()) * 31;
        String block34Value = block34;
        int hash2 = (hash1 + (block34Value == null ? 0 : block34Value.hashCode())) * 31;
        String infoCardValue = infoCard;
        int hash3 = (hash2 + (infoCardValue == null ? 0 : infoCardValue.hashCode())) * 31;
        String infoTariffValue = infoTariff;
        int hash4 = (hash3 + (infoTariffValue == null ? 0 : infoTariffValue.hashCode())) * 31;
        String infoBalansValue = infoBalans;
        int hash5 = (hash4 + (infoBalansValue == null ? 0 : infoBalansValue.hashCode())) * 31;
        String infoLastdateValue = infoLastdate;
        int hash6 = (hash5 + (infoLastdateValue == null ? 0 : infoLastdateValue.hashCode())) * 31;
        String seriesCardValue = seriesCard;
        int hash7 = (hash6 + (seriesCardValue == null ? 0 : seriesCardValue.hashCode())) * 31;
        String messValue = mess;
        // A null mess leaves lastHash at 0, so the result is hash7 unchanged.
        if (messValue != null) {
            lastHash = messValue.hashCode();
        }
        return hash7 + lastHash;
    }
}
