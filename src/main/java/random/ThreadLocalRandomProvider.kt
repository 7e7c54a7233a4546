/*
 * Supplies DelegatingRandom with the calling thread's ThreadLocalRandom, fetched fresh on each
 * delegate() call.
 */
package random

import android.annotation.SuppressLint
import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import platformrandom.DelegatingRandom

class ThreadLocalRandomProvider : DelegatingRandom() {

    @SuppressLint("NewApi")
    override fun delegate(): Random = ThreadLocalRandom.current()
}
