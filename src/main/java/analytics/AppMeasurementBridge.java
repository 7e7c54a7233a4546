/*
 * Wraps one measurement instance given at construction and forwards event logging, listener
 * registration, user properties and the enabled switch to it, one call per method.
 */
package analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.v2_2;

import measurement.EventCallback;

/**
 * Utility class allowing interaction with a {@link v2_2} instance.
 */
public class AppMeasurementBridge {

  private final v2_2 appMeasurement;

  public AppMeasurementBridge(v2_2 appMeasurement) {
    this.appMeasurement = appMeasurement;
  }

  public void logEvent(String tag, String eventName, Bundle vars) {
    appMeasurement.G(tag, eventName, vars);
  }

  public void registerListener(EventListener listener) {
    appMeasurement.b(listener);
  }

  public void setUserProperty(String tag, String propertyName, Object vars) {
    // The fourth argument is always true here, so callers cannot choose it.
    appMeasurement.f(tag, propertyName, vars, true);
  }

  public final void setMeasurementEnabled(boolean enable) {
    appMeasurement.e(enable);
  }

  /**
   * Listeners passed to registerListener must implement this interface, which adds no members to
   * EventCallback.
   */
  public interface EventListener extends EventCallback {
  }
}
