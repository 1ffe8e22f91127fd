/*
 * Defines the shared driver for checking one MNS text file. Subclasses supply the main header
 * reader and a checker for each document. checkDocument reads the header, then checks one document
 * after another until the end marker, collecting each payer into the digest. It then verifies the
 * file ending and compares the declared document count with the number found. The reader is a
 * cursor shared by every step, so the order of these steps matters.
 */
package com.priretec.mns.formatchecker;

import com.priretec.mns.formatchecker.doc.SimpleMNSFileInfo;
import com.priretec.mns.formatchecker.intf.IMNSBasicFormatChecker;
import com.priretec.mns.formatchecker.intf.IMNSFormatChecker;
import com.priretec.mns.formatchecker.intf.IMNSFormatError;
import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.formatchecker.util.MNSDocByteArrayReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BasicMNSFileChecker implements IMNSBasicFormatChecker {

    protected IMNSFormatChecker checker = null;
    protected SimpleMNSFileInfo digest = null;
    protected List<IMNSFormatError> log = null;

    protected String majorVersion;
    protected MNSDocByteArrayReader reader;
    protected CaseInsensitiveHashMap<String> fileHeaderInfo;
    /**
     * Stays 0 unless a subclass sets it, usually while reading the header. docNumCnt counts
     * documents that were checked without an exception.
     */
    protected int docNumClaimed = 0;
    protected int docNumCnt = 0;

    /**
     * Leaves the reader and checker null and only prepares an empty digest, so checkDocument
     * cannot run until a subclass sets the reader.
     */
    public BasicMNSFileChecker() {
        digest = new SimpleMNSFileInfo(new CaseInsensitiveHashMap<String>());
    }


    /**
     * The digest stays null here until checkDocument builds it from the header.
     */
    public BasicMNSFileChecker(MNSDocByteArrayReader reader, IMNSFormatChecker checker, String majorVersion) {
        fileHeaderInfo = new CaseInsensitiveHashMap<String>();
        this.reader = reader;
        this.checker = checker;
        this.majorVersion = majorVersion;
    }

    public MNSFormatCache getSchemaCache() {
        return checker.getSchemaCache();
    }

    public IMNSFormatChecker getRootChecker() {
        return checker;
    }

    /**
     * Проверить файл целиком.
     *
     * @return возвращает список ошибок
     */
    public List<IMNSFormatError> checkDocument() {
        // The header must be read first, because it moves the reader past the header lines and
        // fills the map that the digest wraps.
        log = new ArrayList<IMNSFormatError>(1);
        fileHeaderInfo = readMainHeader(log);
        digest = new SimpleMNSFileInfo(fileHeaderInfo);
        while (true) {
            // Only peeks at the line, so when the loop stops on "===" the marker is still there
            // for checkEndOfFile to read. A null line means the input has run out.
            String marker = reader.peekLineCP866();
            if (marker == null || marker.equals("===")) break;
            GenericMNSFormChecker dc = getDocChecker();
            try {
                log.addAll(dc.checkFormat());
                digest.getPayers().add(dc.getPayerInfo());
            } catch (Exception e) {
                e.printStackTrace();
                // After an exception the loop stops, so the remaining documents are neither
                // checked nor counted. The count check then usually reports a mismatch as well.
                log.add(new MNSFormatError("", "ERROR", "Критическая ошибка: " + e.getMessage(), reader.getLineNum()));
                break;
            }
            docNumCnt++;
        }
        // The end check runs first, so the line number in a count mismatch points past the marker.
        // For example, a declared count of 3 with 2 documents found adds one WRONG_STRUCT error.
        checkEndOfFile(log);
        checkDocNum();
        return log;
    }

    protected void checkDocNum() {
        if (docNumClaimed != docNumCnt)
            log.add(new MNSFormatError("КолДок", "WRONG_STRUCT",
                    "Количество документов, заявленное в КолДок (" + docNumClaimed + "), " +
                            "не совпадает с найденным: " + docNumCnt, reader.getLineNum() + 1));
    }


    /**
     * Получить чекер для проверки очередного документа файла.
     */
    protected abstract GenericMNSFormChecker getDocChecker();


    public SimpleMNSFileInfo getFileDigest() {
        return digest;
    }

    public String getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(String majorVersion) {
        this.majorVersion = majorVersion;
    }

    protected abstract CaseInsensitiveHashMap<String> readMainHeader(List<IMNSFormatError> errors);

    protected void checkEndOfFile(List<IMNSFormatError> log) {
        // The checks stop at the first failure in this order: input ended early, wrong marker, no
        // CRLF at the end, extra lines after the marker.
        String s = reader.readLineCP866();
        if (s == null) {
            log.add(new MNSFormatError("", "WRONG_STRUCT", "Неожиданный конец файла: ожидался маркер ===", reader.getLineNum()));
            return;
        }
        if (!s.equals("===")) {
            log.add(new MNSFormatError("", "WRONG_MARKER", "Здесь ожидался маркер ===, обнаружено: " + s, reader.getLineNum()));
            return;
        }
        if (!reader.endsWithCRLF()) {
            log.add(new MNSFormatError("", "WRONG_STRUCT", "Файлы формата МНС должны завершаться символами перевода строки <CR><LF>.", reader.getLineNum()));
            return;
        }
        s = reader.readLineCP866();
        if (s != null) {
            log.add(new MNSFormatError("", "WRONG_STRUCT", "Ожидался конец файла, вместо этого обнаружена строка: '" + s + "'", reader.getLineNum()));
        }
    }

    public Map<String, String> getFileHeaderInfo() {
        return fileHeaderInfo;
    }
}
