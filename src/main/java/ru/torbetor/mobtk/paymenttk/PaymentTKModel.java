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
    public String block33 = null;

    @SerializedName("b34")
    public String block34 = null;


    public String toString() {
        StringBuilder builder = new StringBuilder("PaymentTKModel(keyB=");
        builder.append(keyB);
        builder.append(", idtt=");
        builder.append(idtt);
        builder.append(", mess=");
        builder.append(mess);
        // The labels use the JSON names b33 and b34, not the Java field names.
        builder.append(", b33=");
        builder.append(block33);
        builder.append(", b34=");
        builder.append(block34);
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
        if (!Intrinsics.areEqual(block33, paymentTKModel.block33)) {
            return false;
        }
        return Intrinsics.areEqual(block34, paymentTKModel.block34);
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
        String block33Value = block33;
        int hash4 = (hash3 + (block33Value == null ? 0 : block33Value.hashCode())) * 31;
        String block34Value = block34;
        // The last field is added without a final multiply by 31.
        if (block34Value != null) {
            lastHash = block34Value.hashCode();
        }
        return hash4 + lastHash;
    }
}
