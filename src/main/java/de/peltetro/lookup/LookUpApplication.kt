package de.peltetro.lookup

import android.app.Application
import reader.auth.ReaderAuthManager

/**
 * The application. Keeps the running instance for code that has no context at hand.
 */
open class LookUpApplication : Application() {
    /** The social sign-in; set by the component (LookUpApplicationFieldSetters). */
    lateinit var appSettings: ReaderAuthManager

    override fun onCreate() {
        super.onCreate()
        current = this
    }

    companion object {
        private var current: LookUpApplication? = null

        /** The running application; throws when read before the application was created. */
        @get:JvmName("instance")
        val instance: LookUpApplication
            get() = checkNotNull(current) { "LookUpApplication is not created yet" }

        @JvmStatic
        fun getInstance(): LookUpApplication = instance
    }
}
