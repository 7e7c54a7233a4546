package de.peltetro.lookup;

/**
 * Componente de actividad que inyecta {@link MainActivity} y {@link NotificationsDialogActivity}.
 */
public abstract class MainActivityBindings implements dagger.hilt.android.components.ActivityComponent,
    dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint, dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
    dagger.hilt.internal.GeneratedComponent, MainActivity.EntryPoint, MainActivityInjector,
    NotificationsDialogActivityInjector {}
