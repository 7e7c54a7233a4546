package de.peltetro.lookup;

/**
 * View-model-level component that exposes the map of view model bindings.
 */
public abstract class FragmentBindings implements components.ViewModelLevelComponent,
    viewmodels.InjectingViewModelFactory.ViewModelMapEntryPoint, de.ComponentMarker {}
