/*
 * Receives billing state changes and raw launch error codes from BillingManager.
 */
package com.bradevan.phonesecurityalarmsystem.billing

import com.bradevan.phonesecurityalarmsystem.enums.BillingResponse

interface BillingResponseListener {
    fun onCall(response: BillingResponse)
    fun onError(responseCode: Int)
}
