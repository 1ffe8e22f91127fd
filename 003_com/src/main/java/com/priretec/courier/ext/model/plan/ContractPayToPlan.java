/*
 * Lets a user review and save the payments for one procedure row of a plan document through a
 * modal dialog. init must run before invoke, because it parses the column view and XSL path that
 * invoke hands to a ModelFactory, and ModelFactory.setView dereferences that view. invoke reads
 * the selected procedure and shows Dlg, which renders the model's rows through ViewHTML. Only
 * after the user confirms does it write the rows back and total the procedure's payment sum. One
 * ManagerFactory is created lazily and reused for both the document wrapper and the repository.
 */
package com.priretec.courier.ext.model.plan;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.model.DefaultDialog;
import com.priretec.courier.ext.model.plan.xml.LoadXML;
import com.priretec.courier.ext.model.plan.xml.View;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.ui.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;

/**
 * The class for making payments to contracts
 *
 */
public class ContractPayToPlan {
	
	private static final String TABLE_PAY = "PP_PAYMENT";
	private static final String TABLE_PROC = "PP_PROC";
	private static final String FIELD_PROC = "PROCNUMBERSYSTEM";
	private static final String FIELD_SUM = "CONTRACTSUM";
	
	/**
	 * Column layout parsed from the configuration element; each ColumnType names a plan column and
	 * a contract column.
	 */
	private View view;
	private ManagerFactory factory;
	/**
	 * XSL file path taken from the xsl attribute; an empty or nonexistent path leaves the dialog
	 * without content.
	 */
	private String ruleXSL;
	
	public ContractPayToPlan(){
	}
	
	public void init(Element xnode){
		this.view = new LoadXML().parse(xnode);
		this.ruleXSL = xnode.getAttribute("xsl");
	}
	
	/**
	 * Does nothing unless the document has a nonzero database id and exactly one row of the
	 * PP_PROC view is selected; that selected index is then used directly as the row of the
	 * document's PP_PROC table.
	 */
	public void invoke(IEditActionAccess acc,DocContent dc) throws Exception{
		final int docId = dc.getOwnedDoc().getDBID();
		if(docId == 0){
			return;
		}

		int[] rows = acc.getTableView(TABLE_PROC).getTable().getSelectedRows();
		if(rows == null || rows.length != 1){
			return;
		}

		Document document = createDocument(dc);
		ModelFactory modelFactory = new ModelFactory();
		String procedure = document.getTable(TABLE_PROC).getCell(FIELD_PROC,rows[0]).getStringValue();
		modelFactory.setRepository(getFactory().getRepository());
		modelFactory.setPlan(document);
		modelFactory.setProcedure(procedure);
		modelFactory.setView(view);
		// The payment list is loaded inside the dialog, when ViewHTML asks the model for its data;
		// without a usable XSL file nothing is loaded, and saveListData then writes nothing.
		boolean result = showTable(acc.getParentComponent(),modelFactory);
		if(result){
			modelFactory.saveListData();
			// Runs after saving so the total reflects the payment rows just written.
			calculateSumToProc(document,rows[0]);
		}
	}
	
	/**
	 * Total payments to the column document procedure
	 * @param document
	 * @param row the row to total
	 * @throws Exception
	 */
	private void calculateSumToProc(Document document,int row) throws Exception{
		Table tableProc = document.getTable(TABLE_PROC);
		Table tablePay = document.getTable(TABLE_PAY);
		// The sub-table holds only the PP_PAYMENT rows linked to the given PP_PROC row.
		Table subPay = tablePay.getSubTable(tableProc, row);
		int size = subPay.getCountRows();
		// With no linked payments, the existing CONTRACTSUM and STATUS stay untouched.
		if(size > 0){
			// Sums rows 0 through size-1 inclusive; for example, linked payments of 100 and 250
			// write 350 into the procedure row.
			BigDecimal sum = subPay.getTools().sum(subPay.getColumn(FIELD_SUM), 0, size-1);
			tableProc.getCell(FIELD_SUM, row).setNumValue(sum);
			// A zero total leaves STATUS unchanged; any nonzero total sets it to the fixed text.
			if(sum.compareTo(new BigDecimal(0)) != 0){
				tableProc.getCell("STATUS", row).setStringValue("исполнено");
			}
		}
	}

	private Document createDocument(DocContent dc){
		return getFactory().makeDocument(dc);
	}
	
	private ManagerFactory getFactory(){
		if(factory == null){
			factory = new ManagerFactory();
		}
		return factory;
	}
	
	/**
	 * Show a dialog and return the result of the modal window.
	 * @param owner модальное владелец окна.
	 * @param modelFactory The source data model.
	 * @return true if the user pressed the OK button.
	 * @throws Exception
	 */
	private boolean showTable(Component owner,ModelFactory modelFactory) throws Exception{
		Window window = UITools.getComponentOwner(owner);
		String title = "Платежи по контрактам";
		Dlg dlg = new Dlg(window, title);
		dlg.setModel(modelFactory);
		dlg.setModal(true);
		dlg.changePositionAndSize();
		dlg.setVisible(true);
		// Only return status 1 counts as confirmation; any other status returns false and nothing
		// is saved.
		final int i = dlg.getReturnStatus();
		return i == 1;
	}
	
	/**
	 * The dialog for editing data.
	 */
	class Dlg extends DefaultDialog{
		private static final long serialVersionUID = -2250211451231453847L;

		public Dlg(Window parent,String title){
			super(parent, title);
		}
		
		public Dlg(Frame parent,String title){
			super(parent, title);
		}
		
		/**
		 * Make a data model of dialog.
		 * @param modelFactory The source data model.
		 * @throws Exception
		 */
		void setModel(ModelFactory modelFactory) throws Exception{
			JPanel panel = new JPanel(new BorderLayout());
			Component view = createHTML(modelFactory,ruleXSL);
			if(view != null){
				panel.add(BorderLayout.CENTER, view);
			}
			Container root = getContentPane();
			root.add(panel,BorderLayout.CENTER);
		}
		
		private Component createHTML(ModelFactory modelFactory,String ruleXSL) throws Exception{
			// An empty path or a missing file yields null, so setModel adds an empty panel.
			if(ruleXSL == null || ruleXSL.length() == 0) return null;
			File fileRule = new File(ruleXSL);
			if(!fileRule.exists()) return null;
			ViewHTML viewHTML = new ViewHTML();
			viewHTML.setFactory(modelFactory);
			viewHTML.setRuleReader(new FileReader(fileRule));
			StringBuffer buffer = viewHTML.parse();
			// Swing shows the transform output as HTML only when the text begins with an html tag;
			// otherwise it appears as plain label text.
			JLabel area = new JLabel(buffer.toString());
			return new JScrollPane(area);
		}
	}
	
}
