/*
 * Holds the team id sent as an invite resend's params.
 */
package com.eldavex.network.models;

public class ResendInviteParams {

    public Integer teamId;

    public ResendInviteParams() {

    }

    public ResendInviteParams(Integer teamId) {
        this.teamId = teamId;
    }
}
