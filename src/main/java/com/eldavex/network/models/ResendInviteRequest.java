/*
 * Builds an invite resend request: setType stores the type, and setParams wraps a team id in a new
 * ResendInviteParams, replacing any earlier params object.
 */
package com.eldavex.network.models;

@SuppressWarnings("unused")
public class ResendInviteRequest {

    public Integer type;
    public Integer unique;
    public ResendInviteParams params;

    public ResendInviteRequest() {

    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setParams(Integer teamId) {
        params = new ResendInviteParams();
        params.teamId = teamId;
    }
}
