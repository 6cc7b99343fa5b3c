/*
 * Attributes for an order request: the ids of the ordering user and team.
 */
package com.eldavex.network.models;

public class NewOrderRequestAttributes
{

    public Integer     orderedByUserId;
    public Integer     orderedByTeamId;

    public NewOrderRequestAttributes(int orderedByUserId, int orderedByTeamId)
    {
        this.orderedByUserId    = orderedByUserId;
        this.orderedByTeamId    = orderedByTeamId;
    }
}
