/*
 * Lists the outcomes that billing calls can report, from purchase results to connection state and
 * ownership queries.
 */
package com.bradevan.phonesecurityalarmsystem.enums

enum class BillingResponse{
    PURCHASE_SUCCESS,
    PURCHASE_CANCELLED,
    PURCHASE_ERROR,
    NO_RESPONSE,
    BILLING_UNAVAILABLE,
    BILLING_DISCONNECTED,
    BILLING_OK,
    PURCHASE_QUERY_ITEM_OWNED,
    PURCHASE_QUERY_ITEM_NOT_OWNED
}
