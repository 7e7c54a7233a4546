/*
 * Turns each Retrofit service interface into a usable instance by passing its class to
 * AppGraph.create, with one function per interface. The class has no fields. Each function takes
 * the graph as a parameter and makes exactly that one call. How instances are built, and whether
 * they are reused, is therefore decided by AppGraph, not here. A new service needs only one more
 * function of the same form.
 */
package app.di

import api.auth.AnnotationApi
import api.auth.AuthApi
import api.auth.ClientStateApi
import api.auth.ConfigApi
import api.auth.GooglePlayApi
import api.auth.InstallationApi
import api.auth.LibraryApi
import api.auth.LicenseApi
import api.auth.MediaApi
import api.auth.NewsfeedApi
import api.auth.PakApi
import api.auth.PrintShopApi
import api.auth.ReaderApi
import api.auth.SearchApi
import api.auth.StatisticsApi
import api.auth.UserProviderApi
import api.auth.VersionApi
import graph.AppGraph

/**
 * Creates the Retrofit interfaces from an [AppGraph]. Three of them go by other names in the
 * providers: accountApi is the ReaderApi, documentApi the LicenseApi, syncApi the InstallationApi.
 */
class ApiProvider {
    /**
     * The return type, not the function name, fixes which interface a caller receives. Renaming
     * any of these functions leaves the service behind it unchanged.
     */
    fun accountApi(appGraph: AppGraph): ReaderApi = appGraph.create(ReaderApi::class.java)
    fun annotationApi(appGraph: AppGraph): AnnotationApi = appGraph.create(AnnotationApi::class.java)
    fun authApi(appGraph: AppGraph): AuthApi = appGraph.create(AuthApi::class.java)
    fun clientStateApi(appGraph: AppGraph): ClientStateApi = appGraph.create(ClientStateApi::class.java)
    fun configApi(appGraph: AppGraph): ConfigApi = appGraph.create(ConfigApi::class.java)
    fun documentApi(appGraph: AppGraph): LicenseApi = appGraph.create(LicenseApi::class.java)
    fun googlePlayApi(appGraph: AppGraph): GooglePlayApi = appGraph.create(GooglePlayApi::class.java)
    fun libraryApi(appGraph: AppGraph): LibraryApi = appGraph.create(LibraryApi::class.java)
    fun mediaApi(appGraph: AppGraph): MediaApi = appGraph.create(MediaApi::class.java)
    fun newsfeedApi(appGraph: AppGraph): NewsfeedApi = appGraph.create(NewsfeedApi::class.java)
    fun pakApi(appGraph: AppGraph): PakApi = appGraph.create(PakApi::class.java)
    fun printShopApi(appGraph: AppGraph): PrintShopApi = appGraph.create(PrintShopApi::class.java)
    fun searchApi(appGraph: AppGraph): SearchApi = appGraph.create(SearchApi::class.java)
    fun statisticsApi(appGraph: AppGraph): StatisticsApi = appGraph.create(StatisticsApi::class.java)
    /**
     * Like every function here, this one holds nothing between calls, so calling it twice asks the
     * graph twice.
     */
    fun syncApi(appGraph: AppGraph): InstallationApi = appGraph.create(InstallationApi::class.java)
    fun userProviderApi(appGraph: AppGraph): UserProviderApi = appGraph.create(UserProviderApi::class.java)
    fun versionApi(appGraph: AppGraph): VersionApi = appGraph.create(VersionApi::class.java)
}
