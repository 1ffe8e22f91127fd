/*
 * Computes a virtual field value: the total byte length of a document's attachments, plus those of
 * its linked documents for two document types, shown as a readable size string. getFieldValue sums
 * bytes through getSizeSumm and passes the long total to sizeFormatter, which picks Кб, Мб or Гб
 * with two decimal places.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;

import ru.priretec.core.Log;

/**
 * Процедура расчета суммарного размера прикрепленных файлов обращения и его связанных документов
 */
public class GetDocSize extends AbstractVFieldProc {

  public GetDocSize() {
    super("Подсчет размера вложения обращения и связанных приложений письма");
  }

  /**
   * Ignores dc; attachments and links are read from doc.getContent(). Linked documents are added
   * only when the type system name equals MNS_MESSAGE501 or MNS_OBRNP, compared
   * case-insensitively.
   */
  @Override
  public String getFieldValue(Doc doc, DocContent dc) {
    // A null document yields an empty string rather than a size.
    if (doc == null) {
      return "";
    }
    long result = 0;

    // Прикрепленные файлы основного обращения
    result += getSizeSumm(doc);

    // Прикрепленные файлы связанных документов (только для типов MNS_MESSAGE501 и MNS_OBRNP)
    if (doc.getType().getSystemName().equalsIgnoreCase("MNS_MESSAGE501") || doc.getType().getSystemName().equalsIgnoreCase
            ("MNS_OBRNP")) {
      for (Link link : doc.getContent().getLinkList()) {
        Doc linkDoc = null;
        // A link whose document cannot be resolved is logged and skipped, so one broken link does
        // not fail the whole field.
        try {
          linkDoc = link.getLinkDoc();
        } catch (Exception e) {
          Log.error("Ошибка получения связанного документа.", e);
        }
        if (linkDoc == null) {
          continue;
        }
        result += getSizeSumm(linkDoc);
      }
    }
    return sizeFormatter(result);

  }

  /**
   * Вернуть суммарный размер вложений документа в байтах.
   *
   * @param doc Документ, для которого расчитывается размер.
   * @return Размер вложений документа.
   */
  public long getSizeSumm(Doc doc) {
    long result = 0;

    // An attachment whose length cannot be read is logged and counted as 0 bytes, so the total can
    // be lower than the real size but is still returned.
    for (DocAttach da : doc.getContent().getAttachList()) {

      long size = 0;
      try {
        size = da.getData().getDataLength();
      } catch (SQLException e) {
        Log.error("Ошибка получения длины файла.", e);
        size = 0;
      } catch (IOException e) {
        Log.error("Ошибка ввода-вывода при получения длины файла.", e);
        size = 0;
      }
      result += size;
    }

    return result;
  }

  public String sizeFormatter(long size) {

    final long Gb = 1073741824;
    final long Mb = 1048576;
    final long Kb = 1024;

    BigDecimal fileSize = BigDecimal.valueOf(size);
    BigDecimal result = BigDecimal.ZERO;
    String formatedString = null;

    // Boundaries are inclusive: exactly 1048576 bytes stays in the kilobyte branch and prints
    // 1024.00 Кб, while anything above 1073741824 bytes, e.g. 3221225472, prints 3.00 Гб.
    if (fileSize.compareTo(BigDecimal.valueOf(Gb)) <= 0) {

      if (fileSize.compareTo(BigDecimal.valueOf(Mb)) <= 0) {

        // Any size up to 1024 bytes, including 0, is reported as a flat 1 Кб.
        if (fileSize.compareTo(BigDecimal.valueOf(Kb)) <= 0) {
          result = BigDecimal.ONE;
          formatedString = new StringBuffer(result.toString()).append(" Кб").toString();
        } else {

          // Two decimals with half-even rounding, e.g. 1536 bytes gives 1.50 Кб.
          result = fileSize.divide(BigDecimal.valueOf(Kb), 2, BigDecimal.ROUND_HALF_EVEN);
          formatedString = new StringBuffer(result.toString()).append(" Кб").toString();
        }
      } else {
        result = fileSize.divide(BigDecimal.valueOf(Mb), 2, BigDecimal.ROUND_HALF_EVEN);
        formatedString = new StringBuffer(result.toString()).append(" Мб").toString();
      }
    } else {
      result = fileSize.divide(BigDecimal.valueOf(Gb), 2, BigDecimal.ROUND_HALF_EVEN);
      formatedString = new StringBuffer(result.toString()).append(" Гб").toString();
    }
    return formatedString;
  }
}
