/* Stand-in for the AWS Kinesis Firehose recorder with Cognito credentials (an outside service): called members only. Records are kept on disk in the folder given; a submit delivers them to a local folder that stands for the stream. */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pending records live in <dir>/firehose_pending/<stream>; delivered ones in <dir>/firehose_delivered/<stream>. */
public class KinesisFirehoseRecorder
{
    private final File mPending;
    private final File mDelivered;
    private long mSequence = 0;

    public KinesisFirehoseRecorder(File directory, Regions region, CognitoCachingCredentialsProvider credentialsProvider)
    {
        if (directory == null)
        {
            throw new AmazonClientException("No working directory");
        }
        mPending = new File(directory, "firehose_pending");
        mDelivered = new File(directory, "firehose_delivered");
    }

    public synchronized void saveRecord(String record, String streamName)
    {
        File folder = new File(mPending, streamName);
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + "-" + (mSequence++) + ".json");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(record.getBytes("UTF-8"));
        }
        catch (IOException e)
        {
            throw new AmazonClientException("Unable to save record: " + e);
        }
    }

    public synchronized void submitAllRecords()
    {
        File[] streams = mPending.listFiles();
        for (int s = 0; streams != null && s < streams.length; s++)
        {
            File target = new File(mDelivered, streams[s].getName());
            if (!target.isDirectory() && !target.mkdirs())
            {
                throw new AmazonClientException("Unable to reach stream " + streams[s].getName());
            }
            File[] records = streams[s].listFiles();
            for (int r = 0; records != null && r < records.length; r++)
            {
                if (!records[r].renameTo(new File(target, records[r].getName())))
                {
                    throw new AmazonClientException("Unable to deliver " + records[r].getName());
                }
            }
        }
    }
}
