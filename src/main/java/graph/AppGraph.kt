/*
 * Builds API interfaces by delegating to the wrapped Retrofit instance.
 */
package graph

import retrofit2.Retrofit

/**
 * The Retrofit instance every API interface is created from.
 */
class AppGraph(val retrofit: Retrofit) {
    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
