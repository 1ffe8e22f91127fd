/*
 * Reads and writes a document as its two field values, ND and DD, followed by embedded binary
 * attachments. Each attachment is framed by an "#EmbededInfo name size" header line and an
 * "#EmbededEnd" line. readDoc copies each attachment body into its own temporary file and adds it
 * to the document's attachment content. writeDoc streams each attachment's data between the same
 * frame lines. Line reading and the baos buffer come from the parent format and are shared by
 * every readLine call.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.util.StreamPump;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Iterator;

public class UpgradeVarSizeFormat extends EmbededVarSizeFormat {
    /**
     * Parsing yields the name as a String and the size as a Number, and the name ends at the first
     * space after the tag. Formatting with pattern "0" prints 12345 as "12345", with no grouping
     * separators.
     */
    private MessageFormat startPattern = new MessageFormat("#EmbededInfo {0} {1,number,0}");

    @Override
    public void readDoc(DocumentSource source, Doc doc) throws Exception
    {
        PushbackInputStream is = source.getStream();
        // Читаем поля
        doc.getField("ND").setValue(readLine(is));
        doc.getField("DD").setValue(readLine(is));
        // The third line is read and dropped.
        readLine(is);
        // Вычитываем вложения
        String line;
        DocAttachContent attaches = doc.getContent().getAttaches();
        // Stops at end of input or at the first line that is not an attachment header.
        while ((line = readLine(is)) != null && line.startsWith("#EmbededInfo"))
        {
            Object elem[];
            try
            {
                elem = startPattern.parse(line);
            }
            catch (ParseException ex)
            {
                throw new Exception("Неверный формат файла: \"" + line + '\"');
            }
            String attFileName = (String)elem[0];
            int attFileSize = ((Number)elem[1]).intValue();
            File file = File.createTempFile("att", "");
            OutputStream os = new FileOutputStream(file);
            try
            {
                byte[] buf = new byte[4096];
                int  toCopy, len = 0;
                // Copies attFileSize bytes in chunks of at most 4096, so 10000 bytes are requested
                // as 4096, 4096 and 1808. A size of 0 copies nothing and leaves an empty file.
                for (toCopy = attFileSize; toCopy != 0; toCopy -= len)
                {
                    if (toCopy >= buf.length)
                        len = buf.length;
                    else
                        len = toCopy;
                    len = is.read(buf, 0, len);
                    // At end of stream the loop stops early, and the file keeps only the bytes
                    // read so far.
                    if (len == -1)
                        break;
                    os.write(buf, 0, len);
                }
            }
            finally
            {
                os.close();
            }
            // The body must be followed directly by the end marker, otherwise reading fails.
            line = readLine(is);
            if (!"#EmbededEnd".equals(line))
            {
                throw new Exception("Неверный формат файла: \"" + line + '\"');
            }
            DocAttach docAttach = createDocAttach(file, attFileName);
            attaches.addAttach(docAttach);
        }
        // Pushes whatever baos holds back onto the stream, so a later read of the same source sees
        // those bytes again.
        if (baos.size() != 0)
        {
            is.unread(baos.toByteArray());
        }
    }

    /**
     * Wraps the temp file as a "BinaryFile" attachment named by the header name, with
     * remove-source set on the data file.
     */
    private DocAttach createDocAttach(File dataFile, String fileName) throws Exception
    {
        DocAttach docAttach = DocAttach.createDocAttach("BinaryFile");
        docAttach.setParamFromText("FileName", fileName);
        docAttach.setDataFile(dataFile);
        docAttach.setRemoveSource(true);
        return docAttach;
    }

    @Override
    public void writeDoc(OutputStream os, Doc doc) throws Exception
    {
        writeLine(os, doc.getField("ND").getValue());
        writeLine(os, doc.getField("DD").getValue());
        // Byte 26 ends the fields. The CR LF pair (13, 10) follows only when at least one
        // attachment is written.
        os.write(26);
        DocAttachContent attaches = doc.getContent().getAttaches();
        if (attaches.size() == 0)
        {
            return;
        }
        os.write(13);
        os.write(10);
        Object[] args = new Object[2];
        for (Iterator iter = attaches.iterator(); iter.hasNext();)
        {
            DocAttach attach = (DocAttach)iter.next();
            InputStream is = attach.getDataStream(doc.getDBID());
            if (is == null)
            {
                throw new Exception("Ошибка чтения содержимого вложения");
            }
            try
            {
                args[0] = attach.getTextFromParam("FileName");
                // The size in the header is what available() reports before any bytes are pumped.
                args[1] = new Integer(is.available());
                writeLine(os, startPattern.format(args));
                StreamPump.pumpStreams(is, os);
                writeLine(os, "#EmbededEnd");
            }
            finally
            {
                is.close();
            }
        }
    }
}
