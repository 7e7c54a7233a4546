/*
 * Writes a SavedState holding two keyed Bundles into a Parcel and reads it back through CREATOR.
 * Each bundle must come back under its own key with its values. setDataPosition(0) rewinds the
 * parcel between writing and reading, because reading starts at the current position, which after
 * writing is the end.
 */
package savedstate

import android.os.Bundle
import android.os.Parcel
import androidx.customview.view.AbsSavedState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedStateTest {
    @Test
    fun keepsEachBundleUnderItsKeyThroughAParcel() {
        // EMPTY_STATE stands for no parent state, so only the bundles travel through the parcel.
        val state = SavedState(AbsSavedState.EMPTY_STATE)
        state.states.put("first", Bundle().apply { putInt("page", 3) })
        state.states.put("second", Bundle().apply { putString("query", "pump") })

        val parcel = Parcel.obtain()
        state.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val restored = SavedState.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        // Exactly two entries come back, none lost and none added.
        assertEquals(2, restored.states.size())
        assertEquals(3, restored.states.get("first")!!.getInt("page"))
        assertEquals("pump", restored.states.get("second")!!.getString("query"))
    }
}
