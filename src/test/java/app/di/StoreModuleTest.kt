/*
 * Checks the DataStore files that StoreModule creates and the serializers behind them. The first
 * test writes through the app state store and then decodes app-state.json directly with
 * ProfileSerializer, so the file name and the serializer have to match those of the store. The
 * second test feeds raw bytes to the serializers and checks what each one returns for broken JSON
 * and for unknown keys.
 */
package app.di

import android.content.Context
import androidx.datastore.dataStoreFile
import androidx.test.core.app.ApplicationProvider
import app.serializers.AccountSerializer
import app.serializers.JsonConfigSerializer
import app.serializers.ProfileSerializer
import app.settings.ApiTokens
import app.settings.AppState
import app.settings.ReaderAccountState
import app.settings.ReaderData
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreModuleTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun appStateIsWrittenToItsFileAndReadBack() = runBlocking {
        val store = StoreModule().provideAppState(context)
        // A store that has no file yet yields a default AppState.
        assertEquals(AppState(), store.data.first())
        store.updateData { it.copy(isNewsLoaded = true, sentFcmToken = "fcm") }

        // Reads the bytes on disk after updateData has completed, bypassing the store's in-memory
        // copy.
        val stored = context.dataStoreFile("app-state.json").inputStream().use { ProfileSerializer.readFrom(it) }
        assertEquals(AppState(isNewsLoaded = true, sentFcmToken = "fcm"), stored)
    }

    @Test
    fun unreadableFilesFallBackToDefaults() = runBlocking {
        // JSON that cannot be parsed gives the default ApiTokens instead of an exception.
        assertEquals(ApiTokens(), AccountSerializer.readFrom("{not json".byteInputStream()))
        // The strict stores reset on an unknown key, the reader store skips it.
        assertEquals(ApiTokens(), AccountSerializer.readFrom("""{"registrationToken":"t","extra":1}""".byteInputStream()))
        assertEquals(
            ReaderAccountState(ReaderData("me", "Me")),
            JsonConfigSerializer.readFrom("""{"readerData":{"login":"me","displayedName":"Me"},"extra":1}""".byteInputStream())
        )
    }
}
