/*
 * Fixed set of three analytics events, passed to PreferencesRepository.trackEvent.
 */
package app.annotations.domain

enum class AnalyticsEvent {
    APP_LAUNCHED, ANNOTATION_CREATED, RATE_US_SHOWN
}
