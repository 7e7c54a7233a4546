package de.peltetro.lookup;

/**
 * Componente de actividad que inyecta {@link MainActivity} y {@link NotificationsDialogActivity}.
 */
public abstract class MainActivityBindings implements components.ActivityLevelComponent,
    viewmodels.ViewModelFactories.ActivityFactoryEntryPoint, viewmodels.ActivityViewModelEntryPoint,
    de.ComponentMarker, MainActivity.MainActivityEntryPoint, MainActivityInjector,
    NotificationsDialogActivityInjector {}
