/*
 * Carries the application-wide services as lateinit fields and a companion that hands the running
 * instance to callers without a context; reading any of them before it is set throws instead of
 * returning null.
 */
package de.peltetro.lookup

import app.annotations.domain.DocumentsRepository
import app.sync.PreferencesObserver
import kotlinx.coroutines.CoroutineScope
import reader.auth.ReaderAuthManager

/**
 * The application. BaseLookUpApplication builds the component and injects the fields below before
 * onCreate goes on; the running instance is kept for code that has no context at hand.
 */
open class LookUpApplication : BaseLookUpApplication() {
    /** Set by the component (LookUpApplicationFieldSetters). */
    lateinit var appRepository: DocumentsRepository
    lateinit var appNotifier: PreferencesObserver
    /** The social sign-in. */
    lateinit var appSettings: ReaderAuthManager
    /** The application's coroutine scope. */
    lateinit var appCache: CoroutineScope

    override fun onCreate() {
        // Assigned before super.onCreate so that code run during the base class's setup can
        // already read instance.
        current = this
        super.onCreate()
    }

    companion object {
        private var current: LookUpApplication? = null

        /** The running application; throws when read before the application was created. */
        @get:JvmName("instance")
        val instance: LookUpApplication
            get() = checkNotNull(current) { "LookUpApplication is not created yet" }

        /**
         * Gives Java code a static LookUpApplication.getInstance() that throws in the same way as
         * instance does.
         */
        @JvmStatic
        fun getInstance(): LookUpApplication = instance
    }
}
