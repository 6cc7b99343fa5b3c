/*
 * Carries one public boolean, show, set by the constructor.
 */
package com.eldavex.utils.events;

public class ToggleFamEvent
{
  public boolean show;

  public ToggleFamEvent(boolean show)
  {
    this.show = show;
  }
}
