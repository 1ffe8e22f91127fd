/*
 * Check procedure that validates a document's tax report attachment with FLite. init reads the
 * descriptor directory and the error-log charset from the configuration element, falling back to
 * Nalog/XML and Windows-1251, and then configures the facade. checkDoc finds the first attachment
 * whose file name does not start with "tr" and validates it into the shared error file
 * TMP/flite.err. If that file is non-empty, its contents are reported through fail.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.MNSUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

import miniform.formalist.api.ver11.FliteFacade;

import org.w3c.dom.Element;

public class CheckFLite extends AbstractCheckProc {

	private static final String ATTR_DEFAULT_X_DESC_DIR = "Nalog/XML";

	private static final String ATTR_DEFAULT_FILE_ERROR = "TMP/flite.err";
	
	private static final String ATTR_CP_FILE_DEFAULT = "Windows-1251";

	/**
	 * The codePage from this instance's init().
	 */
	private String ATTR_CP_FILE;

	private FliteFacade flite = new FliteFacade();

	public CheckFLite() {
		super("Проверка с помощью программы FLite");
	}

	protected File desc_dir;

	protected final File errors = new File(ATTR_DEFAULT_FILE_ERROR);
	
	/** {@inheritDoc} */
	@Override
	public void init(Element xnode) {
		super.init(xnode);
		String buff = xnode.getAttribute("xDescDir");
		// A missing or empty attribute falls back to the default. The chosen directory is made
		// absolute against the working directory.
		if ((buff != null) && (buff.length() > 0)) {
			desc_dir = new File(buff).getAbsoluteFile();
		} else {
			desc_dir = new File(ATTR_DEFAULT_X_DESC_DIR).getAbsoluteFile();
		}
		buff = xnode.getAttribute("codePage");
		if (buff != null && buff.length() > 0) {
			ATTR_CP_FILE = buff;
		} else {
			ATTR_CP_FILE = ATTR_CP_FILE_DEFAULT;
		}
        // Form lifespan and value lists are checked, but element order is not.
        flite.setXMLDescDir(desc_dir);
        flite.setUseFormLifespan(true);
        flite.setUseLOVs(true);
        flite.setUseOrder(false);
	}
	
	/** {@inheritDoc} */
	public void checkDoc(DocContent dc) throws ECheckFailed {
		for (DocAttach da : dc.getAttaches()) {
			File tax_report;
			try {
				tax_report = MNSUtils.getAttachDataFile(da);
			} catch (IOException ex) {
				throw new ECheckFailed("Ошибка при проверке", ex);
			} catch (SQLException ex) {
				throw new ECheckFailed("Ошибка при проверке", ex);
			}
			// Files whose names start with "tr" in any letter case, such as "TR_x.xml", are
			// skipped without validation.
			if (tax_report.getName().toLowerCase().startsWith("tr"))
				continue;
			runFLite(dc, tax_report);
			// The error file is a fixed relative path shared by every call on this instance, and
			// it is read right after validation.
			if (errors.length() > 0) {
				fail(dc, readErrorFile(dc, errors, da.getData().getTextParam(AttachParams.FileName)));
			}
			// Only the first attachment that is not skipped is validated. The loop stops after it
			// whether it passed or failed.
			break;
		}
	}

	protected void runFLite(DocContent dc, File tax_report) throws ECheckFailed {
		try {
			flite.validate(tax_report, errors);
		} catch (Exception ex) {
			// A validation exception is reported through fail with its message, instead of being
			// rethrown as is.
			fail(dc, "Ошибка при работе FLite !!! " + ex.getMessage());
		}
	}	
	
	/**
	 * fullPathFile receives the attachment's FileName parameter, which becomes the report header
	 * "Файл <name>:".
	 */
	protected String readErrorFile(DocContent dc, File file, String fullPathFile) throws ECheckFailed {
		
		StringBuffer sb = new StringBuffer();
		String buff;

		try {
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ATTR_CP_FILE));
			sb.append("Файл ").append(fullPathFile).append(":\n");
			try {
				while ((buff = bufferReader.readLine()) != null) {
					sb.append(buff);
					sb.append("\n");
				}
			} finally {
				bufferReader.close();
			}
			// Removes the final newline. The header keeps the buffer non-empty.
			sb.delete(sb.length() - 1, sb.length());
		} catch(Exception ex) {
			fail(dc, "Ошибка при чтении файла: " + ex.getLocalizedMessage());
		}
		
		return sb.toString();
	}
}
