/*
 * Supplies Cognito developer-authenticated identity to the AWS SDK from a server-issued AWSToken:
 * provider name, identity id and token are all read from whatever token was last passed to
 * setAWSToken.
 */
package com.eldavex.network.aws;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;
import com.eldavex.network.models.AWSToken;

public class KOIAWSAuthenticatedIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider {
    /**
     * Must be set before getProviderName, refresh or getIdentityId run, since each dereferences it
     * directly.
     */
    private AWSToken mAWSToken;

    public KOIAWSAuthenticatedIdentityProvider(String accountId, String identityPoolId, Regions regions) {
        super(accountId, identityPoolId, regions);
    }

    public void setAWSToken(AWSToken awsToken) {
        this.mAWSToken = awsToken;
    }

    @Override
    public String getProviderName() {
        return mAWSToken.loginProvider;
    }

    @Override
    public String refresh() {
        setToken(mAWSToken.token);
        // Passes identityId as it currently stands, so getIdentityId must already have run to copy
        // the token's id into it.
        update(identityId, token);
        return token;
    }

    @Override
    public String getIdentityId() {
        identityId = mAWSToken.id;
        return identityId;
    }
}
