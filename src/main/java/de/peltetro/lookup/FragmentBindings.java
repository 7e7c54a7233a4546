/*
 * Abstract class tying the Hilt ViewModel component to the ViewModel factories entry point.
 */
package de.peltetro.lookup;

public abstract class FragmentBindings implements dagger.hilt.android.components.ViewModelComponent,
    dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, dagger.hilt.internal.GeneratedComponent {}
