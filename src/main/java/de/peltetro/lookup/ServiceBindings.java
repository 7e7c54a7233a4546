package de.peltetro.lookup;

/**
 * Componente de servicio que inyecta los servicios de descarga y de FCM.
 */
public abstract class ServiceBindings implements dagger.hilt.android.components.ServiceComponent, dagger.hilt.internal.GeneratedComponent,
    de.peltetro.lookup.service.DownloadServiceInjector, de.peltetro.lookup.service.FcmServiceInjector {}
