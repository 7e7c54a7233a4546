package de.peltetro.lookup.ui.reader.content

import androidx.datastore.core.DataStore
import androidx.lifecycle.SavedStateHandle
import app.annotations.data.AnnotationsRepositoryImpl
import app.annotations.data.fake
import app.annotations.data.memoryDb
import app.annotations.domain.AccountRepository
import app.annotations.domain.DownloadRepository
import app.settings.AnnotationsSyncState
import app.settings.UserPreferences
import de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder.AnnotationFolderShareViewModel
import json.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.ContentServer

/** Folder sharing over the annotations store, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AnnotationFolderJobsTest {
    private class MemoryStore<T>(initial: T) : DataStore<T> {
        private val state = MutableStateFlow(initial)
        override val data = state
        override suspend fun updateData(transform: suspend (t: T) -> T): T = transform(state.value).also { state.value = it }
    }

    private val server = ContentServer(0).start()
    private val device = ContentDevice(server)
    private val db = memoryDb()
    private val prefs = MemoryStore(UserPreferences())
    private val store = AnnotationsRepositoryImpl(
        db, prefs, MemoryStore(AnnotationsSyncState()), device.apis.annotationApi(device.graph),
        fake<DownloadRepository> { _, _ -> null },
        fake<AccountRepository> { name, _ -> if (name == "observeSyncEnabled") flowOf(true) else null },
        RuntimeEnvironment.getApplication(), JsonSerializer(),
    )

    @After
    fun stop() { db.close(); server.stop() }

    private fun folder(title: String) = runBlocking {
        store.deleteDocumentFile(title) // creates the folder, as the store names it
        store.observeDocuments().first().single { it.title == title }
    }

    @Test
    fun sharingAFolderGivesItsLinkAndQrCode() {
        val folder = folder("Team")
        val model = AnnotationFolderShareViewModel(store, fake { _, _ -> flowOf(null) }, SavedStateHandle(mapOf("annotation_folder_uuid" to folder.uuid)))
        val state = MutableStateFlow<AnnotationFolderShareViewModel.AnnotationFolderSharingState?>(null)
        val collector = CoroutineScope(Dispatchers.Main).launch { model.sharingState.collect { state.value = it } }
        awaitMain { state.value != null }
        model.setSharingName("Wache Nord")
        model.shareAnnotationFolder(state.value!!.folder!!)
        awaitMain { state.value?.sharingLink != null }
        model.encodeQrBitmap(state.value!!.sharingLink, 64, 64)
        awaitMain { state.value?.sharingLinkQrBitmap != null }
        assertTrue(runBlocking { store.observeDocumentById(folder.uuid).first()!!.isShared })
        collector.cancel()
    }
}
