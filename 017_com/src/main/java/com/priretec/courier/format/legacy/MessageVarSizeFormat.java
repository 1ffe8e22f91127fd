/*
 * Converts a plain text message between its legacy byte stream and one text attachment of a
 * document. Reading decodes the source as Cp866 up to a 0x1A terminator or end of stream and
 * stores the text as UTF-8 in a temp file. That file becomes the attachment, with the source's
 * original name as its comment. Writing re-encodes that one attachment back to Cp866, one
 * CRLF-ended line at a time, and ends with the same terminator.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.util.NoCloseInputStream;
import com.priretec.util.NoCloseOutputStream;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class MessageVarSizeFormat implements IVarSizeFormat {
	private static final String ATTACH_ENCODING = "UTF-8";
	
	public MessageVarSizeFormat() {
	}
	
	public void readDoc(DocumentSource source, Doc doc) throws Exception {	
		// Only the writer is closed in the finally block below; the reader over the source stream
		// is left open.
		File file = File.createTempFile("att", "");
		Reader reader = new InputStreamReader(
			new NoCloseInputStream(source.getStream()), "Cp866");
		Writer writer = new OutputStreamWriter( 
			new BufferedOutputStream(new FileOutputStream( file )),
			ATTACH_ENCODING
		);
		try {
			// Anything after the first 0x1A character is neither copied nor consumed from the
			// source.
			int c;
			while ((c = reader.read()) != -1 && c != 0x1A) writer.write(c);
		}
		finally {
			writer.close();
		}
		DocAttach docAttach = DocAttach.createDocAttach("TextСообщение");
		docAttach.setParamFromText("Comment", source.getOriginalFileName());
		docAttach.setDataFile(file); 
		// The temp file goes to the attachment with the remove-source flag set; this method never
		// deletes it.
		docAttach.setRemoveSource(true);
		doc.getContent().addAttach( docAttach );
	}

	public void writeDoc(OutputStream os, Doc doc) throws Exception {	
		DocAttachContent attaches = doc.getContent().getAttaches();
		// A document with no attachment is written as just the terminator, so reading that output
		// back gives an empty attachment.
		if (attaches.size() == 0) { os.write(0x1A); os.flush(); return; }
		// More than one attachment is rejected outright rather than written partially.
		if (attaches.size() > 1) throw new Exception(
			"Данный формат не поддерживает более одного вложения"
		);
		DocAttach attach = attaches.getAttach(0);
		InputStream is = attach.getDataStream(doc.getDBID());
		if (is == null) throw new Exception(
			"Ошибка чтения содержимого вложения"
		);
		BufferedReader reader = new BufferedReader(
			new InputStreamReader(is, ATTACH_ENCODING)
		);
		String line;
		try {
			Writer writer = new OutputStreamWriter(
				new NoCloseOutputStream(os), "Cp866"
			);
			// readLine drops each line ending, so every line, including a last one that had none,
			// is written back with CRLF.
			while ( (line = reader.readLine()) != null ) {
				writer.write(line); writer.write(0x0D); writer.write(0x0A);
			}
			writer.write(0x1A);
			// The writer is flushed but not closed, so os stays open for the caller.
			writer.flush();
		}
		finally {
			reader.close();
		}
	}
}
