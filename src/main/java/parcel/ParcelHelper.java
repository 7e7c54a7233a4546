/*
 * Reads a versioned object from a Bundle. The outer bundle holds an inner Bundle under the given
 * key, and the inner one holds a ParcelImpl under the key a, which is then unwrapped.
 */
package parcel;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

public class ParcelHelper {

    public static <T extends VersionedObject> T unwrap(Parcelable parcel) {
        if (!(parcel instanceof ParcelImpl)) {
            throw new IllegalArgumentException("Invalid parcel");
        } else {
            return ((ParcelImpl) parcel).a();
        }
    }

    public static <T extends VersionedObject> T readFromBundle(Bundle bundle, String key) {
        try {
            Bundle v = bundle.getParcelable(key);
            if (v == null) {
                return null;
            }
            // Sets this class's loader on the inner bundle before its parcelable is read.
            v.setClassLoader(ParcelHelper.class.getClassLoader());
            return unwrap(v.getParcelable("a"));
        } catch (RuntimeException e) {
            return null;
        }

    }

    private ParcelHelper() {
    }
}
