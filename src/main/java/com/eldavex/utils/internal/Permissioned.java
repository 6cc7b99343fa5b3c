package com.eldavex.utils.internal;

import com.eldavex.network.models.User;

public interface Permissioned {

    /**
     * Each option other than None is a single bit, so options combine with bitwise OR. For
     * example, Viewing | Editing = 1 | 4 = 5. None is 0 and adds nothing to a mask.
     */
    public enum KOIPermissionOption {
        KOIPermissionOptionNone(0),
        KOIPermissionOptionViewing(1),
        KOIPermissionOptionViewingBreakdowns(1 << 1),
        KOIPermissionOptionEditing(1 << 2),
        KOIPermissionOptionSharing(1 << 3),
        KOIPermissionOptionViewingCustomTags(1 << 4),
        KOIPermissionOptionEditingCustomTags(1 << 5),
        KOIPermissionOptionViewingTelestrations(1 << 6),
        KOIPermissionOptionEditingTelestrations(1 << 7),
        KOIPermissionOptionAddingPlaysToReel(1 << 8),
        KOIPermissionOptionOrderingHighlights(1 << 9);

        /**
         * The bit value for this option. Values run from 1 << 0 to 1 << 9 and fit in an int mask.
         */
        public final int optionValue;
        KOIPermissionOption(int optionValue) {
            this.optionValue = optionValue;
        }
    }

    /**
     * This function should test whether or not the user specified as an argument
     * to this method has the permissions defined by the Option specified as an
     * argument to this method. Use these implementations to tests small parts of
     * the resources user actions to determine whether or not they should be allowed
     * to take those actions
     * @param option The permissions that you wish to test whether these permissions
     *               are met.
     * @param user The user that you wish to test this resource against.
     * @return True if they have sufficient permissions, false otherwise.
     */
    public boolean hasPermissionsForOption(int option, User user);

    /**
     * This function should return an integer that is unique across all resources
     * that you want to cache permissions for. For example, you may have a User, and
     * a Game. You may choose for the caching key for the user to be defined as the
     * user's ID, and the caching key for the game to be defined as its ID. If this
     * is true, having the same ID in both the User and Game Resource classes will
     * cause collisions in the caching key map. Instead, consider combining the
     * objects identifier with the hashcode of the class, in order to provide a caching
     * key that is guaranteed to be unique across all resources. This can be implemented
     * like so:
     *
     *      `return getId() ^ getClass().hashCode();`
     *
     * @return An integer that identifies the resource(please read above)
     */
    public int getPermissionsCachingKey();

}
