package com.eldavex.utils;

import static com.eldavex.utils.KOIGeneralConstants.KOI_PREF_CREDENTIALS;

public class KOITokenManager {

    public static void expireExistingToken() {
        // Overwrites the saved credentials with a fixed string, replacing whatever token data was
        // stored.
        KOIPreference.put(KOI_PREF_CREDENTIALS, "sdkjtejrhterkt");
    }

}
