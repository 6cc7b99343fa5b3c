/*
 * Stand-in for Google Play services' Wallet (com.google.android.gms.wallet), written for this
 * project from the Braintree library's calls: the wallet service a GoogleApiClient adds, and its
 * environment and theme options.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.Api;

public final class Wallet {

    public static final Api<WalletOptions> API = new Api<>("Wallet.API");

    public static final class WalletOptions implements Api.ApiOptions.HasOptions {

        public final int environment;
        public final int theme;

        WalletOptions(int environment, int theme) {
            this.environment = environment;
            this.theme = theme;
        }

        public static final class Builder {

            private int mEnvironment;
            private int mTheme;

            public Builder setEnvironment(int environment) {
                mEnvironment = environment;
                return this;
            }

            public Builder setTheme(int theme) {
                mTheme = theme;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(mEnvironment, mTheme);
            }
        }
    }

    private Wallet() {
    }
}
