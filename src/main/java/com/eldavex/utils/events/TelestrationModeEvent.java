package com.eldavex.utils.events;

/**
 * Event when telestration mode needs to be toggled
 */
public class TelestrationModeEvent
{
  /**
   * Gives the target state rather than a flip of the current one.
   */
  public boolean isTelestrationMode;

  public TelestrationModeEvent(boolean isTelestrationMode)
  {
    this.isTelestrationMode = isTelestrationMode;
  }
}
