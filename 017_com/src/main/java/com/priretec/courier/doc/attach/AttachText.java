/*
 * Handles an attachment whose data is plain text and keeps that text in a UTF-8 file while handing
 * it out in Windows-1251. Text given as the "FileName" parameter is written to a temp file in
 * UTF-8, and copyFile re-encodes an external Windows-1251 file into UTF-8. getDataContent reads
 * the stored UTF-8 file back and returns its bytes in Windows-1251. getDataFile builds on
 * getDataContent to give callers a fresh Windows-1251 copy instead of the stored file.
 */
package com.priretec.courier.doc.attach;

import com.priretec.util.DBMS;
import com.priretec.util.StreamPump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

public class AttachText extends AttachData {

	private static final String CHARSET_UTF = "UTF8";
    private static final String CHAR_SET_WINDOWS = "Windows-1251";


    public AttachText(AttachType type,
			  File file, Map unmodParams) {
	super(type, file, unmodParams);
    }
    

    /**
     * Only "Comment" and "FileName" are handled; a null name throws NullPointerException from
     * String.compareTo, and every branch returns null.
     */
    public Object setParamFromText(String name, String value) throws Exception{
    	if("Comment".compareTo(name)==0){
    		return super.setParamFromText(name, value);
    	}
		
		if("FileName".compareTo(name)==0){
    		Object result=null;
			// For this type the "FileName" value is the text itself. It is written to a new temp
			// file in UTF-8, the form the attachment store keeps and getDataContent reads; that
			// file becomes the data file and is marked as a source to remove.
			File datafile=File.createTempFile("text", null);
			OutputStreamWriter ow = new OutputStreamWriter
				(new FileOutputStream(datafile),
					CHARSET_UTF );
			try {
				ow.write(value);
				ow.flush();
			}finally{
				ow.close(); 
			}
			setDataFile(datafile);
			setRemoveSource(true);
			return result;
		}
		// Any other parameter name is dropped without being stored.
		return null;
    }


    public String getTextFromParam(String name) throws Exception{
		// The label is the fixed word "Text", because this type's FileName value is the text
		// itself, not a file name.
		if("FileName".compareTo(name)==0)return "Text";
		return super.getTextFromParam(name);    	
    }
 


    /**
     * Копирует внешний файл данных в указанный файл с
     * переводом кодировки из Windows-1251 в UTF-8
     */
    protected void copyFile(File to) throws IOException {
 		// externalDataFile is a superclass field; when it is null or missing, the target file is
 		// left untouched.
 		if(null != externalDataFile && externalDataFile.exists()){
			// The whole source is buffered because toString(charset) needs all the bytes; Cyrillic
			// letters take one byte in Windows-1251 and two in UTF-8, so a 10-letter Cyrillic
			// source becomes a 20-byte file.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {			    
				InputStream is = new FileInputStream(externalDataFile);
				try {
					StreamPump.pumpStreams(is, baos);
				} finally {
					is.close();
				}			    
				OutputStreamWriter ow = new OutputStreamWriter
					(new FileOutputStream(to), CHARSET_UTF);
				try {
					ow.write(baos.toString(CHAR_SET_WINDOWS));
				} finally {
					ow.close(); 
				}
			} finally {
				baos.close();
			}
		}
    }



    public byte[] getDataContent(DBMS dbms, int orgId)
       throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The superclass getter is needed here because this class's getDataFile calls
		// getDataContent, which would otherwise recurse without end.
		File localDataFile=super.getDataFile();;		 
		// With no stored file the result is an empty array; dbms and orgId are not used.
		if( null != localDataFile && localDataFile.exists() ){
			InputStream is = new FileInputStream(localDataFile);
			try {
				StreamPump.pumpStreams(is, baos);
			} finally {
				is.close();
			}		    
		}
		String ret=baos.toString(CHARSET_UTF);
		return ret.getBytes(CHAR_SET_WINDOWS);
    }

 
    public File getDataFile() {
        try{
            // Each call creates another temp file, which is deleted only when the JVM exits.
            File ret = File.createTempFile("text", null);
            ret.deleteOnExit( );
            FileOutputStream os = new FileOutputStream( ret );
            try{
                InputStream is = new ByteArrayInputStream( getDataContent( null, -1 ) );
                try{
                    StreamPump.pumpStreams( is, os );
                } finally{
                    is.close( );
                }
            } finally{
                os.close( );
            }
            return ret;
        } catch( Exception x ){
            // On any failure the stored UTF-8 file is returned instead, so the encoding the caller
            // gets differs from the normal path.
            return super.getDataFile( );
        }
    }


}
