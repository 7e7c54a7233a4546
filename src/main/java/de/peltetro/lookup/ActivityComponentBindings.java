/*
 * Abstract class that groups the entry points for building activity-retained and service
 * components with LookUpApplicationInjector, so its instances also carry injectLookUpApplication;
 * it declares no members.
 */
package de.peltetro.lookup;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;

public abstract class ActivityComponentBindings implements
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent, LookUpApplicationInjector {}
