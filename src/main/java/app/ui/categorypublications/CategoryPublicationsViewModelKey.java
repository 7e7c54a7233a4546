package app.ui.categorypublications;

import viewmodel.ViewModelKey;
import naming.NameEncoder;

public final class CategoryPublicationsViewModelKey implements ViewModelKey {
    /**
     * The key is the encoded form of the category publications view model class name.
     */
    public static String getEncodedClassName() {
        return NameEncoder.encode(CategoryPublicationsViewModelName.getClassName());
    }
}
