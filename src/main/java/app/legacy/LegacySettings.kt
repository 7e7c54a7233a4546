package app.legacy

import reader.SettingsStore

/**
 * The old installation's own settings that the engine's classes don't read: the reader's last
 * error, the installation's API token and the language chosen in the app (application.properties).
 */
class LegacySettings(private val store: SettingsStore) {
    fun getReaderError(): String? = store.getString("reader.error")

    fun getApiToken(): String? = store.getString(API_TOKEN)

    fun getLocale(): String = store.getString(LOCALE) ?: ""

    /**
     * Forgets the token, so a second migration doesn't carry it again; the language stays for the
     * migration's last steps to apply.
     */
    fun clear() {
        store.putValue(API_TOKEN, null)
    }

    companion object {
        const val API_TOKEN = "installation.apiToken"
        const val LOCALE = "app.locale"
    }
}
