/*
 * Carries a success flag and a message, both set by the constructor and exposed as public fields.
 */
package com.eldavex.utils.events;

public class CopyFilmEvent
{
  public boolean success;

  public String message;

  public CopyFilmEvent(boolean success, String message)
  {
    this.success = success;
    this.message = message;
  }
}
