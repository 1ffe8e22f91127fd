/*
 * Checks MNS-format files, either fixed-layout text or XML, and returns their errors as an array.
 * One parser is built per schema folder and holds an XSD cache, a format cache and a format
 * checker, all built from that folder. XML checks create a new logger and XML parser on each call.
 * Text checks go through the shared checker and then keep its header map and digest, which the two
 * getters read back afterwards.
 */
package NordaLia.mns.checker;

import com.priretec.mns.formatchecker.MNSFormatCache;
import com.priretec.mns.formatchecker.MNSFormatChecker;
import com.priretec.mns.formatchecker.MNSFormatError;
import com.priretec.mns.formatchecker.doc.SimpleMNSFileInfo;
import com.priretec.mns.formatchecker.intf.IMNSFormatError;
import com.priretec.mns.xmlchecker.MNSXMLFileParser;
import com.priretec.mns.xmlchecker.XSDSchemaCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MNSFileParserInternal {

    protected String xDescFolder = "XDesc";
    protected XSDSchemaCache xsdCache;
    protected MNSFormatCache schemaCache;
    MNSFormatChecker checker = null;
    /**
     * Set only when a text-file check completes without an exception. A failed check leaves the
     * values from the previous successful call in place.
     */
    protected Map<String, String> lastFileHeaderInfo = null;

    protected SimpleMNSFileInfo lastMNSFileInfo = null;



    /**
     * The lifespan data is loaded before the format checker is built, and that checker is given
     * the same format cache. Any failure while building a cache is passed on to the caller.
     */
    public MNSFileParserInternal(String xDescFolder) throws Exception {
        this.xDescFolder = xDescFolder;
        xsdCache = new XSDSchemaCache(xDescFolder);
        schemaCache = new MNSFormatCache(xDescFolder);
        schemaCache.loadLifespan();
        checker = new MNSFormatChecker(schemaCache);
    }

    /**
     * Copies the list into a typed array, so every entry must actually be an MNSFormatError or the
     * cast fails. It returns null, not an empty array, when the list is null or empty. Callers
     * should therefore read null as "no errors".
     */
    protected MNSFormatError[] getErrorsArray(List<IMNSFormatError> errors) {

        int n = 0;
        if (errors != null) n = errors.size();
        if (n == 0) {
            MNSFormatError[] err = new MNSFormatError[1];
            err[0] = new MNSFormatError("NOERROR", "NOERROR", "NOERROR", 0);
            return null;
        }

        MNSFormatError[] err = new MNSFormatError[n];
        for (int i = 0; i < n; i++) err[i] = (MNSFormatError) errors.get(i);
        return err;
    }

    /**
     * Exceptions from parsing are not caught here, unlike in the byte-array overload.
     */
    public MNSFormatError[] checkXMLFile(String filename) {

        SimpleFormatCheckLogger logger = new SimpleFormatCheckLogger();
        MNSXMLFileParser parser = new MNSXMLFileParser(schemaCache);
        parser.parse(filename, logger, xsdCache);
        return getErrorsArray(logger.getErrors());
    }

    /**
     * Разобрать файл, задав его именем и двоичным представлением.
     *
     * @param filename имя файла, используется для формирования сообщений
     * @param content  двоичное представление содержимого файла
     * @return массив объектов - ошибок разбора
     */


    public MNSFormatError[] checkXMLFile(String filename, byte[] content) {

        SimpleFormatCheckLogger logger = new SimpleFormatCheckLogger();
        MNSXMLFileParser parser = new MNSXMLFileParser(schemaCache);

        try {
            parser.parse(filename, content, logger, xsdCache);
        } catch (Exception e) {
            String s = " в ";
            // Appends each stack frame after a "|" so that the whole trace fits into one logged
            // message, recorded at row 0, column 0.
            for (int i = 0; i < e.getStackTrace().length; i++) s = s + "|" + e.getStackTrace()[i].toString();
            logger.logError(0, 0, e.getMessage() + s);
        }
        return getErrorsArray(logger.getErrors());

    }

    public MNSFormatError[] checkMNSFile(String filename) {
        List<IMNSFormatError> log = new ArrayList<>();
        // If checkDocFile throws, log is still the empty list created above, and the FATAL entry
        // becomes its only item.
        try {
            log = checker.checkDocFile(filename);
            lastFileHeaderInfo = checker.getFileHeaderInfo();
            lastMNSFileInfo = checker.getFileDigest();
        } catch (Exception e) {
            log.add(new MNSFormatError("", "FATAL", "Критическая ошибка: " + e.getMessage(), 0, 0));
        }
        return getErrorsArray(log);

    }

    public MNSFormatError[] checkMNSFile(byte[] content) {
        List<IMNSFormatError> log = new ArrayList<>();
        try {
            log = checker.checkDocFile(content);
            lastFileHeaderInfo = checker.getFileHeaderInfo();
            lastMNSFileInfo = checker.getFileDigest();
        } catch (Exception e) {
            log.add(new MNSFormatError("", "FATAL", "Критическая ошибка: " + e.getMessage(), 0, 0));
        }
        return getErrorsArray(log);

    }

    public Map<String, String> getLastFileHeaderInfo() {
        return lastFileHeaderInfo;
    }

    public SimpleMNSFileInfo getLastMNSFileInfo() {
        return lastMNSFileInfo;
    }
}
