/*
 * Rebuilds a document table from the same-named tables of linked documents of the same type. The
 * target is emptied first, and the collected tables are merged by IntegratorTable, which groups
 * rows by the key columns and sums the sum columns. Zero rows are then removed. When this
 * document's TypeReg is the addition type, the summed columns are cleared to null after merging.
 */
package com.priretec.courier.ext.changer.regkkon;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.changer.AbstractChanger;
import com.priretec.courier.ext.tools.IntegratorTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class CreatorTable extends AbstractChanger {

	private static final String ATTR_TABLE = "table";
	private static final String ATTR_KEY = "keyColumns";
	private static final String ATTR_SUM = "sumColumns";
	private static String TYPE_ADD = "ДОПОЛНЕНИЯ";
	private static String fieldTypeReg = "TypeReg";

	private String tableName;
	private String keyColumns;
	private String sumColumns;

	@Override
	public void init(Element xnode) {
		tableName = xnode.getAttribute(ATTR_TABLE);
		keyColumns = xnode.getAttribute(ATTR_KEY);
		sumColumns = xnode.getAttribute(ATTR_SUM);
	}

	@Override
	public void execute(DocContent doc) throws Exception {
		List<IDocTable> dest = new ArrayList<IDocTable>();
		findAllTables(doc, dest);

		IDocTable target = doc.getTable(tableName);
		// Rows are removed from index 0 until the target is empty.
		while (target.getRowCount() > 0) {
			target.removeRow(0);
		}

		IntegratorTable itable = new IntegratorTable(target, keyColumns, sumColumns);
		// Tables are added in chain order, oldest first, because findAllTables puts each deeper
		// document at the front of the list.
		for (IDocTable source : dest) {
			itable.add(source);
		}

		itable.removeZero();

		// если тип это дополнение, то данные берутся из подчиненного документа,
		// но
		// суммированные данные должны быть обнулены
		if (isAdd(doc)) {
			List<String> names = itable.getCalcColumns();
			int count = target.getRowCount();
			for (String name : names) {
				for (int i = 0; i < count; i++) {
					target.setValue(null, i, name);
				}
			}
		}
	}

	private void findAllTables(DocContent doc, List<IDocTable> dest) {
		Iterator<Link> i = doc.getLinks().iterator();
		while (i.hasNext()) {
			Link item = i.next();
			// Feedback links are skipped. Only the first usable link of the same type is followed,
			// and then the loop breaks.
			if (item.isFeedback()) {
				continue;
			}

			if (item.getLinkDocType().equals(doc.getType())) {
				try {
					DocContent link = item.getLinkDoc().getContent();
					IDocTable table = link.getTable(tableName);
					// isAdd runs before the table is added, so an exception here skips this link
					// entirely and the loop tries the next one.
					boolean add = isAdd(link);
					// Example: this document links B, an addition, and B links C, which is not
					// one. B is added to give [B], then the recursion puts C at the front, giving
					// [C, B].
					dest.add(0, table);
					if (add) {
						findAllTables(link, dest);
					}
				} catch (Exception exc) {
					continue;
				}
				break;
			}
		}
	}

	private boolean isAdd(DocContent doc) {
		// Compares the TypeReg field with the addition type, ignoring case. The field must exist
		// and hold a value.
		return doc.getField(fieldTypeReg).getValue()
				.equalsIgnoreCase(TYPE_ADD);
	}
}
