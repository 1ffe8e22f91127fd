/*
 * Validates the checked file's contents with the external MNS format checker and joins any
 * reported errors into one text, or returns null when the checker reports none. The whole file is
 * read into memory first, and the file's extension picks which checker call is made.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import NordaLia.mns.checker.MNSFileParserInternal;

import com.priretec.mns.formatchecker.MNSFormatError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class CheckByMNSXMLChecker extends AbstractCheck {

    /**
     * Директория по умолчанию для вспомогательных XDIS файлов.
     */
    private static final String ATTR_DEFAULT_X_DESC_DIR = "Nalog\\XML";

    @Override
    public String check() throws Exception {
        String msg = null;

        String xDescDir = ATTR_DEFAULT_X_DESC_DIR;
        // The regex matches one backslash, so the fixed directory becomes "Nalog/XML".
        xDescDir = xDescDir.replaceAll("\\\\", "/");
        MNSFileParserInternal checker = new MNSFileParserInternal(xDescDir);
        MNSFormatError[] errors;
        // A ".xml" ending in any letter case selects the XML check, which also receives the file
        // name; every other file goes through the plain MNS check.
        if (file.getName().toLowerCase().endsWith(".xml")) {
            errors = checker.checkXMLFile(file.getName(), getFileAsByteArray(file));
        } else {
            errors = checker.checkMNSFile(getFileAsByteArray(file));
        }
        // An empty error array still yields an empty string here rather than null.
        if (errors != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < errors.length; i++) {
                sb = sb.append(prepareMessage(errors[i])).append("\n\r");
            }
            msg = sb.toString();
        }

        return msg;
    }

    public String prepareMessage(MNSFormatError errorMessage) {
        StringBuffer sb = new StringBuffer();
        sb = sb.append(Integer.toString(errorMessage.getErrorLine())).append(":");
        sb = sb.append(Integer.toString(errorMessage.getErrorCol())).append(" ");
        sb = sb.append(errorMessage.getErrorCode()).append(" ");
        sb = sb.append(errorMessage.getRequisite()).append(" ");
        sb = sb.append(errorMessage.getErrorDesc());
        return sb.toString();
    }

    public byte[] getFileAsByteArray(File file) throws Exception {
        FileInputStream fis = new FileInputStream(file);
        try {
            long length = file.length();
            // A file longer than Integer.MAX_VALUE bytes cannot fit in one byte array, so it is
            // rejected before any reading.
            if (length > Integer.MAX_VALUE) {
                throw new Exception("Размер файла привышает 2 гигабайта");
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buff = new byte[512];
            int readBytes = 0;
            while ((readBytes = fis.read(buff)) > 0) {
                baos.write(buff, 0, readBytes);
            }
            return baos.toByteArray();
        } finally {
            fis.close();
        }
    }
}
