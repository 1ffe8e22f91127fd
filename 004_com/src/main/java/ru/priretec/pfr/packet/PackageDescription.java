/*
 * Parses a PFR package description XML from a file or a byte array. Both public overloads open a
 * stream, pass it to one private routine and close it afterwards. That routine turns the input
 * into a ByteArrayInputStream through PensUtil, runs a SAX parse into a new
 * PFRPackageDescriptionReader handler and returns that handler.
 */
package ru.priretec.pfr.packet;

import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xml.sax.SAXParseException;

import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;

public class PackageDescription {

    public static final String FILE_NAME = "packageDescription.xml";

    public static PFRPackageDescriptionReader read(File file) throws Exception {
        InputStream is = new FileInputStream(file);
        // Closing in finally releases the stream even when parsing throws.
        try { return read(is); } finally { is.close(); }
    }

    public static PFRPackageDescriptionReader read(byte[] data) throws Exception {
        InputStream is = new ByteArrayInputStream(data);
        try { return read(is); } finally { is.close(); }
    }

    private static PFRPackageDescriptionReader read(InputStream is) throws Exception {
    	ByteArrayInputStream bis = PensUtil.getInputStream(is);

        final PFRPackageDescriptionReader handler = new PFRPackageDescriptionReader();

        try {
            Sax.read(bis, handler);
        } catch (SAXParseException ex) {
            throw new Exception(
                    new StringBuffer("** Parsing error").append(", line ")
                    .append(ex.getLineNumber()).append(", uri ").append(ex.getSystemId())
                    .append("   ").append(ex.getMessage()).toString(), ex);
        } finally {
        	bis.close();
        }

        // The handler itself is the result, so callers read whatever state it collected during the
        // SAX callbacks.
        return handler;
    }

}
