package com.priretec.courier.util;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.model.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Общие действия модуля налоговой отчетности.
 */
public class MNSUtils {

	private MNSUtils() {
	}

	/**
	 * Файл с данными вложения (см. CommonUtils.getAttachDataFile).
	 */
	public static File getAttachDataFile(DocAttach attach) throws IOException, SQLException {
		return CommonUtils.getAttachDataFile(attach);
	}
}
