package de.peltetro.lookup

import android.app.Activity
import android.app.Application
import android.text.style.URLSpan
import android.text.Spanned
import android.widget.TextView
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.annotations.data.UserPreferencesRepositoryImpl
import app.annotations.data.fileStore
import app.serializers.SessionSerializer
import app.sync.PreferencesObserver
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The part of the app graph Hilt's managers ask the dialog for: its view model, nothing injected. */
class DialogTestApp : Application(), GeneratedComponentManager<Any> {
    private val graph by lazy { DialogGraph() }
    override fun generatedComponent(): Any = graph
}

class DialogGraph : GeneratedComponent, ActivityRetainedComponent, ActivityComponent, ViewModelComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    DefaultViewModelFactories.ActivityEntryPoint, HiltViewModelFactory.ViewModelFactoriesEntryPoint,
    NotificationsDialogActivityInjector {
    private val lifecycle = ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle()

    override fun retainedComponentBuilder() = object : ActivityRetainedComponentBuilder {
        override fun savedStateHandleHolder(holder: SavedStateHandleHolder) = this
        override fun build(): ActivityRetainedComponent = this@DialogGraph
    }
    override fun getActivityRetainedLifecycle() = lifecycle
    override fun activityComponentBuilder() = object : ActivityComponentBuilder {
        override fun activity(activity: Activity) = this
        override fun build(): ActivityComponent = this@DialogGraph
    }
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
            mapOf<Class<*>, Boolean>(NotificationsDialogViewModel::class.java to true),
            object : ViewModelComponentBuilder {
                override fun savedStateHandle(handle: SavedStateHandle) = this
                override fun viewModelLifecycle(lifecycle: ViewModelLifecycle) = this
                override fun build(): ViewModelComponent = this@DialogGraph
            },
        )
    override fun getHiltViewModelMap(): Map<Class<*>, Provider<ViewModel>> = mapOf(
        NotificationsDialogViewModel::class.java to Provider<ViewModel> {
            NotificationsDialogViewModel(PreferencesObserver(UserPreferencesRepositoryImpl(fileStore(SessionSerializer))))
        },
    )
    override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()
    override fun injectNotificationsDialogActivity(notificationsDialogActivity: NotificationsDialogActivity) {}
}

@RunWith(RobolectricTestRunner::class)
@Config(application = DialogTestApp::class)
class NotificationsDialogActivityTest {
    @Test
    fun theDialogShowsTheMessageWithItsLinks() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val intent = NotificationsDialogActivity.createIntent(context, "New edition: https://example.org/news")
        ActivityScenario.launch<NotificationsDialogActivity>(intent).use { scenario ->
            scenario.onActivity {
                shadowOf(android.os.Looper.getMainLooper()).idle()
                val dialog = checkNotNull(ShadowDialog.getLatestDialog()) { "no dialog shown" }
                val text = findText(dialog.window!!.decorView, "New edition: https://example.org/news")
                val links = (text.text as Spanned).getSpans(0, text.text.length, URLSpan::class.java)
                assertEquals(listOf("https://example.org/news"), links.map { it.url })
            }
        }
    }

    private fun findText(view: android.view.View, wanted: String): TextView =
        checkNotNull(allViews(view).filterIsInstance<TextView>().firstOrNull { it.text.toString() == wanted }) { "no text $wanted" }

    private fun allViews(view: android.view.View): List<android.view.View> =
        listOf(view) + ((view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())
}
