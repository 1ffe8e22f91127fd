/*
 * Bean grouping the payment-order, account and text generators, which it runs one after another
 * inside a progress dialog. It saves and restores the state of each generator under its own key
 * prefix.
 */
package ru.priretec.courier.doc.generator;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.IStateable;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.EDBException;

import java.awt.Component;
import java.awt.Window;
import java.util.List;
import java.util.Properties;

public class DocumentsGenerator implements IStateable {
	protected PaymentOrderGenerator ppGenerator = new PaymentOrderGenerator();
	protected AccountGenerator accountGenerator = new AccountGenerator();
	protected TextGenerator textGenerator = new TextGenerator();

	/**
	 * Sets the session's current organization to the first local one; an empty list makes get(0)
	 * throw IndexOutOfBoundsException.
	 */
	public DocumentsGenerator() throws EDBException {
		List<LocalOrg> localOrgList = Session.getCoreManager().getOrgManager().getLocalOrgList();
		Session.getSession().setCurrentOrg(localOrgList.get(0));
	}

	public PaymentOrderGenerator getPpGenerator() {
		return ppGenerator;
	}
	
	public void setPpGenerator(PaymentOrderGenerator ppGenerator) {
		this.ppGenerator = ppGenerator;
	}
	
	public AccountGenerator getAccountGenerator() {
		return accountGenerator;
	}
	
	public void setAccountGenerator(AccountGenerator accountGenerator) {
		this.accountGenerator = accountGenerator;
	}

	public TextGenerator getTextGenerator() {
		return textGenerator;
	}
	
	public void setTextGenerator(TextGenerator textGenerator) {
		this.textGenerator = textGenerator;
	}
	
	
	/**
	 * The dialog runs AddWorker, passing it the dialog's progress indicator.
	 */
	public void execute(Component parent) throws Exception {
		Window owner = UITools.getComponentOwner(parent);
		ProgressDialog dlg = new ProgressDialog(owner, "Генерация документов", "Операция");
		AddWorker wrk = new AddWorker();
		dlg.runWork(wrk);
	}
	
	/**
	 * Each generator gets its own sub-prefix. For example, part "Gen" yields
	 * "Gen.AccountGenerator.MainDocumentCount".
	 */
	public void saveState(Properties prop, String part){
		ppGenerator.saveState(prop, part+".PaymentOrderGenerator");
		accountGenerator.saveState(prop, part+".AccountGenerator");
		textGenerator.saveState(prop, part+".TextGenerator");
	}

	public void restoreState(Properties prop, String part) {
		ppGenerator.restoreState(prop, part+".PaymentOrderGenerator");
		accountGenerator.restoreState(prop, part+".AccountGenerator");
		textGenerator.restoreState(prop, part+".TextGenerator");
	}
	
	/**
	 * Always returns true at present, so AddWorker never stops at this check.
	 */
	protected boolean checkProperties(){
		//TODO проверку свойств
		return true;
	}
	
    /**
     * All three generators share one indicator, in a fixed order, so an exception from one
     * prevents those after it from running. AccountGenerator returns at once when its checkbox is
     * unticked.
     */
    class AddWorker implements IPIRunnable {
        public void run(IProgressIndicator pi) throws Throwable 
        {
        	if(!checkProperties()) return;
        	ppGenerator.execute(pi);
        	accountGenerator.execute(pi);
        	textGenerator.execute(pi);
        }
    }
}
