package di;

import android.app.Application;
import android.content.Context;

import util.ContextUtils;

/**
 * Holds the Android context from which the Context and Application bindings are derived.
 */
public final class AndroidContextModule {
    private final Context context;

    public AndroidContextModule(Context context) {
        this.context = context;
    }

    Application getApplication() {
        // The Application is resolved from the stored context on each call.
        return ContextUtils.getApplication(context);
    }

    Context getContext() {
        return context;
    }
}
