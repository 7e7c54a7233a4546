package de.peltetro.lookup;

/**
 * Single-method interface through which a component injects a NotificationsDialogActivity
 * instance.
 */
public interface NotificationsDialogActivityInjector {
  void injectNotificationsDialogActivity(NotificationsDialogActivity notificationsDialogActivity);
}
