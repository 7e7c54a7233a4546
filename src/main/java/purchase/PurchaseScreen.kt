/*
 * Renders the in-app purchase screen from the view model's PurchaseState. It shows a top bar whose
 * close button navigates up, then a list headed by a message and version details, followed by a
 * loading indicator, an empty notice, or one row per purchasable item. Each row's buy button
 * passes the current activity and the item to the view model to start billing. Any error in the
 * state shows a dialog, and every dismissal calls consumeError on the view model.
 */
package purchase

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.fontDimensionResource
import de.peltetro.lookup.ui.util.readableError
import de.peltetro.lookup.ui.util.spaces
import de.silkcodeapps.kohlhammer.feuerwehr.R
import app.api.ApplicationError
import account.widget2.HorizontalDivider
import ui.common.ActionButton
import de.peltetro.lookup.ui.main.purchase.PurchaseViewModel
import ui.common.ScreenScaffold
import ui.common.TopAppBar
import ui.common.VersionDetailsWidget
import components.bottomBorder
import components.topBorder
import app.dialog.AppErrorDialog
import app.dialog.AppMessageDialog
import app.ui.purchase.PurchaseItemWidget

@Composable
fun PurchaseScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: PurchaseViewModel = hiltViewModel()
) {
    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = stringResource(R.string.in_app_purchase_title),
                actions = listOf {
                    ActionButton(
                        icon = R.drawable.ic_cross,
                        onClick = {
                            navController.navigateUp()
                        }
                    )
                }
            )
        },
    ) {
        // Each new state from the view model recomposes this content, including the list and the
        // error dialogs below.
        val state by model.state.collectAsStateLifecycleAware()
        // The cast throws if the composition's context is not an Activity, so this screen must be
        // hosted directly in one. The activity is captured here for the billing flow.
        val activity = LocalContext.current as Activity
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The header item always comes first, whatever the loading or item state, and
            // state.version may still be null here.
            item {
                Text(
                    stringResource(R.string.in_app_purchase_message),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = spaces(5), end = spaces(5), top = spaces(5)),
                    fontSize = fontDimensionResource(R.dimen.text_label_normal),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                VersionDetailsWidget(
                    modifier = Modifier
                        .padding(top = spaces(2))
                        .topBorder()
                        .bottomBorder(),
                    documentVersion = state.version,
                )
            }
            // Loading takes precedence: while isLoading is true, no rows are shown even if items
            // is non-empty. Only once loading is false does an empty list show the no-products
            // notice.
            if (state.isLoading) {
                PurchaseSingletons.loadingIndicator(this)
            } else if (state.items.isEmpty()) {
                PurchaseSingletons.noPurchases(this)
            } else {
                // Keys come from the product id, so each id must be unique within items, because
                // LazyColumn rejects duplicate keys.
                itemsIndexed(
                    items = state.items,
                    key = { _, item -> item.product.id }
                ) { index, item ->
                    if (index > 0) {
                        HorizontalDivider()
                    }
                    PurchaseItemWidget(
                        item = item,
                        onBuyClick = { model.initiateBillingFlow(activity, item) }
                    )
                }
            }
        }
        val error = state.error
        if (error != null) {
            // A missing reader account gets an informational dialog whose dismissal only clears
            // the error, so the user stays on this screen. Any other error is cleared and the
            // screen is then left.
            if (error == ApplicationError.ReaderAccountRequiredForPurchase) {
                AppMessageDialog(
                    title = stringResource(R.string.in_app_purchase_registration_required_title),
                    message = stringResource(R.string.in_app_purchase_registration_required_message),
                    onDismiss = model::consumeError
                )
            } else {
                AppErrorDialog(
                    message = error.readableError(),
                    onDismiss = {
                        model.consumeError()
                        navController.navigateUp()
                    }
                )
            }
        }
    }
}
