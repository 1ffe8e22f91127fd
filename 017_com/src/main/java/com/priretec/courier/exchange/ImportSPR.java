/*
 * Imports one or more SPR update files chosen by the user into one new UpgradeDict document, then
 * runs the dictionary upgrade on it. importDoc shows the file chooser on the Swing event thread,
 * reads every chosen file into the same document, saves it, sets its default destinations and
 * processes it. init must run first, because selectFiles reads path.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.format.legacy.SPRUpdatesFormat;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.stdproc.process.ProcessUpgradeDict;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.ExtensionFileFilter;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Element;

public class ImportSPR implements IImport {
	private String path;
	
	public void init(Element xnode) throws Exception {
		// An absent attribute gives an empty string, which selectFiles treats as the working
		// directory.
		path = xnode.getAttribute("importPath");
	}
	
	private File[] selectFiles(Component parent) {
		File currPath = new File(path.length()==0?System.getProperty("user.dir"):path);
		JFileChooser chooser = new AdvancedFileChooser(currPath);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(true);
		FileFilter dff = new ExtensionFileFilter(new String[]{".spr"},"Обновления SPR");
		chooser.addChoosableFileFilter(dff);
		chooser.setFileFilter(dff);
		// Only the .spr filter is offered, so other files cannot be picked through the filter.
		chooser.setAcceptAllFileFilterUsed(false);
		File[] flist = null;
		// Approving with no file selected shows an error and opens the dialog again. Cancelling
		// ends the loop and returns null.
		while (chooser.showOpenDialog(parent)==JFileChooser.APPROVE_OPTION) {
			flist = chooser.getSelectedFiles();
			if (flist!=null && flist.length!=0)
				return flist;
			JOptionPane.showMessageDialog(parent,"Выберите импортируемый файл","Ошибка",JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}
	
	/**
	 * Runnable that carries the chosen files out of the event thread. flist is read only after
	 * invokeAndWait returns.
	 */
	class SelectFiles implements Runnable {
		File[]    flist;
		Component parent;
		SelectFiles(Component _parent) { parent = _parent; }
		public void run() {
			flist = selectFiles(parent);
		}
	}
	
	public int importDoc(IProgressIndicator pi) throws Exception {
		SelectFiles selector = new SelectFiles(pi.getParentComponent()); 
		// This call blocks until the dialog closes. It must not run on the event dispatch thread,
		// where invokeAndWait throws an Error.
		SwingUtilities.invokeAndWait(selector);
		File[] flist = selector.flist;
		// A null result means the dialog was cancelled, and it becomes EUserCancelled.
		if (flist==null)
			throw new EUserCancelled();
		DocType type = DocType.getType("UpgradeDict");			
		Doc doc = new Doc(type);
		// Applies the "New" fill group to the content. A FileNotFoundException from it is ignored,
		// and the document keeps its unfilled content.
		try {
			FillGroup.getFillGroup(type,"New").processDoc(doc.getContent());
		} catch (FileNotFoundException ignore) {
		}			
		SPRUpdatesFormat format = new SPRUpdatesFormat();
		for (int i=0;i<flist.length;i++) {
			format.readDoc(pi,flist[i], doc);
			// Cancellation is checked after each file, so a cancel takes effect between files and
			// before the document is saved.
			pi.checkCancelled();
		}
		doc.save();
		doc.setDefaultDestinations();
		pi.setProcessedInfo("Выполнение обновлений");
		new ProcessUpgradeDict().processDoc(doc);
		// Returns 1 however many files were read, because all of them go into a single document.
		return 1;
	}

}
