package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.doc.DocContent;

import java.util.List;

/**
 * Reuses init, invoke and signature key import from ImportSignKeyInTable.
 */
public class ImportSignKeyInSystem extends ImportSignKeyInTable {
  
    public void addToDocTable(List keyList, DocContent dc)
    {

    
    }
    
}
