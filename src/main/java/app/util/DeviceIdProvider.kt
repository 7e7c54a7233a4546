/*
 * Reads the device's Android ID from secure settings and reshapes it into a fixed, colon-separated
 * form.
 */
package app.util

import android.content.Context
import android.provider.Settings

object DeviceIdProvider {
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return formatUniqueId(androidId)
    }
    
    /**
     * Pads with '0' or truncates to exactly 16 characters, doubles that to 32, then joins it as 16
     * two-character pairs with 15 colons. For example, "abc" becomes
     * "abc0000000000000abc0000000000000" and then "ab:c0:00:00:00:00:00:00:ab:c0:...".
     */
    fun formatUniqueId(uniqueIdentifier: String): String {
        val stringBuilder = StringBuilder(uniqueIdentifier)
        while (stringBuilder.length < 16) {
            stringBuilder.append("0")
        }

        val formattedUniqueIdentifier = if (stringBuilder.length > 16) {
            stringBuilder.substring(0, 16)
        } else {
            stringBuilder.toString()
        }

        val doubledUniqueIdentifier = formattedUniqueIdentifier + formattedUniqueIdentifier


        // Join every pair of characters with a colon
        val finalStringBuilder = StringBuilder()
        // Step 2 over the 32-character string visits offsets 0 through 30, and the check below
        // leaves no colon after the last pair.
        for (i in 0..doubledUniqueIdentifier.length - 2 step 2) {
            val segment = doubledUniqueIdentifier.substring(i, i + 2)
            finalStringBuilder.append(segment)
            if (i != doubledUniqueIdentifier.length - 2) {
                finalStringBuilder.append(":")
            }
        }

        return finalStringBuilder.toString()
    }
}
