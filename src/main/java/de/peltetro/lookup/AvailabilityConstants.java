/*
 * Holds four fixed annotation-data values as public static final constants, so callers read them
 * directly without creating an instance; each names one enum value as is.
 */
package de.peltetro.lookup;

import app.annotations.data.AccessLevel;
import app.annotations.data.Availability;
import app.annotations.data.Edition;
import app.annotations.data.Requirement;

public final class AvailabilityConstants {
  public static final Availability AVAILABILITY = Availability.AVAILABLE;

  public static final AccessLevel ACCESS_LEVEL = AccessLevel.RESTRICTED;

  public static final Requirement REQUIREMENT = Requirement.REQUIRED;

  public static final Edition EDITION = Edition.NONE;
}
