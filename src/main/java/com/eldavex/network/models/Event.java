package com.eldavex.network.models;

import java.util.HashMap;

/**
 * The boxed id, playId, tagId and time fields may each be null.
 */
public class Event {
	public Integer 	id;
	public Integer 	playId;
	public Integer 	tagId;
	public Double 	time;
	public HashMap<String, VariableValue> variableValues; //dictionary of key/value pairs mapping to name/value where value is a VariableValue object
}
