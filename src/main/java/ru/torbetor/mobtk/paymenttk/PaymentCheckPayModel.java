package ru.torbetor.mobtk.paymenttk;

import androidx.activity.result.a_2;

import json.JsonName;
import support.KotlinSupport;

/**
 * Holds the status of a payment check, taken from the JSON "status" field.
 */
public final class PaymentCheckPayModel {

    @JsonName("status")
    public String status = null;


    public String toString() {
        StringBuilder builder = a_2.d("PaymentCheckPayModel(status=");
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
        // Two models are equal when their status strings match, and two null statuses count as
        // equal.
        return KotlinSupport.areEqual(status, ((PaymentCheckPayModel) obj).status);
    }

    public int hashCode() {
        String value = status;
        return value == null ? 0 : value.hashCode();
    }
}
