/*
 * Builds the app's typed DataStore instances, each kept in its own JSON-named file under the
 * context's data-store directory and read and written through the serializer given to it. Each
 * method makes a new store on every call, and DataStore allows only one active instance per file
 * in a process, so each provider should be called once and its store shared.
 */
package app.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.dataStoreFile
import app.serializers.AccountSerializer
import app.serializers.JsonConfigSerializer
import app.serializers.ProfileSerializer
import app.serializers.SessionSerializer
import app.serializers.SettingsSerializer
import app.settings.AnnotationsSyncState
import app.settings.ApiTokens
import app.settings.AppState
import app.settings.ReaderAccountState
import app.settings.UserPreferences

class StoreModule {
    /**
     * The lambda yields the backing file; the store, not this method, calls it when the file is
     * needed.
     */
    fun provideAppState(appContext: Context): DataStore<AppState> =
        DataStoreFactory.create(
            serializer = ProfileSerializer
        ) { appContext.dataStoreFile("app-state.json") }

    fun provideUserPrefs(appContext: Context): DataStore<UserPreferences> =
        DataStoreFactory.create(
            serializer = SessionSerializer
        ) { appContext.dataStoreFile("user-prefs.json") }

    fun provideAnnotationsState(appContext: Context): DataStore<AnnotationsSyncState> =
        DataStoreFactory.create(
            serializer = SettingsSerializer
        ) { appContext.dataStoreFile("annotations-state.json") }

    fun provideApiTokensState(appContext: Context): DataStore<ApiTokens> =
        DataStoreFactory.create(
            serializer = AccountSerializer
        ) { appContext.dataStoreFile("api-tokens.json") }

    /**
     * The file names differ from one another, so no two stores share a file.
     */
    fun provideReaderState(appContext: Context): DataStore<ReaderAccountState> =
        DataStoreFactory.create(
            serializer = JsonConfigSerializer
        ) { appContext.dataStoreFile("reader-state.json") }
}
