/*
 * Requests a runtime permission once when first composed, reporting the user's answer through
 * onResult.
 */
package ui.common

import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

@Composable
fun RequestPermission(permission: String, onResult: (granted: Boolean) -> Unit) {
    val launcher = rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission(), onResult = onResult)
    val context = LocalContext.current

    // Keyed on Unit, the check runs once per entry into composition, not on recompositions; when
    // the permission is already granted, no request is launched and onResult is not called.
    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
            launcher.launch(permission)
    }
}
