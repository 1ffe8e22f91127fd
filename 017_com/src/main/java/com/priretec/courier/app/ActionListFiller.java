/*
 * Fills the main window's menus and multi-actions with their dynamic entries: report components,
 * folder movements, rule operations, import and export systems, and print form variants. Each
 * method returns quietly when the owning menu or action is null. Errors while reading the lists
 * are shown in a message box instead of propagating, except in reportsSetup, which throws. The
 * only state kept is a RuleDocInvoker, created on first use and reused for later rule setups.
 */
package com.priretec.courier.app;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.handlers.ChooseMoveAction;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.rule.RuleDocInvoker;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.exchange.ExportSystem;
import com.priretec.courier.exchange.ImportSystem;
import com.priretec.courier.proc.report.ReportProcess;
import com.priretec.courier.report.CourierParametersManager;
import com.priretec.courier.view.docview.form.DocPrintForm;
import com.priretec.report.IReportComponent;
import com.priretec.report.ParametersManager;
import com.priretec.report.builder.MainReportsBuilder;
import com.priretec.report.event.ReportEventListener;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.IMainFrameActionAccess;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.xmlmenu.action.HandledMultiAction;
import com.priretec.ui.xmlmenu.main.MenuCreator;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenu;

public class ActionListFiller implements IMainFrameConstants
{
    private RuleDocInvoker invoker;

    public void reportsSetup( IMainFrameActionAccess acc, JMenu reportsMenu )
        throws Exception
    {
        if ( reportsMenu == null )
            return;

        MainReportsBuilder.initReportComponents( acc.getMainConfig() );
        final List reportComponents = MainReportsBuilder.getReportComponents();

        // Components are built from the main configuration first. All of them then share one
        // parameters manager and one report event listener, and each adds its own items to the
        // menu; with no components the menu is disabled.
        if ( reportComponents.size() > 0 )
        {
            final ParametersManager parametersManager = new CourierParametersManager();
            final ReportEventListener reportEventListener = new ReportProcess();
            for ( final Iterator iterator = reportComponents.iterator(); iterator.hasNext() ; )
            {
                final IReportComponent reportComponent = ( IReportComponent ) iterator.next();
                reportComponent.setParametersManager( parametersManager );
                reportComponent.setReportEventListener( reportEventListener );

                reportComponent.addToMenu( reportsMenu, acc );
            }
        }
        else
        {
            reportsMenu.setEnabled( false );
        }
    }

  public void moveActionSetup( IMultiDocActionAccess acc, Folder folder, HandledMultiAction moveAction )
  {
    if ( moveAction == null )
      return;
    // Starts empty, so when the folder is null or its movement list fails to load, only the choose
    // action remains.
    ActionList actList = new ActionList();
    if ( folder != null )
    {
      try
      {
        List mlist = folder.getType().getMovements();
        moveAction.setObjectList( mlist );
        // The list is cloned, so the separator and the choose entry go into a copy rather than
        // into the list the action produced from the movements.
        actList = (ActionList) moveAction.getActionList().clone();
      }
      catch ( Throwable ex )
      {
        MsgBox.showErrorMessage( acc.getParentComponent(), "Ошибка при чтении списка перемещений:", ex );
      }
    }

    // A null entry is a separator and is added only between existing entries and the choose
    // action: three movements give five entries, and none gives just one.
    if ( actList.size() > 0 )
      actList.addAction( null );
    actList.addAction( new ChooseMoveAction( acc, MenuCreator.getInstance().getIconDir(), moveAction ) );
    moveAction.setActionList( actList );
  }

  public void setupRuleActions(IMultiDocActionAccess acc, MultiAction ruleAction)
  {
    if (ruleAction == null)
      return;

    ActionList newList = null;

    // Created on the first call and kept for later calls.
    if ( invoker == null )
        invoker = new RuleDocInvoker();

    try
    {
        newList = invoker.getActionList( acc, acc.getSelectedDocs() );
    }
    catch (Throwable ex)
    {
      MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при чтении списка операций для выделенных документов:", ex);
    }
    // On failure newList stays null, so the action gets no list and is disabled; an empty list
    // disables it too.
    ruleAction.setActionList( newList );
    ruleAction.setEnabled( newList != null && newList.size() != 0 );
  }

  public void setupImportSystems( IMainActionAccess acc, HandledMultiAction importAction )
  {
    if ( importAction != null )
    {
      List systems = ImportSystem.getImportSystems();
      importAction.setObjectList( systems );
      ActionList actList = ( ActionList ) importAction.getActionList().clone();
      // The default import entry goes after a separator only when the import system allows it.
      // Otherwise the action keeps the list built from setObjectList.
      if ( ImportSystem.isIncludeDefault() )
      {

        if (actList.size() > 0)
          actList.addAction(null);
        actList.addAction(new DefaultImportAction(acc, importAction));
        importAction.setActionList(actList);
      }
    }
  }

  public void setupExportSystems( IActionAccess acc, HandledMultiAction exportAction )
  {
    if ( exportAction != null )
    {
      List systems = ExportSystem.getExportSystems();
      exportAction.setObjectList( systems );
      ActionList actList = ( ActionList ) exportAction.getActionList().clone();
      // Same pattern as imports: the default export entry is appended only when enabled.
      if ( ExportSystem.isIncludeDefault() )
      {
        if ( actList.size() > 0 )
          actList.addAction( null );
        actList.addAction( new DefaultExportAction( acc, exportAction ) );
        exportAction.setActionList( actList );
      }
    }
  }

  public void setupPrintActions( IDocActionAccess acc, ActionList actions )
  {
    if ( actions == null || actions.size() == 0 )
      return;
    Doc doc = acc.getCurrentDoc();
    // Every print action gets the variants for the current document's type and does not remember
    // the last chosen variant.
    List vlist = DocPrintForm.getPrintFormVariants( doc.getType() );
    for ( Iterator i = actions.getActions(); i.hasNext(); )
    {
      HandledMultiAction printAction = (HandledMultiAction) i.next();
      printAction.setObjectList( vlist.iterator() );
      printAction.setRememberCurrentAction( false );
    }
  }

  public void setupPrintActions( IMultiDocActionAccess acc, ActionList actions )
  {
    if ( actions == null || actions.size() == 0 )
      return;
    List docs = acc.getSelectedDocs();
    // Keeps the variants common to all selected documents. The first document seeds the set and
    // each further one retains only shared entries, e.g. {X, Y} and {Y, Z} give {Y}. The TreeSet
    // keeps them sorted, so variants must be mutually comparable; with no selected documents the
    // set is empty.
    Set variants = new TreeSet();
    boolean first = true;
    for ( Iterator i = docs.iterator(); i.hasNext(); )
    {
      Doc doc = (Doc) i.next();
      List vlist = DocPrintForm.getPrintFormVariants( doc.getType() );
      if ( first )
      {
        variants.addAll( vlist );
        first = false;
      }
      else
        variants.retainAll( vlist );
    }
    for ( Iterator i = actions.getActions(); i.hasNext(); )
    {
      HandledMultiAction printAction = (HandledMultiAction) i.next();
      printAction.setObjectList( variants.iterator() );
      printAction.setRememberCurrentAction( false );
    }
  }
}
