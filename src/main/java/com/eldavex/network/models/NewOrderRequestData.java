/*
 * Order request data whose type is fixed to "orders", wrapping its attributes.
 */
package com.eldavex.network.models;

public class NewOrderRequestData
{

    public String                   type    = "orders";
    public NewOrderRequestAttributes attributes;

    public NewOrderRequestData(int userId, int teamId)
    {
        attributes = new NewOrderRequestAttributes(userId, teamId);
    }
}
