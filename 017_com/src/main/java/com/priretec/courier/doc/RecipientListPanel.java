/*
 * Builds a Swing panel for choosing where documents are sent. A combo box of recipient lists sits
 * on top, and a two-sided chooser moves orgs between "available" and "selected" below it. The
 * constructor fills the selected side from the destinations of one or more documents. Choosing a
 * recipient list rebuilds the available side. Any change to the selection raises the
 * destinationChanged flag. A name filter can narrow the available side. getDestinations turns the
 * selected orgs back into new DocDestination objects.
 */
package com.priretec.courier.doc;

import com.priretec.ui.CommonConstraints;
import com.priretec.ui.FilterAction;
import com.priretec.ui.FilterConditionInputPanel;
import com.priretec.ui.FilteredList;
import com.priretec.ui.MsgBox;
import com.priretec.ui.SubSetPanel;
import com.priretec.ui.event.SubVectorPanelChangeEvent;
import com.priretec.ui.event.SubVectorPanelChangeListener;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>Description: set destinations for docs</p>
 */

public class RecipientListPanel
    extends JPanel
    implements ActionListener, SubVectorPanelChangeListener, FilteredList {
    private boolean destinationChanged;
    private JComboBox rlistChooser;
    private SubSetPanel chooser;
    private FilterConditionInputPanel filterPanel;
    
    /**
     * With one document, the available side starts from the document type's default recipient list
     * and the selected side from destList (or the document's own destinations), and editing is
     * disabled if the document or its state is sealed. With several documents, the available side
     * starts from the current org's abonents and the selected side is the union of all their
     * destinations. In both cases it is limited to what the user's group can reach.
     */
    public RecipientListPanel(List docList, List destList) throws Exception {
      RecipientList defaultRecipientList = null;
      List userAvCorrespondents = User.getCurrentUser().getUserGroup()
          .getAvailableAbonents();
      List aList;
      List setList;
      boolean enableActions =  true;

      if (docList.size() == 1) {
        Doc doc = (Doc) docList.get(0);
        defaultRecipientList = doc.getType().getDefaultRecipientList();
        aList = getDocDestinations(doc, defaultRecipientList);
        aList.retainAll(userAvCorrespondents);
        List destinations = (destList == null)?doc.getDestinations():destList;
        setList = getOrgsFromDest(destinations);
        enableActions = !doc.isSealed() && !doc.isStateSealed();
      } else {
          aList = LocalOrg.getCurrentOrg().getAbonents();
          aList.retainAll(userAvCorrespondents);
          setList = getSetList(docList);
      }
      createPanel(aList, setList, defaultRecipientList, enableActions);
    }
  
    private List getDocDestinations(Doc doc,
                                    RecipientList recipientList) throws
        Exception {
        // The document's owning org narrows the recipients only when its type asks for the
        // current-org context; otherwise null is passed and the list's recipients are not narrowed
        // by org.
        LocalOrg contextOrg = null;
        if (doc.getType().isUseCurrentOrgContext())
            contextOrg = doc.getOrgOwned();
        List result = getDocDestinations(contextOrg, recipientList);

        return result;
    }

    private List getDocDestinations(LocalOrg localOrg, RecipientList
                                    recipientList) throws
        Exception {
      // A fresh list is filled so the retainAll below never alters the list returned by
      // getRecipients; a null recipient list yields an empty result.
      List result = new ArrayList();
      if (recipientList != null) {
        result.addAll(recipientList.getRecipients(localOrg));
      }
      List avCorrespondents = User.getCurrentUser().getUserGroup()
          .getAvailableAbonents();
      //  оставить в результирующем только доступных (для пользователя) абонентов 
      result.retainAll(avCorrespondents);
      return result;
    }

    private void createPanel(List aList, List setList,
                             RecipientList defaultRecipientList, boolean enableActions) throws Exception {
      setLayout(new BorderLayout());
      JPanel panel = new JPanel(new GridBagLayout());
      panel.add(new JLabel("Список рассылки: "), CommonConstraints.labelConstraint);
      // JComboBox built from an array selects its first item when the array is non-empty, so a
      // selection exists before the default list is applied.
      Object[] recipientLists = RecipientList.getRecipientLists().toArray();
      rlistChooser = new JComboBox(recipientLists);
      if (defaultRecipientList != null) {
        rlistChooser.setSelectedItem(defaultRecipientList);
      }
      rlistChooser.addActionListener(this);
      rlistChooser.setEnabled(enableActions);
      panel.add(rlistChooser, CommonConstraints.fieldConstraint);
      add(panel, BorderLayout.NORTH);

      chooser = new SubSetPanel("Доступные:", "Выбранные:", aList, setList);
      chooser.addSelectedChangeListener(this);
      chooser.setEnabled(enableActions);
      add(chooser, BorderLayout.CENTER);
      // initialize recepients list
      if (recipientLists.length>0) {
        initReceipentsList();
      }
    }
  

    /**
     * Merges all documents' target orgs into one set. Because the set starts empty, any document
     * with a destination makes result true, e.g. destinations {A} and {A,B} give adds true, false,
     * true and selected orgs A and B. That marks the panel changed.
     */
    private List getSetList(List docList) throws SQLException {
        Set setList = new HashSet();
        boolean result = false;
        Iterator it = docList.iterator();
        while(it.hasNext()) {
            Doc doc = (Doc)it.next();
            result |= processDestinationList(doc.getDestinations(), setList);
        }
        if (result) {
            setDestinationChanged(result);
        }
        return new ArrayList(setList);
    }

    private boolean processDestinationList(List docDestinationList, Set setList) {
        List orgs = getOrgsFromDest(docDestinationList);
        boolean result = false;
        Iterator it = orgs.iterator();
        while(it.hasNext()) {
            Org org = (Org)it.next();
            // Set.add returns true only for an org not already present, so the flag reports
            // whether anything new was added.
            result |= setList.add(org);
        }
        return result;
    }
    private void initReceipentsList() throws Exception {
      RecipientList recipientList = (RecipientList) rlistChooser.getSelectedItem();
      List recipients = getDocDestinations(LocalOrg.getCurrentOrg(), recipientList);
      chooser.setAvailList(recipients);
    }
    /**
     * Duplicate target orgs collapse through the set, and the returned order is whatever the
     * HashSet iteration gives.
     */
    private List getOrgsFromDest(List destList) {
        Set list = new HashSet();
        Iterator iter = destList.iterator();
        while(iter.hasNext()) {
            DocDestination dest = (DocDestination) iter.next();
            ExternalOrg org = dest.getTargetOrg();
            list.add(org);
        }
        return new ArrayList(list);
    }

  
    public boolean isDestinationChanged() {
        return destinationChanged;
    }
    
    
  public void setDestinationChanged(boolean destinationChanged) {
    this.destinationChanged = destinationChanged;
  }

  /**
   * Each selected element is cast to ExternalOrg and wrapped in a new DocDestination.
   */
  public List getDestinations() {
    List list = new ArrayList();
    Iterator it = chooser.getSelectedElements().iterator();
    while (it.hasNext()) {
      ExternalOrg org = (ExternalOrg) it.next();
      list.add(new DocDestination(org));
    }
    return list;
  }

  /**
   * Fired when the combo selection changes; errors from reloading are shown in a message box
   * instead of propagating out of the event thread.
   */
  public void actionPerformed(ActionEvent e) {
    try {
      initReceipentsList();
    } catch (Exception ex) {
      MsgBox.showErrorMessage(this, "Ошибка", ex);
    }
  }  

    public void selectedChanged(SubVectorPanelChangeEvent ev) {
        setDestinationChanged(true);
    }

    public boolean isFilterAble() {
      return true;
    }

    /**
     * Created once on first request; applyFilter reads this field directly, so it needs this
     * method to have been called first.
     */
    public FilterConditionInputPanel getFilterPanel() {
        if (filterPanel == null) {
            filterPanel =  new FilterConditionInputPanel(new FilterAction(this));
        }
        return filterPanel;
    }

    /**
     * The filter is a case-sensitive substring match on org names, so an empty condition keeps
     * every recipient. Here the selected list's recipients are taken with no org narrowing and no
     * intersection with the user's abonents, unlike initReceipentsList. With no list selected, the
     * available side is left unchanged.
     */
    public void applyFilter() {
        String filterValue = filterPanel.getFilterCondition();
        try {
            RecipientList rlist = (RecipientList)rlistChooser.getSelectedItem();
            if (rlist != null) {
                 List avList = new ArrayList();
                 List recipients = rlist.getRecipients(null);
                 Iterator it = recipients.iterator();
                 while (it.hasNext()) {
                     ExternalOrg org = (ExternalOrg) it.next();
                     if (org.getName().indexOf(filterValue) != -1) {
                         avList.add(org);
                     }
                 }
                 chooser.setAvailList(avList);
            }
        } catch (Exception e) {
            MsgBox.showErrorMessage(this,
                                    "Ошибка при попытке отображения списка: ",
                                    e);
        }
    }

}
