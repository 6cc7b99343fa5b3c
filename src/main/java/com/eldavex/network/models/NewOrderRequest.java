/*
 * Top-level order request that wraps the user and team ids inside data.
 */
package com.eldavex.network.models;

public class NewOrderRequest
{

    public NewOrderRequestData data;

    public NewOrderRequest(int userId, int teamId)
    {
        data = new NewOrderRequestData(userId, teamId);
    }
}
