/*
 * Request body for creating a user, with a name, an email and roles.
 */
package com.eldavex.network.models;

import java.util.List;

public class NewUserRequest
{
    public String firstName;
    public String lastName;
    public String email;
    public List<Role> roles;
}
