/*
 * Models a JSON:API "users" resource, builds a display name for it, and converts an older User
 * object into this form.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Type;
import com.eldavex.R;
import com.eldavex.utils.KOIResourceUtils;

@Type("users")
public class V3User extends V3BaseModel {

    public String firstName;
    public String lastName;
    public String email;
    public String phone1;
    public String phone2;
    public Boolean isLocked;
    public String lastAccessed;
    public String imageUrl;
    public String createdAt;
    public String updatedAt;
    public String termsAcceptedDate;

    /**
     * Returns the localized uploader_you string when filterYou is set and this id equals the
     * current user's id; otherwise joins the first and last name with a space, and a null part
     * prints as "null", e.g. "Ana null".
     */
    public String getFullName(boolean filterYou) {

        String displayName;
        // getId() must be non-null whenever filterYou is true, because equals is called on it.
        if (filterYou && this.getId().equals(User.getCurrentUser().id)) {
            displayName = KOIResourceUtils.getString(R.string.uploader_you);
        } else {
            displayName = String.format("%s %s", firstName, lastName);
        }

        return displayName;
    }

    /**
     * Returns null for null input; otherwise copies the id as a decimal string (null stays null),
     * plus the first name, last name and email only.
     */
    public static V3User convertUser(User v1User) {

        V3User v3User = null;
        if (v1User != null) {
            v3User = new V3User();
            v3User.id = v1User.id != null ? String.valueOf(v1User.id) : null;
            v3User.firstName = v1User.firstName;
            v3User.lastName = v1User.lastName;
            v3User.email = v1User.email;
        }

        return v3User;
    }
}
