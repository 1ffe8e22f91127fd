/*
 * Overrides table filling with an empty body, so invoking it only registers the selected cipher
 * keys in the system.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.doc.DocContent;

import java.util.List;
import java.util.Map;

public class ImportCryptoKeyInSystem extends ImportCryptoKeyInTable{
    
    public void addToDocTable(List keyList, DocContent dc, Map tableField)
    {
    

    
    }
    
    
    
    
}
