/*
 * Holds the current and previous route, either possibly null, and saves and restores them through
 * Android's Parcelable.
 */
package de.peltetro.lookup

import android.os.Parcel
import android.os.Parcelable

data class RouteState(
    val currentRoute: String? = null,
    val lastRoute: String? = null
) : Parcelable {

    /**
     * currentRoute is written before lastRoute, and createFromParcel reads them in that order, so
     * the two must change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(currentRoute)
        out.writeString(lastRoute)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RouteState> = RouteStateCreator()
    }

    class RouteStateCreator : Parcelable.Creator<RouteState> {
        override fun createFromParcel(parcel: Parcel): RouteState = with(parcel) {
            RouteState(
                currentRoute = readString(),
                lastRoute = readString()
            )
        }

        override fun newArray(size: Int): Array<RouteState?> =
            arrayOfNulls(size)
    }
}
