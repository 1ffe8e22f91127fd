package com.priretec.mns.xmlchecker;

import com.priretec.mns.formatchecker.MNSFormatCache;
import com.priretec.mns.formatchecker.intf.IMNSDocSchema;

import org.xml.sax.Attributes;

/**
 * Класс - документ для файла в формате 4-01
 *
 */
public class MNSXMLFile401 extends MNSXMLFile {
    /**
     * Declared document count from КолДок. It stays 1 when the attribute is absent and is compared
     * with realDocNum when Файл closes.
     */
    public int docNum = 1;
    public int realDocNum = 0;
    public String shortName = "";

    public MNSXMLFile401(String fn, String shortName, MNSFormatCache mnsFormatCache) {
        super(fn, mnsFormatCache);
        this.mnsFormatCache = mnsFormatCache;
        this.shortName = shortName;

        importantRequisites.add("Файл");
        importantRequisites.add("Документ");
        importantRequisites.add("ОписПерСвед");
    }

    /**
     * Используется при проверке по содержимому, без файла
     *
     * @param content
     * @param fn
     * @param mnsFormatCache
     */
    public MNSXMLFile401(byte[] content, String fn, MNSFormatCache mnsFormatCache) {
        super(content, mnsFormatCache);
        this.mnsFormatCache = mnsFormatCache;
        this.shortName = fn;

        importantRequisites.add("Файл");
        importantRequisites.add("Документ");
        importantRequisites.add("ОписПерСвед");
    }

    /**
     * Полная обработка тэга
     *
     * @param sName - имя тэга
     * @param attrs - атрибуты тэга
     */
    protected void processStartElement(String sName, Attributes attrs) {
        if (sName.equals("Файл")) {
            String idFile = this.getAttrValueSafe(attrs, "ИдФайл");
            // ВерсФорм overwrites any version a subclass constructor preset.
            version = this.getAttrValueSafe(attrs, "ВерсФорм");
            if (version.startsWith("5") || version.length() == 0) //Версия 5.x или не указана - определяем по имени схемы
            {
                this.guessFormatVersion();
            }
            // ИдФайл must equal the file name without extension, compared ignoring case: ИдФайл
            // "NO_X_1" matches "no_x_1.XML".
            if (!shortName.equalsIgnoreCase(idFile + ".xml")) {
                this.errorLogger.logError(0, 0, "Значение ИдФайл [" + idFile + "] должно совпадать с именем файла без расширения!");
            }
            docNum = this.getAttrIntValueSafe(attrs, "КолДок", 1);
        } else if (sName.equals("Документ")) {
            // Every Документ is counted whatever the version, so the КолДок check covers all
            // formats.
            realDocNum++;
            if (version.startsWith("5") || shortName.toUpperCase().startsWith("NO_NALOG_")) {
                MNSXML40DocHeader doc = new MNSXML40DocHeader(this.getAttrValueSafe(attrs, "ИдДок"));
                // An empty version can only get here through the NO_NALOG_ name test, so the
                // lookup by schema name is retried.
                if (version.length() == 0) {
                    this.guessFormatVersion();
                }
                doc.setDocParams(attrs);
                this.checkDocPeriod(doc);
            }
        } else if (sName.equals("ОписПерСвед")) {
            MNSXML40DocHeader doc = new MNSXML40DocHeader(this.getAttrValueSafe(attrs, "ИдДок"));
            doc.setDocParams(attrs);
            // Documents with KND 1151085 are exempt from the period check.
            if (!doc.getKND().equals("1151085")) {
                this.checkDocPeriod(doc);
            }
        }
    }

    /**
     * Ищет в lifespan.xml версию и сроки действия формата по имени используемой
     * XSD-схемы
     *
     * @return - найдена ли запись в lifespan.xml
     */
    protected boolean guessFormatVersion() {
        // Looks up by the schema name already set on the file. On a miss the error is fatal and
        // version keeps its previous value.
        IMNSDocSchema mnsSchema = this.mnsFormatCache.getSchemaByXSD(this.schemaFileName);
        if (mnsSchema == null) {
            this.errorLogger.logFatalError(0, 0, "Не удалось найти в lifespan.xml версию и сроки действия формата по имени схемы " + this.schemaFileName);
            return false;
        }
        version = mnsSchema.getVersion();
        return true;
    }

    /**
     * Вызывается по окончанию тэга. Если файл, то проверяет КолДок.
     *
     * @param parent - имя родительского тэга
     * @param sName - имя тэга
     * @param sValue - значение тэга
     */
    protected void processEndElement(String parent, String sName, String sValue) {
        if (sName.equals("Файл")) {
            if (realDocNum != docNum) {
                errorLogger.logError(0, 0, "Декларированное количество документов КолДок=" + docNum + " не совпадает с реальным (" + realDocNum + ")");
            }
        }
    }
}
