/*
 * Moves one document attachment as raw bytes. Reading copies the source stream up to the first
 * 0x1A byte into a temp file, which becomes an attachment named by the source's original file
 * name. Writing copies the stored attachment back and appends 0x1A.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.util.StreamPump;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TextVarSizeFormat implements IVarSizeFormat {
	public TextVarSizeFormat() {
	}
	
	public void readDoc(DocumentSource source, Doc doc) throws Exception {	
		File file = File.createTempFile("att", "");
		// The source stream is not closed here; only the temp file output is.
		InputStream is = source.getStream();
		OutputStream os = new BufferedOutputStream( new FileOutputStream( file ));
		try {
			int c;
			while ((c = is.read()) != -1 && c != 0x1A) os.write(c);
		}
		finally {
			os.close();
		}
			
		// Bytes after the first 0x1A are not copied, and the temp file passes to the attachment
		// with the remove-source flag set.
		DocAttach docAttach = DocAttach.createDocAttach("BinaryFile"+"Текстовый файл"); 
		docAttach.setParamFromText("FileName", source.getOriginalFileName());
		docAttach.setDataFile(file); 
		docAttach.setRemoveSource(true);
		doc.getContent().addAttach( docAttach );
	}

	public void writeDoc(OutputStream os, Doc doc) throws Exception {	
		DocAttachContent attaches = doc.getContent().getAttaches();
			
		// The count is checked before anything is written, so a rejected document leaves os
		// untouched.
		if (attaches.size() > 1) throw new Exception(
			"Данный формат не поддерживает более одного вложения"
		);
		
		try {
			// With no attachment only the terminator is written, so reading it back gives an empty
			// attachment.
			if (attaches.size() != 0) {
				DocAttach attach = attaches.getAttach(0);
				InputStream is = attach.getDataStream(doc.getDBID());
				if (is == null) throw new Exception(
					"Ошибка чтения содержимого вложения"
				);
				try {
					StreamPump.pumpStreams( is, os );
				}
				finally {
					is.close();
				}
			}
			os.write(0x1A);
		}
		finally {
			// os is flushed even on failure but never closed, so the caller keeps ownership of it.
			os.flush();
		}
	}
}
