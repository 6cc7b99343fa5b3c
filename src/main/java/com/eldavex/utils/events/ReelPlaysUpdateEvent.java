/*
 * Wraps a list of Integer plays, and the reference is stored as given.
 */
package com.eldavex.utils.events;

import java.util.List;

public class ReelPlaysUpdateEvent
{
  public List<Integer> plays;

  public ReelPlaysUpdateEvent(List<Integer> plays)
  {
    this.plays = plays;
  }
}
