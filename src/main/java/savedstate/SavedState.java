/*
 * Holds a superclass saved state plus a map of named Bundles. writeToParcel writes the super
 * state, then the entry count, then all keys, then all bundles. The parcel constructor reads them
 * back in that same order and pairs them by index, so the two must change together. CREATOR hands
 * that constructor to the framework, with or without a class loader.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

import androidx.customview.view.AbsSavedState;

/**
 * Extendable version of {@link AbsSavedState}.
 */
public class SavedState extends AbsSavedState {

    public static final Creator<SavedState> CREATOR =
            new ClassLoaderCreator<SavedState>() {
                @Override
                public SavedState createFromParcel(Parcel in) {
                    // Without a loader, null is passed on to the superclass constructor.
                    return new SavedState(in, null);
                }

                @Override
                public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new SavedState(in, loader);
                }

                @Override
                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };

    /**
     * Saved bundles keyed by name.
     */
    public final SimpleArrayMap<String, Bundle> states;

    /**
     * Constructor used when reading from a parcel. Reads the state of the superclass.
     */
    private SavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        int count = source.readInt();
        // The arrays are sized from the count first, because readStringArray and readTypedArray
        // fill existing arrays whose length must match what was written.
        String[] keys = new String[count];
        source.readStringArray(keys);
        Bundle[] values = new Bundle[count];
        source.readTypedArray(values, Bundle.CREATOR);
        states = new SimpleArrayMap<>(count);
        for (int i = 0; i < count; i++) {
            // Key i pairs with bundle i. For example, count 2 with keys x and y maps x to the
            // first bundle and y to the second.
            states.put(keys[i], values[i]);
        }
    }

    /**
     * @param superState The state of the superclass
     */
    public SavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states
                + "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        int count = states.size();
        out.writeInt(count);
        String[] keys = new String[count];
        Bundle[] values = new Bundle[count];
        // Copies entries in the map's index order so that keys and values stay aligned for the
        // reading constructor.
        for (int i = 0; i < count; i++) {
            keys[i] = states.keyAt(i);
            values[i] = states.valueAt(i);
        }
        out.writeStringArray(keys);
        // The bundles are written with flags 0, not with the flags passed in.
        out.writeTypedArray(values, 0);
    }
}
