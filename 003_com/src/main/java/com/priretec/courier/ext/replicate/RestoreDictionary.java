/*
 * Restores dictionary data from each binary-file attachment of a document by parsing the exported
 * file twice with SAX. The first pass counts insert, update, delete and deleteAll end tags; if
 * that count is non-zero, the second pass feeds the same file to a SAXRestoreHandler and passes
 * the count as the progress total. The count is handed between the passes through the size field.
 * Both passes switch off external entities before parsing, and the exported file is deleted after
 * its passes, whether they succeed or throw.
 */
package com.priretec.courier.ext.replicate;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachTypes;
import com.priretec.courier.process.DocProcess;
import com.priretec.dictionary.upgrade.SAXRestoreHandler;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RestoreDictionary extends DocProcess {

	/**
	 * Count of the current attachment from getCount; restoreData reads it for the progress
	 * indicator, so it must be set before restoreData runs.
	 */
	private int size;
	
	@Override
	public boolean execute(final Doc document) throws Exception {
		for (DocAttach docAttach : document.getContent().getAttaches()) {
			AttachTypes attachType = docAttach.getData().getType().getBaseType();
			if (AttachTypes.BinaryFile.equals(attachType)) {
				File attachFile = docAttach.getData().exportToFile();
				if (attachFile != null && attachFile.exists()) {
					try {
						// Each pass opens a new stream because the first parse consumes it;
						// getCount and restoreData each close the stream they are given.
						size = getCount(new FileInputStream(attachFile));
						// An attachment with no counted elements is skipped; the continue still
						// runs the finally block, so its file is deleted too.
						if (size == 0) continue;
						restoreData(new FileInputStream(attachFile));
					}
					finally {
						attachFile.delete();
					}
				}
			}
		}
		// Returns true however many attachments were found or restored.
		return true;
	}
	
    private void restoreData(final InputStream is) throws Exception {
        if (is != null) {
            try {   
            	XMLReader reader = SAXTools.createReader(false, "xml");
            	disableExternalEntities(reader);
                SAXRestoreHandler dictionaryHandler = new SAXRestoreHandler();
                // With no rule, the indicator passed is null while the total is still the counted
                // size.
                dictionaryHandler.setProgressIndicator((getRule() != null ? getRule().getProgressIndicator() : null), size);
                reader.setContentHandler(dictionaryHandler);
                reader.parse(new InputSource(is));
            }
            finally {
            	is.close();
            }
        }
    }
    
    private int getCount(final InputStream is) throws Exception {
        if (is != null) {
            try {   
            	XMLReader reader = SAXTools.createReader(false, "xml");
            	disableExternalEntities(reader);
            	SAXReadHandler readHandler = new SAXReadHandler();
            	reader.setContentHandler(readHandler);
                reader.parse(new InputSource(is));
                return readHandler.getCount();
            }
            finally {
            	is.close();
            }
        }
        // A null stream counts as 0, which execute treats as nothing to restore.
        return 0;
    }

    // attachment content is untrusted: do not resolve external entities
    private void disableExternalEntities(XMLReader reader) throws SAXException {
    	reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }

    private class SAXReadHandler extends DefaultHandler {   
    	
    	private int count = 0;
    	/**
    	 * Matched against qName exactly and case-sensitively, so a prefixed name such as x:insert
    	 * is not counted.
    	 */
    	private Set<String> names = new HashSet<>();
    	 
    	public SAXReadHandler() {
            names.add("insert");
            names.add("update");
            names.add("delete");
            names.add("deleteAll");
    	}
    	
        @Override
        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
            super.endElement(namespaceURI, localName, qName);
            // Counting on the end tag means an element is counted only once it closes; a parse
            // error first makes getCount throw instead of returning a partial count.
            if (names.contains(qName)) count++;
        }
        
        public int getCount() {
            return count;		    	
        }
    }
}
