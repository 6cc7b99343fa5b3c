/*
 * Carries a single stretch flag, set at construction.
 */
package com.eldavex.utils;

public class FullscreenEvent {
	public boolean stretch;	
	
	public FullscreenEvent(boolean stretch){
		this.stretch = stretch;
	}
}
