/*
 * An OK/Cancel dialog in which the user builds a list of certificates drawn from a given pool. The
 * pool is shown through a CertificateFilter built from the notAfter date. The list view supplies
 * the toolbar actions and a count panel. Its add action opens a second filtered dialog that offers
 * only the pool entries not yet chosen. After the dialog closes, getCertificates returns the
 * chosen list, and the view's layout state is saved and restored under its own key suffix.
 */
package ru.priretec.gz.tools.updates.certificates;

import com.priretec.ui.IconToolBar;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;

import ru.priretec.gz.tools.beans.FilteredBeanListEditView;
import ru.priretec.gz.tools.beans.FilteredSelectiveAddBeansDialog;
import ru.priretec.gz.tools.beans.FilteredSelectiveBeanListEditView;
import ru.priretec.gz.tools.beans.SelectiveAddBeansDialog;
import ru.priretec.gz.tools.beans.filter.Filter;
import ru.priretec.gz.tools.updates.beans.Certificate;
import ru.priretec.gz.tools.util.Messages;

@SuppressWarnings("serial")
public class CertificateChooserDialog extends OKCancelDlg {

   /**
    * Assigned in initialize. The null checks in restoreState and saveState cover any call made
    * before that assignment.
    */
   private CertificateListEditView certificatesView;

   public CertificateChooserDialog(Dialog parent, List<Certificate> availableCertificates, Date notAfter) throws Exception {
      super(parent, Messages
            .getMessage("ru.priretec.gz.tools.updates.certificates.CertificateChooserDialog.title"));
      initialize(availableCertificates, notAfter);
   }

   public CertificateChooserDialog(Frame parent, List<Certificate> availableCertificates, Date notAfter) throws Exception {
      super(parent, Messages
            .getMessage("ru.priretec.gz.tools.updates.certificates.CertificateChooserDialog.title"));
      initialize(availableCertificates, notAfter);
   }

   /**
    * The dialog's own state is restored first, then the view's state under part +
    * ".certificatesView". This key must stay identical to the one saveState writes.
    */
   public void restoreState(Properties prop, String part) {
      super.restoreState(prop, part);
      if (certificatesView != null) {
         certificatesView.restoreState(prop, part + ".certificatesView");
      }
   }

   public void saveState(Properties prop, String part) {
      super.saveState(prop, part);
      if (certificatesView != null) {
         certificatesView.saveState(prop, part + ".certificatesView");
      }
   }

   /**
    * Returns the view's current beans, which are the certificates the user has chosen.
    */
   public List<Certificate> getCertificates() {
      return certificatesView.getBeans();
   }

   private void initialize(List<Certificate> availableCertificates, Date notAfter) throws Exception {
      this.certificatesView = new CertificateListEditView(availableCertificates, notAfter);
      // The list panel fills the center, and the OK/Cancel buttons from createButtonPanel sit
      // below it.
      getContentPane().add(createCertificatesViewPanel(), BorderLayout.CENTER);
      getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
   }

   /**
    * Three grid rows: the toolbar at row 0, aligned left; the list at row 1, which takes all spare
    * space through its weights of 1.0; and the count panel at row 2.
    */
   private JPanel createCertificatesViewPanel() {
      IconToolBar bar = createToolBar();
      ActionList actions = certificatesView.getActionList();
      actions.addToToolBar(bar);
      JPanel listViewPanel = new JPanel(new GridBagLayout());
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.WEST;
      constraints.gridx = 0;
      constraints.gridy = 0;
      listViewPanel.add(bar, constraints);
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.gridy = 1;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      listViewPanel.add(certificatesView, constraints);
      // Fill and weights are reset here so the count panel keeps its natural size instead of
      // inheriting the list's stretching.
      constraints.anchor = GridBagConstraints.WEST;
      constraints.gridx = 0;
      constraints.gridy = 2;
      constraints.fill = GridBagConstraints.NONE;
      constraints.weightx = 0.0;
      constraints.weighty = 0.0;
      listViewPanel.add(certificatesView.getCountPanel(), constraints);
      return listViewPanel;
   }

   /**
    * Protected so a subclass can supply a different bar. This one is fixed in place and uses small
    * icons.
    */
   protected IconToolBar createToolBar() {
      IconToolBar bar = new IconToolBar();
      bar.setFloatable(false);
      bar.setLargeIcons(false);
      return bar;
   }

   /**
    * List view over the available certificates, filtered by expiry date and organization through
    * CertificateFilter.
    */
   private class CertificateListEditView extends FilteredSelectiveBeanListEditView<Certificate> {

      public CertificateListEditView(List<Certificate> availableCertificates, Date notAfter) throws Exception {
         super(Certificate.class, availableCertificates, new CertificateFilter(notAfter));
      }

      @SuppressWarnings("unused")
      @Override
      protected void initActions(boolean hasEditAction, boolean hasAddAction, boolean hasDeleteAction) {
         // The edit flag is forced to false, so no edit action is created whatever the caller
         // asks. Add and delete pass through unchanged.
         super.initActions(false, hasAddAction, hasDeleteAction);
      }

      /**
       * Offers the pool minus the certificates already chosen. For example, with 5 available and 2
       * already in the list, 3 are offered, matched through Certificate.equals. Working on a copy
       * leaves availableBeans intact for later calls.
       */
      @Override
      protected SelectiveAddBeansDialog<Certificate> createSelectiveAddDialog() throws Exception {
         List<Certificate> existenceData = getBeans();
         List<Certificate> copyAvailableData = new ArrayList<Certificate>(availableBeans);
         if (existenceData != null) {
            copyAvailableData.removeAll(existenceData);
         }
         Window parent = UITools.getComponentOwner(this);
         // The owner window decides which constructor is used: a Frame owner gets the Frame
         // variant, and any other owner is cast to Dialog.
         return parent instanceof Frame ? new FilteredSelectiveAddCertificateDialog((Frame) parent, filter,
               copyAvailableData) : new FilteredSelectiveAddCertificateDialog((Dialog) parent, filter,
               copyAvailableData);
      }

   }

   /**
    * Add dialog that reuses the list view's filter, so the offered certificates obey the same date
    * and organization rule.
    */
   private class FilteredSelectiveAddCertificateDialog extends FilteredSelectiveAddBeansDialog<Certificate> {

      public FilteredSelectiveAddCertificateDialog(Dialog parent, Filter<Certificate> filter, List<Certificate> availableCertificates)
            throws Exception {
         super(Certificate.class, parent, filter, availableCertificates);
      }

      public FilteredSelectiveAddCertificateDialog(Frame parent, Filter<Certificate> filter, List<Certificate> availableCertificates)
            throws Exception {
         super(Certificate.class, parent, filter, availableCertificates);
      }

      /**
       * Replaces the default list view with a filtered view over availableData, built with all
       * three boolean options set to false.
       */
      protected void initListView() throws Exception {
         listView = new FilteredBeanListEditView<Certificate>(Certificate.class, filter, availableData,
               false, false, false);
      }

   }

}
