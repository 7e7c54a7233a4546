/*
 * Hosts the app's Compose UI and keeps app-wide display settings in step with it. On creation it
 * hands any deep-link URI to MainViewModel, lets the window draw edge to edge, and renders
 * MainScreen inside AppTheme driven by the view model's theme state. The same state is also
 * collected while started to set AppCompatDelegate night mode. Fresh starts record an app launch
 * and fall back to the device language, and each resume checks Google Play services.
 */
package de.peltetro.lookup

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.getValue
import androidx.core.os.LocaleListCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.reader.page.PdfViewModel
import app.reader.widget.PlayAudioPopupViewModel
import app.reader.annotations.AnnotationsViewModel
import bookmarks.BookmarksViewModel
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.getSystemLanguage
import kotlinx.coroutines.launch
import app.medialibrary.MediaLibraryViewModel
import overview.OverviewViewModel
import app.settings.Theme
import app.settings.UiLanguage
import theme.AppTheme
import de.peltetro.lookup.ui.main.library.details.toc.TableOfContentViewModel

class MainActivity : BaseMainActivity() {
  private val viewModel: MainViewModel by viewModels()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Deep links are only processed on a fresh start, not when the activity is recreated
    val data = intent.data
    // A non-null savedInstanceState means recreation, such as after rotation or a night-mode
    // change, where the intent still carries the same URI, so the link would otherwise be handled
    // twice.
    if (data != null && savedInstanceState == null) {
      viewModel.processDeepLink(data)
    }

    window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    // Passing false makes the window lay content behind the status and navigation bars.
    WindowCompat.setDecorFitsSystemWindows(window, false)

    setContent {
      // Reading the theme as Compose state makes AppTheme recompose whenever the view model emits
      // a new Theme.
      val theme by viewModel.state.collectAsStateLifecycleAware()
      AppTheme(theme) {
        MainScreen()
      }
    }

    val isFreshStart = savedInstanceState == null
    setupPreferencesRelatedUi()
    if (isFreshStart) {
      // Skipped on recreation, so rotating the device does not count as another launch.
      viewModel.updateRateUsStateAppLaunched()
    }
    setLocaleFromSystem()
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    val data = intent.data
    // This runs when an existing instance receives a new intent, so there is no savedInstanceState
    // check here.
    if (data != null) {
      viewModel.processDeepLink(data)
    }
  }

  override fun onResume() {
    super.onResume()
    checkPlayServices()
  }

  private fun setupPreferencesRelatedUi() {
    // Theme mode (dark/light)
    lifecycleScope.launch {
      // Collection stops below STARTED and restarts on return, so the theme is applied again after
      // the app comes back to the foreground.
      lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.state.collect {
          applyTheme(it)
        }
      }
    }
  }

  private fun applyTheme(theme: Theme) {
    val uiMode = when (theme) {
      Theme.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
      Theme.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
      Theme.DARK -> AppCompatDelegate.MODE_NIGHT_YES
    }
    AppCompatDelegate.setDefaultNightMode(uiMode)
    // applyDayNight may recreate this activity, and onCreate then sees a saved state.
    delegate.applyDayNight()
  }

  private fun checkPlayServices() {
    val availability = GoogleApiAvailability.getInstance()
    val status = availability.isGooglePlayServicesAvailable(this)
    if (status != ConnectionResult.SUCCESS) {
      // Running from onResume means the check repeats after the user returns from the prompt this
      // call may show.
      availability.makeGooglePlayServicesAvailable(this)
    }
  }

  // Unless saved(e.g. in settings), default to system language
  private fun setLocaleFromSystem() {
    val locales = AppCompatDelegate.getApplicationLocales()
    val firstLoc = locales.get(0)
    // With an empty locale list, firstLoc is null, so stored is null as well.
    val stored = firstLoc?.let { UiLanguage.fromCode(it.language) }

    // No supported app language stored? Then apply the device language.
    if (stored == null) {
      val systemLang = getSystemLanguage()
      AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(systemLang.languageCode))
    }
  }

  interface EntryPoint {
    fun overviewFactory(): OverviewViewModel.AssistedFactory
    fun annotationsFactory(): AnnotationsViewModel.AssistedFactory
    fun mediaLibraryFactory(): MediaLibraryViewModel.AssistedFactory
    fun tocFactory(): TableOfContentViewModel.Factory
    fun bookmarksFactory(): BookmarksViewModel.AssistedFactory
    fun playAudioViewModelFactory(): PlayAudioPopupViewModel.AssistedFactory
    fun pdfViewModelFactory(): PdfViewModel.PageViewModelAssistedFactory
  }

}
