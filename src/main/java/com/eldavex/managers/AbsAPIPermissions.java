/*
 * Abstract contract whose subclasses supply string-to-string maps for creatable, editable and
 * viewable reels and for viewable games.
 */
package com.eldavex.managers;

import java.util.Map;

public abstract class AbsAPIPermissions {

	  public abstract Map<String, String> getCreatingReels();

	  public abstract Map<String, String> getEditableReels();

	  public abstract Map<String, String> getViewableReels();

	  public abstract Map<String, String> getViewableGames();
}
