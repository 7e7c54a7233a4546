/*
 * Saves a Category through a BaseDao over a LegacyTestContext in a temporary folder. The first
 * save fills in the generated id, and a second save of the same object updates that row rather
 * than adding one, so findAll holds one renamed entry.
 */
package app.dao

import com.cyvotra.mylbw.model.Category
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class BaseDaoTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private class Categories(context: LegacyTestContext) : BaseDao<Category>(context, Category::class.java)

    @Test
    fun `an entity with a generated key gets its key and is updated on the next save`() {
        val context = LegacyTestContext(tmp.newFolder())
        val categories = Categories(context)
        val category = categories.save2(Category().apply { name = "Fire" })
        assertNotEquals(0L, category.id)

        categories.save2(category.apply { name = "Rescue" })
        assertEquals(listOf("Rescue"), categories.findAll().map { it.name })
        context.close()
    }
}
