/*
 * Bundles an import file with its parser and document-type array; the period and year getters ask
 * the parser at call time, so they return whatever it last parsed.
 */
package com.priretec.courier.exchange;

import java.io.File;

import ru.priretec.pens.parser.IPensFileParser;

public class ImportFileProp {
    
    private File file;
    private IPensFileParser pfp;
    private Object[] docTypeObj;
    
    /**
     * The references are stored as given, with no null checks.
     */
    public ImportFileProp(File file, IPensFileParser pfp,  Object[] docTypeObj){
        this.file = file;
        this.pfp = pfp;
        this.docTypeObj = docTypeObj;
    }
    
    public Object[] getDocTypeObj(){
        return docTypeObj;
    }
    
    public IPensFileParser getPfp(){
        return pfp;
    }
    
    public File getFile(){
        return file;
    }
    
    public String getPeriod(){
        return pfp.getPeriod();
    }
    
    public String getYear(){
        return pfp.getYear();
    }

	public String getPeriodRSV() {
		return pfp.getPeriodRSV();
	}
}
