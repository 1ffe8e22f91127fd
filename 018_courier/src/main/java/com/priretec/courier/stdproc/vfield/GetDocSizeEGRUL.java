/*
 * Computes a virtual field that shows the total length of a document's attachments as text.
 * getFieldValue sums each attachment's data length and passes the byte count to sizeFormatter.
 * sizeFormatter picks kilobytes, megabytes or gigabytes by 1024-based thresholds and rounds to two
 * places.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

import ru.priretec.core.Log;

public class GetDocSizeEGRUL extends AbstractVFieldProc {

	public GetDocSizeEGRUL() {
		super("Подсчет размера вложения");
	}

	@Override
	public String getFieldValue(Doc doc, DocContent dc) {
		if (doc == null)
			return "";

		long result = 0;

		result += getSizeSumm(doc);

		return sizeFormatter (result);
	}
	
	public long getSizeSumm (Doc doc){
		long result = 0;
		for (DocAttach da : doc.getContent().getAttachList()) {
			
			long size = 0;
			try {
				// A failed length read is logged and counted as zero, so one unreadable attachment
				// lowers the total instead of failing the field.
				size = da.getData().getDataLength();
			} catch (SQLException e) {
				Log.error("Ошибка получения длины файла.", e);
				size = 0;
			} catch (IOException e) {
				Log.error(
						"Ошибка ввода-вывода при получения длины файла.",e);
				size = 0;
			}
			result += size;
		}
		return result;

	}

	public String sizeFormatter (long size){
		long Gb = 1073741824;
		long Mb = 1048576;
		long Kb = 1024;
		BigDecimal fileSize = BigDecimal.valueOf(size);
		BigDecimal result= BigDecimal.ZERO;
		String formatedString;
		// Each bound is inclusive, so a size equal to a unit stays in the unit below: 1048576
		// bytes shows as 1024.00 Кб. Anything up to 1024 bytes, zero included, shows as 1 Кб, and
		// 1536 bytes gives 1536/1024 = 1.50 Кб with HALF_EVEN rounding.
		if (fileSize.compareTo(BigDecimal.valueOf(Gb))<=0){
			if (fileSize.compareTo(BigDecimal.valueOf(Mb))<=0){
				if (fileSize.compareTo(BigDecimal.valueOf(Kb))<=0){
					result = BigDecimal.ONE;
					formatedString = new StringBuffer(result.toString()).append(" Кб").toString();
				}else{
					result = fileSize
							.divide(BigDecimal.valueOf(Kb),2,RoundingMode.HALF_EVEN);
					formatedString = new StringBuffer(result.toString()).append(" Кб").toString();
				}

			} else {
				result = fileSize
						.divide(BigDecimal.valueOf(Mb),2,RoundingMode.HALF_EVEN);
				formatedString = new StringBuffer(result.toString()).append(" Мб").toString();
			}
		} else {
			result = fileSize
					.divide(BigDecimal.valueOf(Gb),2,RoundingMode.HALF_EVEN);
			formatedString = new StringBuffer(result.toString()).append(" Гб").toString();
		}

		return formatedString;
	}
}
