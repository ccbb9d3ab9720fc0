/* Stand-in for the AWS Kinesis Firehose recorder with Cognito credentials (an outside service): called members only. Records are kept on disk in the folder given; a submit delivers them to a local folder that stands for the stream. */
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider
{
    final String mIdentityPoolId;
    final Regions mRegion;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region)
    {
        mIdentityPoolId = identityPoolId;
        mRegion = region;
    }
}
