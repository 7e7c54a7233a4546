/*
 * Checks how ServiceRequest builds fullUrl. It joins the base, the content type and the method
 * with single slashes, unless setBaseUrl supplies a complete address that replaces the built one.
 * A JSON body is serialized on its own and leaves the URL alone.
 */
package reader

import com.cyvotra.mylbw.api.impl.dto.SocialNet
import org.junit.Assert.assertEquals
import org.junit.Test

class ServiceRequestTest {

    /** As the legacy tasks fill it: the service's base, the content type and the method. */
    private fun request() = ServiceRequest().apply {
        setUrl("https://host.example/")
        setContentType("annotations")
        setMethodName("getGroups")
    }

    @Test
    fun `the url is built from base, content type and method unless one is given`() {
        val request = request()
        // The base already ends in a slash, and the joined result contains no doubled slash before
        // the content type.
        assertEquals("https://host.example/annotations/getGroups", request.fullUrl)

        // Despite its name, setBaseUrl's value is taken as the whole URL, and neither the content
        // type nor the method is appended.
        request.setBaseUrl("https://other.example/direct")
        assertEquals("https://other.example/direct", request.fullUrl)
    }

    @Test
    fun `the json body is kept apart from the url`() {
        // The enum array is serialized as a JSON array of its constant names.
        val request = request().apply { setJsonBody(arrayOf(SocialNet.FACEBOOK)) }
        assertEquals("[\"FACEBOOK\"]", request.jsonBody)
        assertEquals("https://host.example/annotations/getGroups", request.fullUrl)
    }
}
