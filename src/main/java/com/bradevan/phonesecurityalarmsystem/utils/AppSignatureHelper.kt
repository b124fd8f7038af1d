package com.bradevan.phonesecurityalarmsystem.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64

import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/**
 * The SMS Retriever only hands over messages that hold this app's 11-character hash, made from
 * the package name and the signing certificate. The app shows it to the user as the secret code.
 */
object AppSignatureHelper {
    private const val HASH_TYPE = "SHA-256"
    private const val NUM_HASHED_BYTES = 9
    private const val NUM_BASE64_CHAR = 11

    /**
     * Null without a context or a signature.
     */
    @JvmStatic
    fun getAppSignatures(context: Context?): String? {
        if (context == null) {
            return null
        }
        val packageName = context.packageName
        @Suppress("DEPRECATION")
        val signatures = context.packageManager
            .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        val signature = signatures?.firstOrNull() ?: return null
        val appInfo = packageName + " " + signature.toCharsString()
        val hashSignature = MessageDigest.getInstance(HASH_TYPE)
            .digest(appInfo.toByteArray(StandardCharsets.UTF_8))
            .copyOfRange(0, NUM_HASHED_BYTES)
        return Base64.encodeToString(hashSignature, Base64.NO_PADDING or Base64.NO_WRAP)
            .substring(0, NUM_BASE64_CHAR)
    }
}
