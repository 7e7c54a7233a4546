package de.peltetro.lookup

import app.annotations.domain.DocumentsRepository
import app.sync.PreferencesObserver
import kotlinx.coroutines.CoroutineScope
import reader.auth.ReaderAuthManager

/**
 * The application, created by Android before any activity. Its component (see
 * [BaseLookUpApplication]) sets the fields below in onCreate. Keeps the running instance for
 * code that has no context at hand.
 */
open class LookUpApplication : BaseLookUpApplication() {
    lateinit var appRepository: DocumentsRepository
    lateinit var appNotifier: PreferencesObserver
    lateinit var appSettings: ReaderAuthManager
    lateinit var appCache: CoroutineScope

    override fun onCreate() {
        // Set before the injection in super.onCreate, so code built there can read the instance.
        current = this
        super.onCreate()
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
