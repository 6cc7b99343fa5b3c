/*
 * Request body for creating a player from a first name, a last name and a user id string.
 */
package com.eldavex.network.models;

public class NewPlayerRequest
{
    public String firstName;
    public String lastName;
    public String userId;
    public boolean isUnknown;

    public NewPlayerRequest(String first, String last, String userIdParam)
    {
        firstName = first;
        lastName = last;
        userId = userIdParam;
        // A player created through this constructor is never marked unknown.
        isUnknown = false;
    }
}
