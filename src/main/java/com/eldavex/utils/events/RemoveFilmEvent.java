/*
 * Carries a nullable Integer filmExchangeId, set by the constructor.
 */
package com.eldavex.utils.events;

public class RemoveFilmEvent
{
  public Integer filmExchangeId;

  public RemoveFilmEvent(Integer filmExchangeId)
  {
    this.filmExchangeId = filmExchangeId;
  }
}
