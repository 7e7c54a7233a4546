/*
 * Wires the network layer by wrapping a Retrofit instance in an AppGraph, built over either the
 * plain OkHttpClient or the token-signing client that a RemoteSource holds. Both graph paths go
 * through retrofit(), so every API gets the same base URL, the same JSON converter and the same
 * result adapter, which reports failures to the ApiErrorDispatcher. graphWithRemote() reuses
 * whatever client a RemoteSource carries, such as the one remoteSource() builds.
 */
package app.di

import android.content.Context
import app.listener.ApiErrorDispatcher
import auth2.AuthorizationManager
import de.silkcodeapps.kohlhammer.feuerwehr.R
import graph.AppGraph
import json.JsonSerializer
import net.elrarix.ResultCallAdapterFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import remote.RemoteSource
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the REST client. The server root comes from the string resource api_base_url, so runs
 * and tests point it at the server they use. One OkHttpClient is shared: the signed one of
 * [remoteSource] derives from it.
 */
class GraphProvider(private val baseUrl: String) {

    /**
     * The root is read once, here; Retrofit's baseUrl() throws if its path does not end in a
     * slash.
     */
    constructor(context: Context) : this(context.getString(R.string.api_base_url))

    /**
     * Lazy, so no client exists until a graph or remote source first asks for one; newBuilder() on
     * it shares its connection pool and dispatcher with the signed copy.
     */
    private val okHttpClient: OkHttpClient by lazy { OkHttpClient() }

    /**
     * The signed client: AuthorizationManager adds the tokens (interceptor) and refreshes a
     * rejected one (authenticator).
     */
    fun remoteSource(authorizationManager: AuthorizationManager): RemoteSource =
        RemoteSource(
            okHttpClient.newBuilder()
                .addInterceptor(authorizationManager)
                .authenticator(authorizationManager)
                .build()
        )

    fun jsonSerializer(): JsonSerializer = JsonSerializer()

    /**
     * A graph on the unsigned client.
     */
    fun graph(jsonSerializer: JsonSerializer, apiErrorDispatcher: ApiErrorDispatcher): AppGraph =
        AppGraph(retrofit(okHttpClient, jsonSerializer, apiErrorDispatcher))

    fun graphWithRemote(
        remoteSource: RemoteSource,
        jsonSerializer: JsonSerializer,
        apiErrorDispatcher: ApiErrorDispatcher
    ): AppGraph = AppGraph(retrofit(remoteSource.okHttpClient, jsonSerializer, apiErrorDispatcher))

    /**
     * The adapter and converter are added for each Retrofit, so the two graphs differ only in the
     * client they run on.
     */
    private fun retrofit(
        client: OkHttpClient,
        jsonSerializer: JsonSerializer,
        apiErrorDispatcher: ApiErrorDispatcher
    ): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addCallAdapterFactory(ResultCallAdapterFactory(apiErrorDispatcher))
        .addConverterFactory(jsonSerializer.json.asConverterFactory("application/json".toMediaType()))
        .build()
}
