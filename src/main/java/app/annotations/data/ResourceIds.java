package app.annotations.data;

import de.silkcodeapps.kohlhammer.feuerwehr.R;

/**
 * Holder class for a style resource ID.
 */
public final class ResourceIds {

    /**
     * Annotation item list bottom sheet style resource ID.
     */
    public static final int resourceId = R.style.LookupMobile_AnnotationItemListBottomSheet;
}
