/*
 * Imports a compressed update archive as a document. The constructor reads the unpack command, the
 * two nested file names and the dictionary name from the first sprcfg element of an XML config,
 * using defaults for anything empty. readDoc copies the archive to a temp file and runs the unpack
 * command into the temp directory. It then picks a driver by which nested file appeared and saves
 * the driver's SAX events as a UTF-8 XML temp file. That file is attached to the document, and the
 * ND and DD fields are filled. Writing always throws.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.FieldDefaults;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.Executor;
import com.priretec.util.StreamPump;
import com.priretec.util.xml.DOMTools;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SPRUpdatesFormat implements IVarSizeFormat {
	/**
	 * MessageFormat pattern for the unpack command; {0} to {3} become the archive path, temp
	 * directory, nestedFile and fullBicNestedFile.
	 */
	private String decompress;
	private String nestedFile;
	private String fullBicNestedFile;
	private String dictName;
	
	public SPRUpdatesFormat() throws Exception {
		// The config path comes from the SPRConfig property, with Config/spr.xml as default,
		// resolved against the working directory when relative.
		String conffile = ConfigProp.getDefaultConfig()
			.getProperty("SPRConfig", "Config/spr.xml");
		
		File file = new File(conffile);
		Document xdoc = DOMTools.createDocument(false,file);
		Element xroot = xdoc.getDocumentElement();
		NodeList nlist = xroot.getElementsByTagName("sprcfg");
		// Only the first sprcfg element is read; DOM getAttribute gives an empty string for a
		// missing attribute, so the defaults below apply.
		if (nlist.getLength() > 0) {
			Element xf = (Element)nlist.item(0);
			decompress = xf.getAttribute("decompress");
			nestedFile = xf.getAttribute("nestedFile");
			fullBicNestedFile = xf.getAttribute("fullBicNestedFile");
			dictName = xf.getAttribute("dictName");
		}
		if (decompress == null || decompress.length() == 0) 
			decompress = "arj x -y {0} {1} {2} {3}";
		
		if (nestedFile == null || nestedFile.length() == 0)
			nestedFile = "newchngs.txt";

		if (fullBicNestedFile == null || fullBicNestedFile.length() == 0)
			fullBicNestedFile = "bik4cli.txt";

		if (dictName == null || dictName.length() == 0)
			dictName = "Bnkseek";
	}

	public void writeDoc(OutputStream os, Doc doc) throws Exception {	
		throw new Exception("Запись документов в формате SPR пока не реализована");
	}
	
	public void readDoc(DocumentSource source, Doc doc) throws Exception {	
		// The document is read straight from the source's file, and the source is marked consumed
		// only if reading succeeds.
		readDoc(null,source.getFile(),doc);
		source.setConsumed();
	}

	public void readDoc(IProgressIndicator pi, File sprFile, Doc doc) throws Exception {
		File file = transformSpr(pi,sprFile);
		DocAttach attach = createUpgradeAttach(sprFile.getName(), file);
		DocContent content = doc.getContent();
		content.addAttach(attach);
		setDocFields(content);
	}
	
	/**
	 * ND takes the next counter value for the document type and owning organization; DD takes
	 * today's date as dd.MM.yyyy.
	 */
	private void setDocFields(DocContent content) throws Exception {
		String fieldName = "ND";
		FieldDefaults def = new FieldDefaults(
			content.getType(), content.getOwnedDoc().getOrgOwned()
		);		
		content.getField(fieldName).setValue(
			def.getCounterValue(fieldName)
		);
		
		fieldName = "DD";
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		content.getField(fieldName).setValue(dateFormat.format(new Date()));	
	}
	
	private DocAttach createUpgradeAttach(String fileName, File file) throws Exception {
		DocAttach docAttach = DocAttach.createDocAttach("BinaryFile");
		// The attachment is named after the archive plus .xml, e.g. "upd.arj" becomes
		// "upd.arj.xml".
		docAttach.setParamFromText("FileName", fileName + ".xml" );
		docAttach.setDataFile(file);
		docAttach.setRemoveSource(true);
		return docAttach;
	}
	
	/**
	 * The driver's source file is deleted whatever happens; the XML temp file is deleted only if
	 * saving fails, otherwise it passes to the attachment.
	 */
	private File transformSpr(IProgressIndicator pi, File sprFile) throws Exception {			
		if (pi != null) pi.setProcessedInfo("Разархивирование файла " + sprFile);
		SPRDriver sprContent = decompressSpr(pi,sprFile);
		if (pi != null) pi.setProcessedInfo("Чтение файла " + sprFile);
		try {
			File outFile = File.createTempFile("qref",null);			
			try {
				SAXTools.save(sprContent, outFile, "UTF-8");
			}
			catch (Exception e) {
				outFile.delete();
				throw e;
			}
			return outFile;
		}
		finally {
			sprContent.delete();
		}
	}
	
	private SPRDriver decompressSpr(IProgressIndicator pi, File sprFile) throws Exception {
		String tmpDir = System.getProperty("java.io.tmpdir",".");
		// The archive copy keeps the original extension; a null suffix makes createTempFile use
		// ".tmp".
		File archive = File.createTempFile("spr", archiveSuffix(sprFile.getName()));
		String cmd;
		try {
			InputStream in = new FileInputStream(sprFile);
			try {
				OutputStream out = new FileOutputStream(archive);
				try {
					StreamPump.pumpStreams(in, out);
				}
				finally {
					out.close();
				}
			}
			finally {
				in.close();
			}
			// Split before filling in, so a path with spaces stays one argument.
			String[] args = decompress.trim().split("\\s+");
			// Tokens are formatted one by one; e.g. the default pattern yields arj, x, -y, the
			// archive path, the temp directory and the two nested names, while cmd serves only
			// error messages.
			for (int i = 0; i < args.length; i++) args[i] = MessageFormat.format(
				args[i], archive.getPath(), tmpDir, nestedFile, fullBicNestedFile
			);
			cmd = String.join(" ", args);
			
			Executor e = new Executor(System.out, System.err);
			int err = e.exec(args);
			if (err != 0) throw new IOException(
				"Ошибка запуска программы распаковки ("+cmd+"). "+
				"Код ошибки: "+err
			);
		}
		finally {
			// The archive copy is removed whether or not unpacking succeeded.
			archive.delete();
		}
		
		// A full directory file in the temp directory is chosen first; the update file is used
		// only when it is absent.
		File outFile = new File(tmpDir, fullBicNestedFile);
		if (outFile.exists()) {
			return new SPRFullBicDriver(dictName,pi,outFile);
		}
		
		outFile = new File(tmpDir,nestedFile);
		if (!outFile.exists()) {
			throw new IOException(
				"Ошибка запуска программы распаковки ("+cmd+"). "+
				"Результирующий файл "+outFile+" отсутствует."
			);
		}
		return new SPRDriver(dictName,pi, outFile);
	}
	
	/**
	 * Returns the extension with its dot only when it is alphanumeric, e.g. "upd.arj" gives
	 * ".arj", while "upd.a-b" or "upd" give null.
	 */
	private static String archiveSuffix(String name) {
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			String ext = name.substring(dot + 1);
			if (ext.matches("[A-Za-z0-9]+")) return "." + ext;
		}
		return null;
	}
}
