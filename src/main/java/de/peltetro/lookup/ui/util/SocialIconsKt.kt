/*
 * Maps each listed social login provider to a painter for its icon drawable.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import de.silkcodeapps.kohlhammer.feuerwehr.R
import androidx.compose.ui.graphics.Color
import app.annotation.SocialProvider

/**
 * Providers without a listed icon get a transparent painter, so callers still receive a Painter
 * that draws nothing.
 */
@Composable
fun SocialProvider.socialIconPainter(): Painter =
    when (this) {
        SocialProvider.FACEBOOK -> painterResource(R.drawable.ic_social_facebook)
        SocialProvider.OFFICE365 -> painterResource(R.drawable.ic_social_microsoft)
        SocialProvider.GOOGLE -> painterResource(R.drawable.ic_social_google)
        SocialProvider.TWITTER -> painterResource(R.drawable.ic_social_x)
        SocialProvider.APPLE -> painterResource(R.drawable.ic_social_apple)
        else -> ColorPainter(Color.Transparent)
    }
