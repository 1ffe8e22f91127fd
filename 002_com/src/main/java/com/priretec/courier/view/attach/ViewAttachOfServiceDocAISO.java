package com.priretec.courier.view.attach;

import java.io.File;

public class ViewAttachOfServiceDocAISO extends ViewAttachOfServiceDoc {

	public ViewAttachOfServiceDocAISO() {
		// Replaces the inherited XSL directory for this instance; the trailing backslash is part
		// of the path.
		ATTR_PATH_XSL = System.getProperty("user.dir") + "\\AISONBO\\XSL\\";
	}

	/**
	 * Получение подготовленной XSL.
	 * возвращает файл XSL преобразования или null, если его нет.
	 */
	protected File getNeedXSLFileName(File xslPath, File fileXML)
			throws Exception {
		// xslSaxon is assigned before the existence check, so it is set even when null is
		// returned.
		xslSaxon = new File(xslPath, "MNS_PACKET.xsl");
		File xsl = new File(xslPath, "MNS_PACKET.xsl");
		if(xsl.exists()) { // файл XSL должен всегда быть			
			return xsl;
		}
		
		return null;
	}
	
	/**
	 * Получение файла, по которому запустится обозреватель.
	 * Переданный XSL в качестве параметра уже является подготовленным.
	 */
	protected File getFile(File xslPath,File file,File xslFile) throws Exception {		
		// xslFile is null when MNS_PACKET.xsl is absent.
		File saxonFile = getFileForSaxon(file, xslFile);

		return saxonFile;
	}
	
}
