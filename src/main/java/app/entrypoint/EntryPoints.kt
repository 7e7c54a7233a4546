/*
 * Gives Java callers static access to Hilt entry points, taken either from an activity or from the
 * application through the context's applicationContext.
 */
package app.entrypoint

import android.app.Activity
import android.content.Context
import dagger.hilt.android.EntryPointAccessors

object EntryPoints {

    @JvmStatic
    fun <T> fromActivity(activity: Activity, entryPoint: Class<T>): T {
        return EntryPointAccessors.fromActivity(activity, entryPoint)
    }

    @JvmStatic
    fun <T> fromContext(context: Context, entryPoint: Class<T>): T {
        return EntryPointAccessors.fromApplication(context.applicationContext, entryPoint)
    }
}
