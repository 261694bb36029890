// Stand-in for the AWS Mobile SDK for Android (com.amazonaws:aws-android-sdk-*), which is not served.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/**
 * Cognito identity credentials for the given pool. Without the AWS service no identity is fetched.
 */
public class CognitoCachingCredentialsProvider {

    public CognitoCachingCredentialsProvider(Context context, String accountId, String identityPoolId,
            String unauthRoleArn, String authRoleArn, Regions region) {
    }
}
