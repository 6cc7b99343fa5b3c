/*
 * Carries one public flag, refreshStarted, set by the constructor.
 */
package com.eldavex.utils.events;

public class DataLoadedEvent
{
  public boolean refreshStarted;

  public DataLoadedEvent(boolean refreshStarted)
  {
    this.refreshStarted = refreshStarted;
  }
}
