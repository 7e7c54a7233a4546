package de.peltetro.lookup;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.android.internal.managers.ServiceComponentManager;

/**
 * Application-level entry points for building retained and service components, and for injecting
 * the application.
 */
public abstract class ActivityComponentBindings implements
    ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint, de.ComponentMarker, LookUpApplicationInjector {}
