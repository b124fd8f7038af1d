package com.bradevan.phonesecurityalarmsystem.billing

/**
 * A screen that holds a BillingManager for its purchase buttons.
 */
interface BillingProvider {
    fun getBillingManager(): BillingManager
}
