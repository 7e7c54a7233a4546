/*
 * Keeps legal documents (terms of use, data privacy, imprint) as HTML files in a "legal" folder
 * under the app's files directory and serves them by type and language. refreshLegal fetches a
 * config through ConfigApi and compares its version with the stored LegalDocumentsConfig. When the
 * versions differ, it downloads one file per listed language concurrently, deletes files no longer
 * listed, and saves the new config through PreferencesRepository. getLegalText and isAccepted read
 * that stored config via observeLegalState, and fall back to an asset named after the type's code.
 * A Mutex keeps refreshes from overlapping.
 */
package app.annotations.data

import android.content.Context
import app.annotations.domain.LegalRepository
import app.annotations.domain.LegalRepository.LegalDocumentType
import app.annotations.domain.PreferencesRepository
import app.api.ApplicationError
import app.remote.dto.LegalDocumentsConfigDTO
import app.settings.LegalDocumentsConfig
import annotations.converters.processConcurrently
import api.auth.ConfigApi
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import result2.Result

internal class LegalDocumentsRepositoryImpl(
    private val applicationContext: Context,
    private val silkApi: ConfigApi,
    private val appStateRepository: PreferencesRepository,
) : LegalRepository {

    /**
     * Guards refreshLegal so that only one download pass writes to the legal directory at a time.
     */
    private val mutex = Mutex()

    /**
     * Derived from the preferences flow, so it emits again whenever settings are saved, including
     * the saves made at the end of refreshLegal.
     */
    private val documentStateFlow = appStateRepository.observeSettings().map { it.legalDocumentsConfig }

    override suspend fun getLegalText(type: LegalDocumentType, language: String): String? {
        try {
            // first() takes the currently stored config, which is null until a refresh has saved
            // one.
            val state = observeLegalState().first()
            val defaultLang = state?.defaultLanguage ?: ""
            // Local names follow buildFileName, so type code "x" and language "de" give
            // "x_de.html".
            val localFile = File(getLegalDirectory(), buildFileName(type, language))
            val defaultFile = File(getLegalDirectory(), buildFileName(type, defaultLang))
            // Prefer the requested language, then the default language, then the bundled asset
            if (localFile.exists()) {
                return localFile.readText()
            } else if (defaultFile.exists()) {
                return defaultFile.readText()
            }
            // Reached only when neither downloaded file exists; a missing asset throws
            // IOException, which makes the method return null.
            return applicationContext.assets.open("${type.code}.html").bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (ioException: IOException) {
            ioException.printStackTrace()
            return null
        }
    }

    /**
     * Returns true when the stored config lists at least one language for this type, or when the
     * assets root contains the type's HTML file.
     */
    override suspend fun isAccepted(type: LegalDocumentType): Boolean {
        try {
            val state = observeLegalState().first()
            val availableLanguages = when (type) {
                LegalDocumentType.TermsOfUse -> state?.termsOfUseLanguages
                LegalDocumentType.DataPrivacy -> state?.dataPrivacyLanguages
                LegalDocumentType.Imprint -> state?.imprintLanguages
            }

            val availableAsLanguage = availableLanguages?.isNotEmpty() ?: false
            val availableInAssets = applicationContext.assets.list("")?.contains("${type.code}.html") ?: false

            return availableAsLanguage || availableInAssets
        } catch (ioException: IOException) {
            ioException.printStackTrace()
            return false
        }
    }

    override suspend fun refreshLegal(): Result<Unit> {
        // A sync that is already running is treated as success
        if (mutex.isLocked) return Result.Success(Unit)
        mutex.withLock {
            val config = when (val result = silkApi.getConfig(applicationContext.packageName)) {
                is Result.Error -> return Result.Error(result.error)
                is Result.Success -> result.value
            }
            val state = observeLegalState().first()
            // With an unchanged version the files are left as they are, and only updateTimestamp
            // is rewritten to record the check.
            if (state != null && state.version == config.version) {
                appStateRepository.savePreferences(state.copy(updateTimestamp = System.currentTimeMillis()))
                return Result.Success(Unit)
            }

            // Holds one task per language entry across the three language lists of the config.
            val tasks = buildLoadingTasks(config)
            var failure: ApplicationError? = null
            // Tasks run concurrently, and every failing task overwrites failure, so only one of
            // several errors is reported.
            tasks.processConcurrently {
                when (val result = performTask(it)) {
                    is Result.Error -> {
                        failure = result.error
                    }

                    is Result.Success -> {}
                }
            }
            // Removes every file in the directory whose name matches no current task, such as a
            // language dropped from the config; this runs before the failure check.
            deleteOtherFiles(tasks)

            // After any failed download the new config is not saved, so the stored version stays
            // old and the next refresh downloads everything again.
            failure?.let { return Result.Error(it) }

            appStateRepository.savePreferences(config.toDocumentState())
            return Result.Success(Unit)
        }
    }

    override fun observeLegalState(): Flow<LegalDocumentsConfig?> = documentStateFlow

    /**
     * Errors while listing or deleting are printed and swallowed, so cleanup never changes the
     * result of a refresh.
     */
    private suspend fun deleteOtherFiles(tasks: List<LoadingTask>) {
        try {
            val legalFiles = tasks.map { it.fileName }
            val filesFromDir = getLegalDirectory().list()?.toList() ?: emptyList()
            val diff = filesFromDir.filter { it !in legalFiles }
            withContext(Dispatchers.IO) {
                diff.forEach { name ->
                    File(getLegalDirectory(), name).delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Downloads one URL and streams the body into the task's file on the IO dispatcher, replacing
     * any earlier copy; fetch errors pass through unchanged, while write errors become
     * ApplicationError.Generic.
     */
    private suspend fun performTask(task: LoadingTask): Result<Unit> {
        val body = when (val result = silkApi.fetchUrl(task.url)) {
            is Result.Error -> return Result.Error(result.error)
            is Result.Success -> result.value
        }
        try {
            val file = File(getLegalDirectory(), task.fileName)
            withContext(Dispatchers.IO) {
                file.outputStream().use { out -> body.byteStream().copyTo(out) }
            }
            return Result.Success(Unit)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return Result.Error(ApplicationError.Generic(ex))
        }
    }

    /**
     * Stores only the language codes of each list, and a null agbLanguages becomes an empty
     * terms-of-use list.
     */
    private fun LegalDocumentsConfigDTO.toDocumentState(): LegalDocumentsConfig {
        return LegalDocumentsConfig(
            version = this.version,
            updateTimestamp = System.currentTimeMillis(),
            defaultLanguage = this.defaultLanguage,
            dataPrivacyLanguages = this.dseLanguages.map { it.lang },
            imprintLanguages = this.impressumLanguages.map { it.lang },
            termsOfUseLanguages = this.agbLanguages.orEmpty().map { it.lang },
        )
    }

    /**
     * Every file access goes through here, so the folder is created on first use.
     */
    private fun getLegalDirectory(): File {
        val dir = File(applicationContext.filesDir, "legal")
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    /**
     * Used only when a language entry carries no URL of its own; the path ends in the same name
     * the file gets locally.
     */
    private fun buildRemoteUrl(type: LegalDocumentType, language: String): String {
        return "https://www.legal-host.example/Daten/ExtHosting/${applicationContext.packageName}/${buildFileName(type, language)}"
    }

    private fun buildFileName(type: LegalDocumentType, language: String): String {
        return "${type.code}_${language}.html"
    }

    private data class LoadingTask(val fileName: String, val url: String)

    /**
     * Builds tasks with dseLanguages as DataPrivacy, agbLanguages (which may be null) as
     * TermsOfUse and impressumLanguages as Imprint.
     */
    private fun buildLoadingTasks(config: LegalDocumentsConfigDTO): List<LoadingTask> {
        val tasks = mutableListOf<LoadingTask>()
        tasks += config.dseLanguages.map { language ->
            LoadingTask(
                fileName = buildFileName(LegalDocumentType.DataPrivacy, language.lang),
                url = language.url ?: buildRemoteUrl(LegalDocumentType.DataPrivacy, language.lang),
            )
        }
        tasks += config.agbLanguages.orEmpty().map { language ->
            LoadingTask(
                fileName = buildFileName(LegalDocumentType.TermsOfUse, language.lang),
                url = language.url ?: buildRemoteUrl(LegalDocumentType.TermsOfUse, language.lang),
            )
        }
        tasks += config.impressumLanguages.map { language ->
            LoadingTask(
                fileName = buildFileName(LegalDocumentType.Imprint, language.lang),
                url = language.url ?: buildRemoteUrl(LegalDocumentType.Imprint, language.lang),
            )
        }
        return tasks
    }
}
