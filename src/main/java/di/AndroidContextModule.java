/*
 * Keeps the Context passed at construction and gives same-package factories either that Context or
 * the Application that Hilt's Contexts helper resolves from it.
 */
package di;

import android.app.Application;
import android.content.Context;

import dagger.hilt.android.internal.Contexts;

public final class AndroidContextModule {
    private final Context context;

    public AndroidContextModule(Context context) {
        this.context = context;
    }

    Application getApplication() {
        return Contexts.getApplication(context);
    }

    Context getContext() {
        return context;
    }
}
