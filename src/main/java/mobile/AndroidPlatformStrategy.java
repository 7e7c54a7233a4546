/*
 * Fills in PlatformStrategy for Android with a fixed name and PDF as the only format, and supplies
 * the data connection from an H2Provider built from the inherited context.
 */
package mobile;

import com.cyvotra.mylbw.model.Document;

import app.reader.AppContext;
import core.ConnectionProvider;
import dbconn.H2Provider;
import platform.PlatformStrategy;

/**
 * The engine on Android: it reads PDF documents and keeps its data in the H2 file of its storage
 * directory.
 */
public class AndroidPlatformStrategy extends PlatformStrategy {
    private ConnectionProvider connectionProvider;

    public AndroidPlatformStrategy(AppContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "Android";
    }

    @Override
    public Document.DocumentFormat[] getSupportedFormats() {
        return new Document.DocumentFormat[] {Document.DocumentFormat.PDF};
    }

    @Override
    public ConnectionProvider getLoader() {
        // Built on the first call and then reused, so every caller shares one provider.
        if (connectionProvider == null) {
            connectionProvider = new H2Provider(context);
        }
        return connectionProvider;
    }
}
