/*
 * Builds the app's graph, rebuilds its Retrofit with validateEagerly, and uses reflection to call
 * every ApiProvider method whose only parameter is an AppGraph. The count of 17 pins how many such
 * methods exist, so adding or removing a service means changing it, and a method with any other
 * parameter list is not picked up.
 */
package app.di

import app.listener.ApiErrorDispatcher
import graph.AppGraph
import json.JsonSerializer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiProviderTest {
    /**
     * Every interface the provider hands out parses (paths, parameters, result types) against the
     * app's own Retrofit, so a broken declaration fails here rather than on its first call.
     */
    @Test
    fun everyInterfaceIsAValidRetrofitService() {
        val graph = GraphProvider("http://localhost:8089/").graph(JsonSerializer(), ApiErrorDispatcher())
        val eager = AppGraph(graph.retrofit.newBuilder().validateEagerly(true).build())
        val provider = ApiProvider()

        val created = ApiProvider::class.java.declaredMethods
            .filter { it.parameterTypes.contentEquals(arrayOf(AppGraph::class.java)) }
            .map { it.invoke(provider, eager)!! }

        assertEquals(17, created.size)
    }
}
