package reader

import com.cyvotra.mylbw.api.impl.dto.SocialNet
import org.junit.Assert.assertEquals
import org.junit.Test

class ServiceRequestTest {

    @Test
    fun `the url is built from base, path and method unless one is set`() {
        val request = ServiceRequest().apply {
            setBaseUrl("https://host.example/")
            setPath("annotations")
            setMethodName("getGroups")
            setContentType("application/json")
        }
        assertEquals("https://host.example/annotations/getGroups", request.fullUrl)

        request.setUrl("https://other.example/direct")
        assertEquals("https://other.example/direct", request.fullUrl)
    }

    @Test
    fun `the json body is kept apart from the url`() {
        val request = ServiceRequest().apply {
            setBaseUrl("https://host.example/")
            setPath("annotations")
            setMethodName("getGroups")
            setJsonBody(arrayOf(SocialNet.FACEBOOK))
        }
        assertEquals("[\"FACEBOOK\"]", request.jsonBody)
        assertEquals("https://host.example/annotations/getGroups", request.fullUrl)
    }
}
