/*
 * Plain data holder for an order's attributes as returned by the server; every field may be null.
 */
package com.eldavex.network.models;

public class NewOrderResponseAttributes {
    public Integer amount;
    public String status;
    public String createdAt;
    public String updatedAt;
    public String clientToken;
    public Integer orderedByUserId;
    public Integer orderedByTeamId;
    public Integer ccReference;
}
