/*
 * Loads schema descriptors by SAX-parsing lifespan.xml from xsdFolder, with this object as the
 * handler, and caches mask checkers. loadLifespan rebuilds schemaMap, keyed as code_ver, from each
 * span element handled in startElement; versions starting with 4 or 5 are also indexed by their
 * schema attribute. getSchema loads a schema's description on first request, and
 * findSuitableFormatVersionForPeriod selects schemas by KND and date coverage. schemaMap exists
 * only after loadLifespan, so it must run before the lookups. checkersPool holds built checkers
 * until reset.
 */
package com.priretec.mns.formatchecker;

import com.priretec.mns.formatchecker.intf.IMNSDocSchema;
import com.priretec.mns.formatchecker.intf.IMaskChecker;
import com.priretec.mns.formatchecker.intf.IMaskCheckerBuilder;
import com.priretec.mns.formatchecker.mask.MaskCheckerBuilder;
import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.xmlchecker.MNSXMLCheckerLoggerIntf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class MNSFormatCache extends DefaultHandler {

    protected Map<String, IMNSDocSchema> schemaMap;
    /**
     * Keyed by the exact mask string; a null build result is not stored, so it is rebuilt on every
     * request.
     */
    protected Map<String, IMaskChecker> checkersPool = new HashMap<String, IMaskChecker>(111);
    protected String xsdFolder = null;
    protected MNSXMLCheckerLoggerIntf errorLogger = null;
    protected SAXParser saxParser;
    /**
     * loadLifespan counts a parse that ends with an exception carrying exactly this message as a
     * success.
     */
    public static final String STOPPED_OK = "STOPPED \u041e\u041a";
    protected String errorMsg;
    /**
     * Parses the span start and finish attributes, e.g. 20200101.
     */
    protected SimpleDateFormat spanDateFormat = new SimpleDateFormat("yyyyMMdd");
    protected IMaskCheckerBuilder checkerBuilder = new MaskCheckerBuilder();
    protected Locator docLocator = null;
    protected CaseInsensitiveHashMap<IMNSDocSchema> xsdSchemaMap = new CaseInsensitiveHashMap<IMNSDocSchema>();

    public MNSFormatCache(String xsdFolder) {
        this.xsdFolder = xsdFolder;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // With namespace awareness, startElement receives the local name in sName, which is
            // what is matched against "span".
            spf.setNamespaceAware(true);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // On failure saxParser stays null and the error is only printed; loadLifespan then
            // returns false.
            saxParser = spf.newSAXParser();
        } catch (Exception e) {
            System.err.println("Не удалось загрузить lifespan.xml: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public Locator getDocLocator() {
        return docLocator;
    }

    @Override
    public void setDocumentLocator(Locator loc) {
        docLocator = loc;
    }

    /**
     * schemaMap is replaced before the parser check, so even a failed load leaves an empty map.
     * Returns true after a full parse; otherwise true only for STOPPED_OK. Other messages are
     * printed, and all are kept for getErrorMsg.
     */
    public boolean loadLifespan() throws Exception {
        schemaMap = new HashMap<String, IMNSDocSchema>(111);
        if (saxParser == null) { // не удалось
            return false;
        }
        try {
            File file = new File(xsdFolder + "/lifespan.xml");
            // The same parser is reused across reloads, so its state is cleared first.
            saxParser.reset();
            saxParser.parse(file, this);
            return true;
        } catch (Exception e) {
            errorMsg = e.getLocalizedMessage();
            boolean res = errorMsg.equals(STOPPED_OK);
            if (!res) {
                System.out.println(errorMsg);
            }
            return res;
        }
    }

    /**
     * Returns nothing about success; callers can inspect getErrorMsg after it.
     */
    public void reset() throws Exception {
        checkersPool.clear();
        loadLifespan();
    }

    @Override
    public void error(SAXParseException e) throws SAXParseException {
        throw new SAXParseException("Ошибка парсинга lifespan.xml в строке "
                + e.getLineNumber() + ": " + e.getMessage(), docLocator);
    }

    @Override
    public void startElement(String namespaceURI, String sName,
            String qName, Attributes attrs) throws SAXException {
        if (sName.equals("span")) {
            // Placeholders keep the error message readable if an attribute read fails before
            // assignment.
            String code = "...";
            String ver = "...";
            try {
                code = attrs.getValue("code");
                ver = attrs.getValue("ver");
                // A missing or malformed start or finish throws here and is rethrown as a
                // SAXException that stops the parse.
                Date start = spanDateFormat.parse(attrs.getValue("start"));
                Date finish = spanDateFormat.parse(attrs.getValue("finish"));
                IMNSDocSchema schema = new MNSDocSchema(code, ver, start, finish, this);
                if (ver != null && (ver.startsWith("5") || ver.startsWith("4"))) {
                    String xsdSchema = attrs.getValue("schema");
                    schema.setXsdSchemaName(xsdSchema);
                    xsdSchemaMap.put(xsdSchema, schema);
                }
                String periods = attrs.getValue("periods");
                schema.setAllowedPeriods(periods);
                // Code "K" with ver "5.01" gives the key "K_5.01"; a repeated key replaces the
                // earlier schema.
                schemaMap.put(code + "_" + ver, schema);
            } catch (Exception e) {
                throw new SAXException("Ошибка парсинга lifespan.xml в строке "
                        + docLocator.getLineNumber() + ": тэг " + code + " " + ver + ": " + e.getMessage());
            }
        }
    }

    public MNSXMLCheckerLoggerIntf getErrorLogger() {
        return errorLogger;
    }

    public void setErrorLogger(MNSXMLCheckerLoggerIntf errorLogger) {
        this.errorLogger = errorLogger;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getXsdFolder() {
        return xsdFolder;
    }

    /**
     * Returns a pooled checker when present; otherwise builds one and pools it if the builder
     * returned one.
     */
    public IMaskChecker getCheckerForMask(String mask) throws Exception {
        IMaskChecker checker = checkersPool.get(mask);
        if (checker != null) {
            return checker;
        }
        checker = checkerBuilder.buildChecker(mask);
        if (checker != null) {
            checkersPool.put(mask, checker);
        }
        return checker;
    }

    /**
     * Unknown keys throw. A schema is loaded only once, so later calls return the same loaded
     * instance, and load failures are rethrown with the KND and version.
     */
    public IMNSDocSchema getSchema(String knd, String version) throws Exception {
        IMNSDocSchema schema = schemaMap.get(knd + "_" + version);
        if (schema == null) {
            throw new Exception("Для формата для КНД " + knd + ", версия " + version + " отсутствует шаблон проверки.");
        }
        try {
            if (!schema.isLoaded()) {
                schema.loadDescription();
            }
            return schema;
        } catch (Exception e) {
            throw new Exception("Ошибка загрузки описания формата для КНД " + knd + ", версия " + version + ": " + e.getMessage() + ". Обратитесь в Службу Поддержки!");
        }
    }

    public List<IMNSDocSchema> findSuitableFormatVersionForPeriod(String knd, Date start, Date finish) {
        Collection<IMNSDocSchema> schemas = schemaMap.values();
        List<IMNSDocSchema> suitable = new ArrayList<IMNSDocSchema>(1);
        for (IMNSDocSchema schema : schemas) {
            if (!schema.getKnd().equals(knd)) {
                continue;
            }
            // Keeps a schema only if its span covers the whole period. Because after and before
            // are strict, equal boundaries pass: a span of 20200101–20201231 fits
            // 20200101–20200331 but not a period starting 20191201. The result order follows the
            // HashMap.
            if (schema.getStart().after(start) || schema.getFinish().before(finish)) {
                continue;
            }
            suitable.add(schema);
        }
        return suitable;
    }

    /**
     * Returns null for a name no span declared.
     */
    public IMNSDocSchema getSchemaByXSD(String xsdSchema) {
        return xsdSchemaMap.get(xsdSchema);
    }
}
