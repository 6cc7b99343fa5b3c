/*
 * Holds either a Game or a V3GameRelation, depending on which constructor ran, while the other
 * field stays null.
 */
package com.eldavex.utils.events;

import com.eldavex.network.models.Game;
import com.eldavex.network.models.V3GameRelation;

public class GameEditEvent
{
  public Game game;

  public V3GameRelation gameRelation;

  public GameEditEvent(Game game)
  {
    this.game = game;
  }

  public GameEditEvent(V3GameRelation game)
  {
    this.gameRelation = game;
  }
}
