/*
 * Builds the bytes to be signed by joining, in iteration order, the contents of every attachment
 * except those whose attachment type's base system name is "StatNotSign". Attachment files are
 * found through StatUtils.getAttachDataFileEx, and each is read fully into one buffer. As in the
 * other sign format, the firstLine overload delegates and getFirstLine returns an empty string.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.format.sign.IDocSignFormat;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.StreamPump;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class StatSignFormat implements IDocSignFormat, ILegacyDocSignFormat
{
    public StatSignFormat()
    {
    }

    public byte[] getDocContent(Doc doc) throws Exception
    {
        DocAttachContent attaches = doc.getContent().getAttaches();
        // Rejects a document with no attachments at all. If every attachment is skipped, the
        // result is an empty array and no exception is thrown.
        if(attaches.size() == 0)
            throw new Exception("Документ должен содержать вложение!");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            for(Object docAttach : doc.getContent().getAttaches())
            {
                DocAttach docAtt = (DocAttach)docAttach;
                if(docAtt.getAttachType().getBaseSystemName().equals("StatNotSign"))
                    continue;
                File dataFile = StatUtils.getAttachDataFileEx(docAtt);
                // A single zero-length file aborts the whole call, even when the other attachments
                // have content.
                if(dataFile.length() == 0L)
                    throw new Exception("Документ должен содержать не пустое вложение!");
                // Uses a 2048-byte buffer. Each stream is closed in its own finally, so a failure
                // on one attachment leaves no earlier stream open.
                InputStream is = new BufferedInputStream(new FileInputStream(dataFile), 2048);
                try
                {
                    StreamPump.pumpStreams(is, baos);
                }
                finally
                {
                    is.close();
                }
            }

            byte result[] = baos.toByteArray();
            return result;
        }
        finally
        {
            baos.close();
        }
    }


    public byte[] getDocContent(Doc doc, String firstLine) throws Exception
    {
        return getDocContent(doc);
    }

    public String getFirstLine(Doc doc) throws Exception
    {
        return "";
    }

}
