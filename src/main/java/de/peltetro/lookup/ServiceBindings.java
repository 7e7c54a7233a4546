package de.peltetro.lookup;

/**
 * Componente de servicio que inyecta los servicios de descarga y de FCM.
 */
public abstract class ServiceBindings implements components.ServiceLevelComponent, de.ComponentMarker,
    de.peltetro.lookup.service.DownloadServiceInjector, de.peltetro.lookup.service.FcmServiceInjector {}
