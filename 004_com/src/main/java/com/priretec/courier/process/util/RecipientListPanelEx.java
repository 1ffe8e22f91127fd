/*
 * Builds a Swing panel where the user picks external organizations as document recipients, showing
 * each one as a "systemName name" string. The constructor fills an available list and a selected
 * list. For a single document these come from its type's default recipient list and its
 * destinations. For several documents they come from the current org's external orgs and the union
 * of the documents' stored destinations. The available side is cut to orgs the user's group may
 * address. The recipient-list combo reloads the available side, selection changes raise
 * destinationChanged, and getDestinations maps the chosen strings back to orgs.
 */
package com.priretec.courier.process.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.UserGroup;
import com.priretec.ui.CommonConstraints;
import com.priretec.ui.FilterAction;
import com.priretec.ui.FilterConditionInputPanel;
import com.priretec.ui.FilteredList;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.SubSetPanel;
import com.priretec.ui.event.SubVectorPanelChangeListener;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.EventHandler;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RecipientListPanelEx extends JPanel implements FilteredList, IStateable {
	private static final long serialVersionUID = 9193856134621254059L;
	/**
	 * Set by selectedChanged, either from the chooser listener or from getSetList during
	 * construction; only the setter clears it.
	 */
	private boolean destinationChanged;
    private JComboBox rlistChooser; 
    private SubSetPanel<String> chooser;
    private FilterConditionInputPanel filterPanel;

    /**
     * A docList of size one takes the single-document path; any other size, including an empty
     * list, takes the multi-document path, where an empty list yields no selected entries.
     */
    public RecipientListPanelEx(List<Doc> docList, List<DocDestination> destList) throws Exception{
        List<String> aListCorrSysNamesAndNames = new ArrayList<String>();
        List<String> setListCorrSysNamesAndNames = new ArrayList<String>();
        RecipientList defaultRecipientList = null;
        List<ExternalOrg> userAvCorrespondents 
            = Session.getCoreManager().getOrgManager()
                .getAvailableAbonents(Session.getSession().getCurrentUser().getUserGroup());
        boolean enableActions = true;
        
        if (docList.size() == 1) {
            Doc doc = docList.get(0);
            
            // Only this path can set a default recipient list; in the multi-document path it stays
            // null and the combo keeps its initial selection.
            defaultRecipientList = doc.getType().getDefaultRecipientList();
            List<ExternalOrg> aList = getDocDestinationsForDoc(doc, defaultRecipientList);
            // retainAll keeps an org only if the user group's available list holds an equal
            // ExternalOrg, so this depends on ExternalOrg equality.
            aList.retainAll(userAvCorrespondents);
            Iterator<ExternalOrg> it = aList.iterator();
            while(it.hasNext()) {
            	ExternalOrg correspondent = it.next();
            	aListCorrSysNamesAndNames.add(correspondent.getSystemName() + " " + correspondent.getName());
            }
            
            List<DocDestination> destinations = destList;
            // A null destList falls back to the destinations already stored on the document.
            if (destList == null){
                destinations = doc.getDestinations();
            }
            
            List<ExternalOrg> setList = getOrgsFromDest(destinations);
            it = setList.iterator();
            while(it.hasNext()) {
            	ExternalOrg correspondent = it.next();
            	setListCorrSysNamesAndNames.add(correspondent.getSystemName() + " " + correspondent.getName());
            }
            
            // A sealed or state-sealed document gets a read-only panel: createPanel disables both
            // the combo and the chooser.
            enableActions = (!doc.isSealed() && !doc.isStateSealed());
        } else {
            List<ExternalOrg> aList = Session.getCoreManager().getOrgManager().
                getExternalOrgs(Session.getSession().getCurrentOrg());
            aList.retainAll(userAvCorrespondents);
            for(Iterator it = aList.iterator(); it.hasNext(); ) {
            	ExternalOrg correspondent = (ExternalOrg)it.next();
            	aListCorrSysNamesAndNames.add(correspondent.getSystemName() + " " + correspondent.getName());
            }
            
            List<ExternalOrg> setList = getSetList(docList);
            for(Iterator it = setList.iterator(); it.hasNext(); ) {
            	ExternalOrg correspondent = (ExternalOrg)it.next();
            	setListCorrSysNamesAndNames.add(correspondent.getSystemName() + " " + correspondent.getName());
            }
            
        }
        
        // Both lists are sorted before display, so the chooser shows entries in string order
        // regardless of how the org managers returned them.
        createPanel(sortList(aListCorrSysNamesAndNames),
                sortList(setListCorrSysNamesAndNames), 
                defaultRecipientList,
                enableActions);
    }
    
    private List<ExternalOrg> getDocDestinationsForDoc(Doc doc, RecipientList recipientList) throws Exception {
        
        // The owning org becomes the context only when the document type asks for it; otherwise
        // null is passed on to getRecipients.
        LocalOrg contextOrg = null;
        if (doc.getType().isUseCurrentOrgContext()) {
            contextOrg = doc.getOrgOwned();
        }
        return getDocDestinationsForLocalOrg(contextOrg, recipientList);
    }
    
    private List<ExternalOrg> getDocDestinationsForLocalOrg(LocalOrg localOrg, RecipientList recipientList) throws Exception{
        List<ExternalOrg> result = new ArrayList<ExternalOrg>();
        // With no recipient list the result stays empty, and the retainAll below leaves it empty.
        if (recipientList != null) {
            UserGroup userGroup = Session.getSession().getCurrentUser().getUserGroup();
            List<ExternalOrg> recipients = Session.getCoreManager().getOrgManager() 
                    .getRecipients(recipientList, userGroup, localOrg);
            result.addAll(recipients);
        }
        
        UserGroup userGroup = Session.getSession().getCurrentUser().getUserGroup();
        List<ExternalOrg> avCorrespondents 
            = Session.getCoreManager().getOrgManager().getAvailableAbonents(userGroup);
        result.retainAll(avCorrespondents);
        return result;        
    }    

    private void createPanel(List<String> aList, List<String> setList, 
            RecipientList defaultRecipientList, boolean enableActions) throws Exception{
        setLayout(new BorderLayout());
        
        JPanel p = new JPanel(new GridBagLayout());
        
        // The combo above the chooser lists every recipient list from the org manager; the first
        // one is selected unless a default is given.
        p.add(new JLabel("Список рассылки: "), CommonConstraints.labelConstraint);
        Object[] recipientLists = Session.getCoreManager().getOrgManager().getRecipientLists().toArray();
        rlistChooser = new JComboBox(recipientLists);
        if (defaultRecipientList != null) {
            rlistChooser.setSelectedItem(defaultRecipientList);
        }
        // The target method is found by name through reflection and gets the action event.
        // Renaming it breaks dispatch at run time, not at compile time.
        rlistChooser.addActionListener(EventHandler.create(ActionListener.class, this, 
                "actionPerformed", ""));
        rlistChooser.setEnabled(enableActions);
        p.add(rlistChooser, CommonConstraints.fieldConstraint);
        add(p, BorderLayout.NORTH);
        
        chooser = new SubSetPanel<String>("Доступные:", "Выбранные:", aList, setList);
        chooser.addSelectedChangeListener(EventHandler.create(SubVectorPanelChangeListener.class,
                this, "selectedChanged"));
        chooser.setEnabled(enableActions);
        add(chooser, BorderLayout.CENTER);
        // When at least one recipient list exists, initReceipentsList replaces the available side
        // computed by the constructor, using the current org as context instead of the document's
        // owner.
        if (recipientLists.length > 0) {
            initReceipentsList();
        } 
    }
    
    private List<ExternalOrg> getSetList(List<Doc> docList) throws SQLException {
        // A HashSet merges destinations shared by several documents into one entry and drops their
        // order; the caller sorts the strings later.
        Set<ExternalOrg> setList = new HashSet<ExternalOrg>();
        boolean result = false;
        for (Iterator<Doc> it = docList.iterator(); it.hasNext();) {
            Doc doc = it.next();
            // The non-short-circuit |= makes every document get processed. For example, with two
            // documents both sent to org A, the first add returns true and the second false, so
            // result is true.
            result |= processDestinationList(doc, setList);            
        }
        if (result) {
            // Runs before createPanel, so at this point it only raises destinationChanged.
            selectedChanged();
        }
        return new ArrayList<ExternalOrg>(setList);
    }

    private boolean processDestinationList(Doc doc, Set<ExternalOrg> setList)
    throws SQLException {
        List<ExternalOrg> destinations
            = Session.getCoreManager().getDocDestinationManager().getExternalOrgs(doc);
        boolean result = false;
        for (ExternalOrg externalOrg: destinations) {
            // Set.add returns false for an org already collected, so the result is true only if
            // this document added something new.
            result |= setList.add(externalOrg);            
        }    
        return result;
    }   
    
    private void initReceipentsList() throws Exception {
        // Reads whichever recipient list the combo currently shows; the combo's action listener
        // calls this again on each change.
        RecipientList recipientList = (RecipientList)rlistChooser.getSelectedItem();
        List<ExternalOrg> recipients 
            = getDocDestinationsForLocalOrg(Session.getSession().getCurrentOrg(), 
                    recipientList);      
        
        List<String> corrSysNamesAndNames = new ArrayList<String>();
        for(Iterator it = recipients.iterator(); it.hasNext(); ) {
        	ExternalOrg correspondent = (ExternalOrg)it.next();
        	corrSysNamesAndNames.add(correspondent.getSystemName() + " " + correspondent.getName());
        }
        
        // Only the available side is replaced; entries already selected stay as they are.
        chooser.setAvailList(sortList(corrSysNamesAndNames));
    }
    
    private List<ExternalOrg> getOrgsFromDest(List<DocDestination> destList) {
        // Deduplicates by target org, so two destinations to the same org give one entry.
        Set<ExternalOrg> list = new HashSet<ExternalOrg>();
        Iterator<DocDestination> iter = destList.iterator();
        while (iter.hasNext()) {
            DocDestination dest = iter.next();
            ExternalOrg org = dest.getTargetOrg();
            list.add(org);
        }
        return new ArrayList<ExternalOrg>(list);
    }

    /**
     * @return the destinationChanged
     */
    public boolean isDestinationChanged() {
        return destinationChanged;
    }

    /**
     * @param destinationChanged the destinationChanged to set
     */
    public void setDestinationChanged(boolean destinationChanged) {
        this.destinationChanged = destinationChanged;
    }
 
    /**
     * Builds a fresh DocDestination for each selected entry, resolving the org by system name. For
     * example, "ABC Some Org" yields "ABC". Entries built by this class always contain that space.
     */
    public List<DocDestination> getDestinations() throws Exception {
        List<DocDestination> list = new ArrayList<DocDestination>(); 
        for(Iterator it = chooser.getSelectedElements().iterator(); it.hasNext(); ) {
        	String sysNameAndName = (String)it.next();
        	// entries are "<systemName> <name>"; the system name is the part before the first space
        	ExternalOrg org 
        		= Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(sysNameAndName.substring(0, sysNameAndName.indexOf(" ")));
            list.add(new DocDestination(org));
        }
        return list;
    }
    
    /**
     * Reached through the EventHandler proxy registered in createPanel, with the combo's action
     * event as argument. Errors are shown in a dialog instead of being thrown to Swing.
     */
    public void actionPerformed(ActionEvent e) {
        
        try {
            initReceipentsList();
        } catch (Exception ex) {
            MsgBox.showErrorMessage(this, "Ошибка", ex);
        }
    }
    
    /**
     * Target of the SubSetPanel change listener, found by name through reflection.
     */
    public void selectedChanged() {
        destinationChanged = true;
    }
    
    
    
    public boolean isFilterAble() {
        return true;
    }

    public FilterConditionInputPanel getFilterPanel() {
        // Created lazily on first request and then reused, so applyFilter and the state methods
        // share one instance.
        if (filterPanel == null) {
            filterPanel = new FilterConditionInputPanel(new FilterAction(this));
        }
        return filterPanel;
    }

    /**
     * Reads filterPanel directly, so getFilterPanel must have been called before this. It reloads
     * the recipients of the selected list with no context org, keeps orgs whose name or system
     * name contains the filter text, and replaces the available side.
     */
    public void applyFilter() {
        String filterValue = filterPanel.getFilterCondition();
        try {
            RecipientList rlist
                = (RecipientList)rlistChooser.getSelectedItem();
                
            if (rlist != null) {
                List<ExternalOrg> avList = new ArrayList<ExternalOrg>();
                UserGroup userGroup = Session.getSession().getCurrentUser().getUserGroup();
                List<ExternalOrg> recipients = Session.getCoreManager().getOrgManager() 
                        .getRecipients(rlist, userGroup, null);
                
                for (Iterator<ExternalOrg> it = recipients.iterator(); it.hasNext();) {
                    ExternalOrg org = it.next();
                    // indexOf is a case-sensitive substring test, and an empty filter matches
                    // every org.
                    if (org.getName().indexOf(filterValue) != -1
                        || org.getSystemName().indexOf(filterValue) != -1) {
                    	avList.add(org);
                    }
                }
                
                List<String> avListCorrSysNamesAndNames = new ArrayList<String>();
                for(Iterator<ExternalOrg> it = avList.iterator(); it.hasNext(); ) {
                	ExternalOrg correspondent = it.next();
                	avListCorrSysNamesAndNames.add(correspondent.getSystemName() + " " + correspondent.getName());
                } 
                
                // Matches are not intersected with the user group's available orgs, unlike
                // initReceipentsList.
                chooser.setAvailList(sortList(avListCorrSysNamesAndNames));
            }
        } catch (Exception e) {
            MsgBox.showErrorMessage(this, "Ошибка при попытке отображения списка: ", e);
        }
        
    }
    
    /**
     * Sorts a copy in natural String order, which orders by system name first. For example, "B x"
     * and "A y" become "A y" then "B x". The input list is left unchanged.
     */
    private List<String> sortList(List<String> list) {
    	List<String> sortedList = new ArrayList<String>();
    	String[] listToArray = new String[list.size()];
    	for(int i = 0; i < list.size(); i++) {
    		listToArray[i] = list.get(i);
    	}
    	Arrays.sort(listToArray);
    	for(int j = 0; j < listToArray.length; j++) {
        	sortedList.add(listToArray[j]);
        }
    	return sortedList;
    }

	/**
	 * Delegates to the filter panel, creating it first if needed, so restoring state also makes
	 * applyFilter usable.
	 */
	public void restoreState(Properties prop, String part) {
		getFilterPanel().restoreState(prop, part);
	}

	/**
	 * Saves only the filter panel's state under the given part; the combo and chooser selections
	 * are not stored.
	 */
	public void saveState(Properties prop, String part) {
		getFilterPanel().saveState(prop, part);
	}
    
}
