/*
 * Carries the String id of a game, set by the constructor.
 */
package com.eldavex.utils.events;

public class GameDeleteEvent
{
  public String gameId;

  public GameDeleteEvent(String gameId)
  {
    this.gameId = gameId;
  }
}
