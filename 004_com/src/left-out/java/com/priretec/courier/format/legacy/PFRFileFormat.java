/*
 * Reads and writes one document as a ZIP archive. readDoc turns every entry whose name contains
 * neither sign extension into an attachment backed by a temporary file. It merges all other
 * entries, in archive order, into one legacy sign block that uses the creator organization's
 * agreed algorithm and format. writeDoc reverses this. It writes the first attachment as one
 * entry, then splits the stored block into one entry per sign, named after that attachment. Signs
 * whose key is owned by the current organization get the MNS extension.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.SingleDocFileFormat;
import com.priretec.courier.model.CommonUtils;
import com.priretec.util.CFile;
import com.priretec.util.LittleEndian;
import com.priretec.util.StreamPump;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ru.priretec.pens.PensUtil;

public class PFRFileFormat extends SingleDocFileFormat {

    /**
     * Attachment type name passed to PensUtil.createDocAttach for every unpacked entry.
     */
    private static final String ATTR_DOC_ATTACH = "BinaryFile";
    public static final String SIGN_FILE_EXTENSION = ".sgn";
    /**
     * This value contains SIGN_FILE_EXTENSION, so any name matching it also matches the plain
     * extension.
     */
    public static final String MNS_SIGN_FILE_EXTENSION = ".gni.sgn";

    public Doc readDoc(DocumentSource source) throws Exception {
        Org org = source.getFileCreator();
        Doc doc = createDoc(org);
        ExchangeAgreement agreement = org.getExchangeAgreement();
        // The block's algorithm and format come from the exchange agreement of the organization
        // that created the file.
        SignBlock legacySigns = new SignBlock(agreement.getSignAlgorithm(), agreement.getSignFormat());

        byte[] signBlockData = null;

        ZipFile zip = new ZipFile(source.getFile());
        try {
            Enumeration enumeration = zip.entries();

            while (enumeration.hasMoreElements()) {

                ZipEntry ze = (ZipEntry) enumeration.nextElement();

                String name = ze.getName();
                InputStream is = zip.getInputStream(ze);

                // This is a substring test anywhere in the name, so "a.xml.sgn1" and even
                // "x.sgn.txt" are read as signs. Each sign entry is appended to the block in the
                // order the archive lists it.
                if (name.indexOf(SIGN_FILE_EXTENSION) == -1 && name.indexOf(MNS_SIGN_FILE_EXTENSION) == -1) {
                    createAttach(doc, is, name);

                } else {
                    signBlockData = createSignBlockData(signBlockData, is);
                }
            }
        } finally {
            zip.close();
        }

        // With no sign entries the block data is null; the block is still saved.
        legacySigns.setData(signBlockData);
        Session.getCoreManager().save(legacySigns);

        return doc;
    }

    public void writeDoc(OutputStream os, Doc doc, Org correspondent) throws Exception {
        DocAttachContent attaches = doc.getContent().getAttaches();
        // Only attachment 0 is written; any other attachments are not included in the archive.
        DocAttach docAttach = attaches.getAttach(0);
        File dataFile = CommonUtils.getAttachDataFile(docAttach);

        InputStream is = new BufferedInputStream(new FileInputStream(dataFile), 0x800);

        String fileName = docAttach.getData().getTextParam(AttachParams.FileName);

        ZipOutputStream zos = new ZipOutputStream(os);
        zos.setMethod(ZipOutputStream.DEFLATED);

        try {
            // The entry size is taken from available() on the buffered file stream.
            writeEntry(is, zos, is.available(), fileName);
        SignBlock legacySigns = Session.getCoreManager().getSignManager().getSignBlock(doc);

            if (legacySigns != null && legacySigns.getData() != null)
                parseSignData(legacySigns, zos, fileName);
            zos.finish();
        } finally {
            is.close();
            zos.close();
        }
    }

    /**
     * The size is declared before writing; for a DEFLATED entry, ZipOutputStream.closeEntry throws
     * ZipException if the bytes pumped differ from it.
     */
    private void writeEntry(InputStream is, ZipOutputStream zipout, long len, String fileName) throws IOException {
        zipout.setMethod(ZipOutputStream.DEFLATED);
        ZipEntry ze = new ZipEntry(fileName);
        ze.setSize(len);
        zipout.putNextEntry(ze);
        StreamPump.pumpStreams(is, zipout);
        zipout.closeEntry();
    }

    private void createAttach(Doc doc, InputStream is, String fileName) throws Exception {
        // Only the last path component of the entry name goes into the temporary file name, so
        // directory parts of the entry never reach it.
        File attachFile = CFile.createTempFileName("mns_", baseName(fileName));

        FileOutputStream fos = new FileOutputStream(attachFile);

        try {
            pumpStreams(is, fos);
        } finally {
            fos.close();
        }

        DocAttach docAttach = PensUtil.createDocAttach(ATTR_DOC_ATTACH);

        docAttach.getData().setTextParam(AttachParams.FileName, fileName);

        docAttach.setDataFile(attachFile);
        docAttach.setRemoveSource(false);

        DocAttachContent attaches = doc.getContent().getAttaches();
        attaches.addAttach(docAttach);
    }

    private static String baseName(String entryName) {
        // Both separators are handled, for example "dir/sub\a.xml" gives "a.xml". A name such as
        // "dir/" leaves an empty string and falls back to "attach".
        int sep = Math.max(entryName.lastIndexOf('/'), entryName.lastIndexOf('\\'));
        String name = entryName.substring(sep + 1);
        if (name.length() == 0 || name.equals(".") || name.equals("..")) {
            return "attach";
        }
        return name;
    }

    /**
     * Appends one sign per call. The first call starts the count at 1. Later calls increment the
     * count inside the passed array itself and then copy that array. For example, a block holding
     * count 1 becomes count 2, followed by the old size and data, then the new size and bytes. The
     * size is taken from available() on the entry stream.
     */
    private byte[] createSignBlockData(byte[] signBlockData, InputStream is) throws Exception {

        // block layout (little endian): sign count, then size and data of each sign
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] result;

        try {
            byte[] buf = new byte[4];

            if ( signBlockData != null ) {
                int n = LittleEndian.intFromBytes(signBlockData, 0);
                n++;
                LittleEndian.intToBytes(buf, 0, n);

                System.arraycopy(buf, 0, signBlockData, 0, buf.length);

                baos.write(signBlockData);

            } else {
                LittleEndian.intToBytes(buf, 0, 1);
                baos.write(buf);
            }

            LittleEndian.intToBytes(buf, 0, is.available());
            baos.write(buf);

            pumpStreams(is, baos);

            result = baos.toByteArray();

        } finally {
            baos.close();
        }

        return result;
    }

    private Doc createDoc(Org org) throws Exception {
        DocType type = DocType.getTypeForSystem("");
        Doc result = DocumentFactory.getInstance().createDocument(type);

        result.setOrg(org);

        return result;
    }

    /**
     * Always closes the input and flushes, but does not close, the output; the caller owns and
     * closes it.
     */
    private void pumpStreams(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            try {
                StreamPump.pumpStreams(inputStream, outputStream);
            } finally {
                outputStream.flush();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Pairs sign i of the block with element i of getSignInfo, so both must be in the same order
     * and the list must have at least n elements. The two counters number separately: own, other,
     * own gives name.gni.sgn1, name.sgn1, name.gni.sgn2.
     */
    private void parseSignData(SignBlock signBlock, ZipOutputStream zos, String fileName) throws IOException, SQLException {
        int offs = 0;
        int numSignMNS = 1;
        int numSign = 1;
        List signList = Session.getCoreManager().getSignManager().getSignInfo(signBlock);
        byte[] signData = signBlock.getData();

        int n = LittleEndian.intFromBytes(signData, offs);
        offs += 4;
        for (int i = 0; i < n; i++) {
            int signSize = LittleEndian.intFromBytes(signData, offs);
            offs += 4;

            SignInfo sign = (SignInfo) signList.get(i);
            StringBuffer signFileName = new StringBuffer(fileName);
            // signs of the current organization get the MNS extension
            if (Session.getCoreManager().getOrgManager().getOrgsOwned(sign.getSignKey()).contains(Session.getSession().getCurrentOrg()) ) {
                signFileName.append(MNS_SIGN_FILE_EXTENSION).append(numSignMNS++);
            } else {
                signFileName.append(SIGN_FILE_EXTENSION).append(numSign++);
            }

            // Streams a slice of the block array without copying it; the size read just before
            // must fit in the remaining bytes.
            InputStream is = new ByteArrayInputStream(signData, offs, signSize);
            writeEntry(is, zos, signSize, signFileName.toString());
            offs += signSize;
        }
    }
}
