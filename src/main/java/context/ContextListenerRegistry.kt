/*
 * Keeps a context and a copy-on-write listener set; attaching notifies every listener, and
 * listeners added later get the current context at once.
 */
package context

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

class ContextListenerRegistry() {
    private val listeners: MutableSet<ContextListener> = CopyOnWriteArraySet()

    @Volatile
    private var context: Context? = null

    fun addListener(listener: ContextListener) {
        context?.let {
            listener.onContextAttached(it)
        }
        listeners.add(listener)
    }

    /**
     * Listeners are not notified of clearing.
     */
    fun clearContext() {
        context = null
    }

    fun attachContext(context: Context) {
        this.context = context
        listeners.forEach {
            it.onContextAttached(context)
        }
    }
}
