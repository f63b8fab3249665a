package ru.torbetor.mobtk.paymenttk;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 * Response model with the key, idtt and message, plus the fields mapped from the JSON keys "b33"
 * and "b34".
 */
public final class PaymentTKModel {

    @SerializedName("keyB")
    public String keyB = null;

    @SerializedName("idtt")
    public String idtt = null;

    @SerializedName("mess")
    public String mess = null;

    @SerializedName("b33")
    public String option33 = null;

    @SerializedName("b34")
    public String option34 = null;


    public String toString() {
        StringBuilder builder = new StringBuilder("PaymentTKModel(keyB=");
        builder.append(keyB);
        builder.append(", idtt=");
        builder.append(idtt);
        builder.append(", mess=");
        builder.append(mess);
        // The labels use the JSON names b33 and b34, not the Java field names.
        builder.append(", b33=");
        builder.append(option33);
        builder.append(", b34=");
        builder.append(option34);
        builder.append(')');
        return builder.toString();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PaymentTKModel)) {
            return false;
        }
        PaymentTKModel paymentTKModel = (PaymentTKModel) obj;
        // Fields are compared in declaration order, with null equal to null.
        if (!Intrinsics.areEqual(keyB, paymentTKModel.keyB)) {
            return false;
        }
        if (!Intrinsics.areEqual(idtt, paymentTKModel.idtt)) {
            return false;
        }
        if (!Intrinsics.areEqual(mess, paymentTKModel.mess)) {
            return false;
        }
        if (!Intrinsics.areEqual(option33, paymentTKModel.option33)) {
            return false;
        }
        return Intrinsics.areEqual(option34, paymentTKModel.option34);
    }

    /**
     * The hash folds the five fields by 31 in declaration order, with null adding 0, and it agrees
     * with equals.
     */
    public int hashCode() {
        String keyBValue = keyB;
        int lastHash = 0;
        // Overflow wraps silently, which is acceptable for a hash.
        int hash1 = (keyBValue == null ? 0 : keyBValue.hashCode()) * 31;
        String idttValue = idtt;
        int hash2 = (hash1 + (idttValue == null ? 0 : idttValue.hashCode())) * 31;
        String messValue = mess;
        int hash3 = (hash2 + (messValue == null ? 0 : messValue.hashCode())) * 31;
        String option33Value = option33;
        int hash4 = (hash3 + (option33Value == null ? 0 : option33Value.hashCode())) * 31;
        String option34Value = option34;
        // The last field is added without a final multiply by 31.
        if (option34Value != null) {
            lastHash = option34Value.hashCode();
        }
        return hash4 + lastHash;
    }
}
