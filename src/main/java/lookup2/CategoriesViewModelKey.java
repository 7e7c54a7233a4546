package lookup2;

public final class CategoriesViewModelKey implements ki.a_2 {
    /**
     * The key is derived from the class name string above.
     */
    public static String getLookupKey() {
        return ee.c_2.c(CategoriesViewModelNames.getClassName());
    }
}
