/*
 * Shareable models report, for each Role, an audience bitmask built from these flags and the Share
 * that applies to it.
 */
package com.eldavex.network.models;

public interface Shareable {

    static enum KOIShareableAudience  {

        KOIShareableAudienceNone (0),
        /**
         * Each audience is its own bit, so values can be combined with OR; None is 0.
         */
        KOIShareableAudienceTeamMembers   (1 << 0),
        KOIShareableAudienceUsers (1 << 1),
        KOIShareableAudiencePublic (1 << 2);

        public final int audienceValue;
        private KOIShareableAudience(int value) {
            audienceValue = value;
        }
    }

    public int getShareableAudienceMask(Role role);

    public Share getShare(Role role);

}
