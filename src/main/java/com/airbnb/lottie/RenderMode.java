package com.airbnb.lottie;

public enum RenderMode {
  AUTOMATIC,
  HARDWARE,
  SOFTWARE;

  /** Determines whether to use the hardware or software rendering pipeline. */
  public boolean useSoftwareRendering(
      int sdkVersion, boolean softwareBelow28, int itemCount) {
    // Returning true selects software rendering.
    switch (this) {
      case HARDWARE:
        return false;
      case SOFTWARE:
        return true;
      case AUTOMATIC:
      default:
        // In AUTOMATIC mode, software is chosen for the opt-in below API 28, for more than 4
        // items, or on API 25 and lower.
        return (softwareBelow28 && sdkVersion < 28)
            || itemCount > 4
            || sdkVersion <= 25;
    }
  }
}
