/*
 * Checks DefaultTaskManager's rules with Probe tasks, whose onStart counts starts and can run code
 * while the task runs, including nested submits or throws. A submit made inside a Probe body
 * therefore happens while the outer task is still running, which is how the duplicate-key test
 * meets a running task. Heard records listener callbacks in order, so tests can assert both which
 * callbacks came and how often.
 */
package app.task.result

import app.reader.AppContext2
import app.rules.Registry
import app.task.TaskType
import app.transfers.PriorityTransferJob
import app.versions.VersionJob
import com.cyvotra.mylbw.api.impl.TaskAbortException
import com.cyvotra.mylbw.api.impl.TaskException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/**
 * The task manager's rules: which lane binding a task takes, that a task of a finder's class with
 * the same key is not run beside a running one, and that a failed task is recovered once. The
 * legacy context's runner runs each task at once on the submitting thread.
 */
class TaskManagerRulesTest {

    /** A task of the engine (a VersionJob to the Java class check) with the given attributes. */
    private class Probe(vararg attributes: Pair<String, Any?>, val body: (Probe) -> Unit = {}) : VersionJob() {
        // Returned as the fallback for any failure; null leaves a failed task with no recovery.
        var fallback: Probe? = null
        // Counts onStart calls, so a value of 2 means the task was started again after its
        // fallback.
        var starts = 0

        init {
            // These attributes are what the binding lookup and the duplicate check read, such as
            // class, type and versionId.
            attributes.forEach { (name, value) -> putAttribute(name, value) }
        }

        override fun onStart() {
            starts++
            body(this)
        }

        override fun run() {}

        override fun getFallbackTask(error: TaskException): app.task.Task? = fallback
    }

    private class Heard : TaskListener {
        val events = mutableListOf<String>()
        override fun onFinished() { events += "finished" }
        /**
         * Recorded as succeeded, the label the tests assert for this callback.
         */
        override fun onRetry() { events += "succeeded" }
        override fun onAbort(e: TaskAbortException) { events += "aborted" }
        override fun onError(e: TaskException) { events += "error ${e.message}" }
    }

    /**
     * Each test instance gets a new manager, so running tasks never carry over between tests.
     */
    private val manager = DefaultTaskManager(AppContext2())

    @Test
    fun `a heavy HTTP task takes the type binding before its class binding`() {
        val registry = Registry()
        fun bindingOf(vararg attributes: Pair<String, Any?>) =
            registry.lookupBinding(TaskRunner(Probe(*attributes), null, manager))

        // A task with both a class and the HEAVY_HTTP type takes the type binding, named type at
        // index 5.
        val heavy = bindingOf("class" to PriorityTransferJob::class.java, "type" to TaskType.HEAVY_HTTP)
        assertEquals("type", heavy.name)
        assertEquals(5, heavy.index)
        val byClass = bindingOf("class" to PriorityTransferJob::class.java)
        assertEquals(PriorityTransferJob::class.java, byClass.value)
        assertEquals(2, byClass.priority)
        // With Probe as its class, a task matches no binding, shown as a null name and an index of
        // Int.MAX_VALUE.
        val none = bindingOf("class" to Probe::class.java)
        assertNull(none.name)
        assertEquals(Int.MAX_VALUE, none.index)
    }

    @Test
    fun `a task with the key of a running one is handed the running one, another key runs`() {
        val again = Probe("class" to VersionJob::class.java, "versionId" to 7L)
        val other = Probe("class" to VersionJob::class.java, "versionId" to 8L)
        val joined = Heard()
        val handedBack = mutableListOf<Task>()
        val first = Probe("class" to VersionJob::class.java, "versionId" to 7L) {
            // Submitted while first is still inside onStart, so it meets a running task with the
            // same class and versionId 7.
            handedBack += manager.submit(again, joined)
            handedBack += manager.submit(other, null)
        }

        assertSame(first, manager.submit(first, null))
        // For the duplicate, submit hands back first; for versionId 8 it hands back other itself.
        assertEquals(listOf<Task>(first, other), handedBack)
        assertEquals(0, again.starts)
        assertEquals(1, other.starts)
        // The joined listener hears first's completion even though again never started.
        assertEquals(listOf("succeeded", "finished"), joined.events)
    }

    @Test
    fun `a failed task runs again after its fallback, once`() {
        val heard = Heard()
        val recovery = Probe()
        // Throws only on its first start, so the run after the fallback succeeds.
        val once = Probe { if (it.starts == 1) throw TaskException(null, "refused") }
        once.fallback = recovery
        manager.submit(once, heard)
        // The fallback starts once and then once is started again, giving recovery 1 and once 2.
        assertEquals(listOf(1, 2), listOf(recovery.starts, once.starts))
        assertEquals("succeeded", heard.events.first())

        val always = Probe { throw TaskException(null, "refused") }
        always.fallback = Probe()
        val failed = Heard()
        manager.submit(always, failed)
        // A second failure after the fallback brings no third start, and the error reaches the
        // listener once, with the exception's message.
        assertEquals(2, always.starts)
        assertEquals(listOf("error refused"), failed.events.filter { it.startsWith("error") })
    }

    @Test
    fun `a task run again after its fallback reports its end once`() {
        val heard = Heard()
        val once = Probe { if (it.starts == 1) throw TaskException(null, "refused") }
        once.fallback = Probe()
        manager.submit(once, heard)
        // There is no error event and exactly one finished event, so the first failure is
        // recovered without being reported.
        assertEquals(listOf("succeeded", "finished"), heard.events)
    }
}
