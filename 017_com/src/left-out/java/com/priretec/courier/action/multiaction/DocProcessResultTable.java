/*
 * Shows, as a tooltip over a row of the document table, the processing result gathered for that
 * row's document. The tooltip reads the row's Doc from the shared model and looks it up in the
 * model's result map. It then turns the result text into HTML, capped at six paragraphs, with
 * lines cut at 200 characters.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.view.docview.ditable.DocInfoTable;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Map;

/**
 * Таблица результатов обработки документов.
 *
 */
class DocProcessResultTable extends DocInfoTable {

	private static final long serialVersionUID = 6436436886397891921L;

	//Максимальная длина строки сообщения
	private static final int MAXLEN = 200;
	//Количество выводимых строк сообщения
	private static final int MAXROW = 6;
	
	/**
	 * The same object the superclass receives, kept with its own type so the tooltip can reach the
	 * row documents and the result map.
	 */
	private final DocProcessResultTableModel data;
	
	/**
	 * Конструктор.
	 * @param data
	 */
	public DocProcessResultTable(DocProcessResultTableModel data) {
		super(data);
		this.data = data;
	}

	/**
	 * Переопределяем, чтобы вывести расширенную подсказку
	 * по работе с документом.
	 */
	@Override
	public String getToolTipText(MouseEvent event) {
		Point p = event.getPoint();
        int hitRowIndex = rowAtPoint(p);
        
        String msg = null;
        // rowAtPoint gives -1 off the rows, so only a hit inside the table builds a message; any
        // other point falls back to the frame's generic tooltip.
        if (hitRowIndex >= 0 && hitRowIndex < getRowCount()) {
        	Doc doc = data.getDocInfo(hitRowIndex);
        	Map<Doc, ProcessResultList> resList = data.getResList();
        	ProcessResult result = resList.get(doc); 
        	msg = result.toString();
        }
        return msg == null ? DocProcessResultFrame.TOOL_TIP_TEXT : getHtmlToolTipText(msg);
	}
	
	private String getHtmlToolTipText(String msg) {
		//Максимальная длина строки сообщения
		final int maxlen = MAXLEN;
		//Количество выводимых строк сообщения
		final int maxrow = MAXROW;
		int end;
		int rowCount = 0;
		int len = msg.length();
		// Text with line breaks keeps its own lines; text without them is wrapped into chunks at
		// word boundaries.
		boolean manyRows = msg.indexOf('\n') >= 0;
		StringBuffer sb = new StringBuffer("<html><body>");
		if(manyRows) {
			for(int i=0; i < msg.length(); i = end + 1) {
				end = msg.indexOf('\n', i);
				// A negative end means no newline is left, so the tail is appended whole, with no
				// 200-character cut and no closing paragraph.
				if(end >= i) {
					if(end > i) {
						if(end - i > maxlen)
							sb.append(msg.substring(i, i + maxlen)).append("...");
						else
							sb.append(msg.substring(i, end));
					}
					sb.append("<p>");
					if(++rowCount == maxrow) {
						sb.append("...");
						break;
					}
				} else {
					end = msg.length();
					sb.append(msg.substring(i, end));
				}
			}
		} else {
			int i=0;
			while(i < len) {
				end = i + maxlen;
				if(end > len)
					end = len;
				String buf = msg.substring(i, end);
				if(end == len)
					sb.append(buf);
				else {
					// Walks back from the chunk end to its last non-letter so that no word is
					// split. If none is found past index 0, the full chunk is kept. For example,
					// if the first 200-character chunk has its last non-letter at 150, it emits
					// 151 characters and the next chunk starts at 151.
					for(end = buf.length() - 1; end > 0; end--) {
						if(!Character.isLetter(buf.charAt(end)))
							break;
					}
					if(end > 0)
						buf = buf.substring(0, end + 1);
					//Позиция последнего выведенного символа в сообщении
					end = i + buf.length() - 1;
					sb.append(buf).append("<p>");
					if(++rowCount == maxrow) {
						sb.append("...");
						break;
					}
				}
				i = end + 1;
			}
		}
		sb.append("</body></html>");
		return sb.toString();
	}
}
