/*
 * Checks that sortByProvider puts social networks in a fixed provider order with UNKNOWN last. The
 * input runs the other way round, starting with UNKNOWN, so only the sort can produce the expected
 * order.
 */
package de.peltetro.lookup.ui.util

import app.annotation.SocialNetwork
import app.annotation.SocialNetworkType
import app.annotation.SocialProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectionUtilsTest {
    /**
     * Only the provider matters to the sort, so the provider's ordinal doubles as the id and the
     * other arguments are fixed.
     */
    private fun network(provider: SocialProvider) =
        SocialNetwork(provider.ordinal.toLong(), SocialNetworkType.SOCNET, provider, null, false)

    @Test
    fun providersFollowTheConfiguredOrderAndUnknownGoLast() {
        val sorted = sortByProvider(
            listOf(SocialProvider.UNKNOWN, SocialProvider.TWITTER, SocialProvider.GOOGLE, SocialProvider.APPLE)
                .map(::network),
        )
        // Mapping to name yields SocialProvider values, so name holds the provider given as the
        // third constructor argument.
        assertEquals(
            listOf(SocialProvider.APPLE, SocialProvider.GOOGLE, SocialProvider.TWITTER, SocialProvider.UNKNOWN),
            sorted.map { it.name },
        )
    }
}
