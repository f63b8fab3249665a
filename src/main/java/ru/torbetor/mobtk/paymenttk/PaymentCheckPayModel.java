/*
 * Holds the "status" string of a Gson-parsed response, with equality, hash and text based on that
 * one value.
 */
package ru.torbetor.mobtk.paymenttk;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentCheckPayModel {

    /**
     * Left null when the JSON has no "status" key.
     */
    @SerializedName("status")
    public String status = null;


    public String toString() {
        StringBuilder builder = new StringBuilder("PaymentCheckPayModel(status=");
        builder.append(status);
        builder.append(')');
        return builder.toString();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PaymentCheckPayModel)) {
            return false;
        }
        // Intrinsics.areEqual treats two nulls as equal, so two empty models are equal and both
        // hash to 0.
        return Intrinsics.areEqual(status, ((PaymentCheckPayModel) obj).status);
    }

    public int hashCode() {
        String value = status;
        return value == null ? 0 : value.hashCode();
    }
}
