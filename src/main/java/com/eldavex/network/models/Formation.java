/*
 * Formation with its name, player count and a variable id.
 */
package com.eldavex.network.models;

public class Formation
{

    public Integer  id;
    public String   name;
    public Integer  numberPlayers;
    public Integer  variableId;

}
