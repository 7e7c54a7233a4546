/*
 * Holds the two placeholder list bodies that the purchase screen adds to its LazyColumn in place
 * of item rows.
 */
package purchase

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ui.common.EmptyWidget
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R

object PurchaseSingletons {

    /**
     * Each body is defined once as a value, adds a single item, and is invoked with the
     * LazyListScope as its receiver.
     */
    val loadingIndicator: LazyListScope.() -> Unit = {
        item {
            CircularProgressIndicator(modifier = Modifier.padding(top = spaces(5)))
        }
    }

    val noPurchases: LazyListScope.() -> Unit = {
        item {
            EmptyWidget(stringResource(R.string.in_app_purchase_no_products_message))
        }
    }
}
