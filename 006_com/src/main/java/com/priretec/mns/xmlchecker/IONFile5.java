/*
 * Checks XML files of the 5.xx format without parts. It reads the root Файл element's attributes
 * to set the version and type of information, and verifies that ИдФайл matches the file name. It
 * then fixes a single XSD schema name. End elements are ignored and any document period is
 * accepted.
 */
package com.priretec.mns.xmlchecker;

import com.priretec.mns.formatchecker.MNSFormatCache;

import org.xml.sax.Attributes;

/**
 * <p>Title: IUZAPR</p>
 * <p>Description: Checked file format is 5.xx </p>
 * <p>Contains:
 * 5 v.->IU, without parts (for IUZAPR form)</p>
*/

public class IONFile5 extends MNSXMLFile50 {
    public String typeInfo = "";

    public IONFile5(String filename, String shortName, MNSFormatCache mnsFormatCache) {
        super(filename, shortName, mnsFormatCache);
    }
    public IONFile5(byte[] content, String shortName, MNSFormatCache mnsFormatCache) {
        super(content, shortName, mnsFormatCache);
    }



    @Override
    protected boolean guessFormatVersion() {
        // Always succeeds with 5.01. A ВерсФорм attribute read from Файл replaces this value.
        version = "5.01";
        return true;
    }



    @Override
    protected void processStartElement(String sName, Attributes attrs) 
    {
        if (sName.equals("Файл"))
        {            
            String idFile = getAttrValueSafe(attrs, "ИдФайл");
            version = getAttrValueSafe(attrs, "ВерсФорм");   
            typeInfo = getAttrValueSafe(attrs, "ТипИнф");
            // The comparison ignores case, so ИдФайл "ABC" matches a file named "abc.XML". The
            // error is logged at position 0,0.
            if (!shortName.equalsIgnoreCase(idFile+".xml"))
                errorLogger.logError(0,0,"Значение ИдФайл ["+idFile+"] должно совпадать с именем файла без расширения!");                
            // The same schema name is set whatever ВерсФорм holds.
            schemaFileName = "IU_ZAPR_1_851_01_05_01_01.xsd";
        }
    }

    @Override
    protected void processEndElement(String parent, String sName, String value) {}

    /**
     * Accepts every header without checking the period.
     */
    @Override
    public boolean checkDocPeriod(MNSXML40DocHeader dh) 
    {
        return true;
    }    
}
