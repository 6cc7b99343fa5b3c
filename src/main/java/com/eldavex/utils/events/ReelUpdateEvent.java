/*
 * Pairs an int reelId with a list of Integer plays, both stored as given by the constructor.
 */
package com.eldavex.utils.events;

import java.util.List;

public class ReelUpdateEvent
{
  public int reelId;
  public List<Integer> plays;

  public ReelUpdateEvent(int reelId, List<Integer> plays)
  {
    this.reelId = reelId;
    this.plays = plays;
  }
}
