/*
 * Wraps the Play Billing client to sell and check one in-app premium item, and mirrors ownership
 * into a stored premium flag. Building the object opens the connection. A successful setup starts
 * two lookups: one for the item's details and one for existing purchases. Every outcome is written
 * to billingCallback, whose observer logs it and passes it to the listener, so callers see setup,
 * purchase and query results through one stream. A purchase can only be launched once the details
 * lookup has succeeded.
 */
package com.bradevan.phonesecurityalarmsystem.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.bradevan.phonesecurityalarmsystem.enums.BillingResponse
import com.bradevan.phonesecurityalarmsystem.utils.LogUtil
import com.bradevan.phonesecurityalarmsystem.utils.SharedPrefUtil
import java.util.ArrayList
import kotlin.properties.Delegates

class BillingManager(context: Context) {

    /**
     * Receives each billingCallback change and each launch error code; while it is null, events
     * are only logged.
     */
    var listener: BillingResponseListener? = null
    /**
     * Stays null until the details query returns OK, and until then purchasePremiumClick does
     * nothing.
     */
    private var skuDetailsList: List<SkuDetails>? = null
    private val prefUtil: SharedPrefUtil

    companion object {
        private const val LOG_TAG = "BillingManager"
        private const val SKU_GET_PREMIUM_NAME = "phonesecurityalarmsystem_get_premium_sku"
    }

    /**
     * Delegates.observable runs this block on every assignment, even when the new value equals the
     * old one, and the re-notify in querySkuDetails relies on that.
     */
    var billingCallback: BillingResponse by Delegates.observable(BillingResponse.NO_RESPONSE) { property, oldValue, newValue ->
        val v = "BillingCallback changed: property = $property, oldValue = $oldValue, newValue = $newValue"
        LogUtil.d(LOG_TAG, v)
        listener?.onCall(newValue)
    }

    /**
     * Only opens the purchase screen for the premium item; the purchase outcome arrives later
     * through purchasesUpdatedListener.
     */
    fun purchasePremiumClick(activity: Activity) {
        skuDetailsList?.forEach { item ->
            if (SKU_GET_PREMIUM_NAME == item?.sku) {
                val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(item)
                    .build()
                val responseCode = mBillingClient.launchBillingFlow(activity, flowParams)
                // Only launch failures are handled here; OK, USER_CANCELED and any other code fall
                // through without action.
                when (responseCode.responseCode) {
                    BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                    BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                    BillingClient.BillingResponseCode.ERROR -> listener?.onError(responseCode.responseCode)
                    // An already-owned item sets the premium flag but leaves billingCallback
                    // unchanged.
                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> storeRecordPref(true)
                }
            }
        }
    }

    private fun querySkuDetails() {
        val skuList: MutableList<String> = ArrayList()
        skuList.add(SKU_GET_PREMIUM_NAME)
        // Requests just the premium item, as an in-app product rather than a subscription.
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        mBillingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetails ->
            val responseCode = billingResult.responseCode
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                skuDetailsList = skuDetails
                // Re-notify the listener with the current state now that details are available
                billingCallback = billingCallback
            }
        }
    }

    /**
     * Handles purchase flow results. OK with a list reports BILLING_OK, and each purchased item
     * can then overwrite that with PURCHASE_SUCCESS. OK with a null list, or any code other than
     * OK or USER_CANCELED, reports PURCHASE_ERROR.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            when {
                billingResult != null && BillingClient.BillingResponseCode.OK == billingResult.responseCode && purchases != null -> {
                    billingCallback = BillingResponse.BILLING_OK
                    purchases.forEach { handlePurchase(it) }
                }
                billingResult != null && BillingClient.BillingResponseCode.USER_CANCELED == billingResult.responseCode -> billingCallback = BillingResponse.PURCHASE_CANCELLED
                else -> billingCallback = BillingResponse.PURCHASE_ERROR
            }
        }

    private val billingClientStateListener =
        object : BillingClientStateListener {
            // Both queries are started back to back, and their callbacks can arrive in either
            // order; any non-OK setup starts neither and reports BILLING_UNAVAILABLE.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (BillingClient.BillingResponseCode.OK == billingResult.responseCode) {
                    querySkuDetails()
                    queryPurchases()
                } else {
                    billingCallback = BillingResponse.BILLING_UNAVAILABLE
                }
            }

            override fun onBillingServiceDisconnected() {
                billingCallback = BillingResponse.BILLING_DISCONNECTED
            }
        }

    /**
     * Declared after both listeners so that they are already initialized when handed to the
     * builder; declared above them, it would receive null references.
     */
    private val mBillingClient= BillingClient.newBuilder(context)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases()
        .build()

    /**
     * Runs after every property initializer above, so mBillingClient already exists when the
     * connection starts.
     */
    init {
        mBillingClient.startConnection(billingClientStateListener)
        prefUtil = SharedPrefUtil(context.applicationContext)
    }

    /**
     * Only the PURCHASED state counts, so pending or null purchases emit nothing. The flag is
     * stored only for a purchase not yet acknowledged, once the acknowledge call responds; an
     * already-acknowledged purchase reports success without writing the flag.
     */
    private fun handlePurchase(purchase: Purchase?) {
        purchase?.let {
            if (Purchase.PurchaseState.PURCHASED == it.purchaseState) {
                billingCallback = BillingResponse.PURCHASE_SUCCESS
                if (!it.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(it.purchaseToken)
                        .build()
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams) {
                        storeRecordPref(true)
                    }
                }
            }
        }
    }

    private fun queryPurchases() {
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, purchases ->
            LogUtil.d(LOG_TAG, "queryPurchases$purchases")
            val responseCode = billingResult.responseCode
            // Any purchased entry containing the premium SKU reports PURCHASE_QUERY_ITEM_OWNED and
            // stores true; entries for other SKUs are skipped.
            for (purchase in purchases) {
                val skus = purchase.skus
                if (skus.contains(SKU_GET_PREMIUM_NAME) && Purchase.PurchaseState.PURCHASED == purchase.purchaseState) {
                    billingCallback = BillingResponse.PURCHASE_QUERY_ITEM_OWNED
                    storeRecordPref(true)
                }
            }
            // An empty list or an ITEM_NOT_OWNED code clears the flag. A non-empty list with no
            // matching purchase leaves the flag and billingCallback untouched: for example, one
            // purchase of another SKU matches nothing in the loop and fails both tests here.
            if (purchases.isEmpty() || responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                billingCallback = BillingResponse.PURCHASE_QUERY_ITEM_NOT_OWNED
                storeRecordPref(false)
            }
        }
    }

    /**
     * Every write to the premium flag in this class goes through here.
     */
    private fun storeRecordPref(shouldShow: Boolean) {
        prefUtil.storeIsPremium(shouldShow)
    }
}
