package de.peltetro.lookup;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;

/**
 * Retained-level component that exposes the builder and lifecycle entry points used by the
 * activity managers.
 */
public abstract class ActivityBindings implements components.RetainedLevelComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    ActivityRetainedComponentManager.ActivityRetainedLifecycleEntryPoint, de.ComponentMarker {}
