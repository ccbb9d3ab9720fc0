/* Stand-in for the AWS Kinesis Firehose recorder with Cognito credentials (an outside service): called members only. Records are kept on disk in the folder given; a submit delivers them to a local folder that stands for the stream. */
package com.amazonaws.regions;

public enum Regions { US_EAST_1, EU_WEST_1 }
