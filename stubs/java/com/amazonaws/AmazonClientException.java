/* Stand-in for the AWS Kinesis Firehose recorder with Cognito credentials (an outside service): called members only. Records are kept on disk in the folder given; a submit delivers them to a local folder that stands for the stream. */
package com.amazonaws;

public class AmazonClientException extends RuntimeException
{
    public AmazonClientException(String message) { super(message); }
}
