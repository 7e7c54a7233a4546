/*
 * Base for per-platform behaviour, holding the app context for subclasses, which supply a name,
 * supported document formats and a connection provider. create picks the subclass by device type;
 * only ANDROID is handled, and any other type throws RuntimeException.
 */
package platform;

import com.cyvotra.mylbw.model.Document;

import app.reader.AppContext;
import core.ConnectionProvider;

import mobile.AndroidPlatformStrategy;

import reader.DeviceType;

public abstract class PlatformStrategy {

  protected final AppContext context;

  protected PlatformStrategy(AppContext context) {
    this.context = context;
  }

  public static PlatformStrategy create(DeviceType type, AppContext context) {
    switch (type) {
      case ANDROID:
        return new AndroidPlatformStrategy(context);
      default:
        throw new RuntimeException("Have no strategy for platform=" + type);
    }
  }

  public abstract String getName();

  public abstract Document.DocumentFormat[] getSupportedFormats();

  public abstract ConnectionProvider getLoader();
}
