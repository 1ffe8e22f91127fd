/*
 * Hosts three tabs (simple search, advanced search and results) in a frame whose toolbar and
 * document menu are rebuilt from whichever tab becomes current. A search reads its criteria and
 * exact filter from the selected query tab, switches to the results tab and hands both to the
 * results panel. Requests for the current folder, document, selection and actions are routed by
 * the selected tab index, and documents are reported only from the results tab. Packed actions are
 * forwarded to an outer access object while the close action is disabled. State is saved and
 * restored under a caller-given prefix, and the Properties kept by restoreState are where later
 * grouping-menu switches and closeWindow write.
 */
package com.priretec.courier.search;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.event.ComponentCreationRegistration;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.GroupingMenuManager;
import com.priretec.courier.grouping.event.GroupingSetSelectionListener;
import com.priretec.courier.grouping.gatherer.IGatheringAccess;
import com.priretec.courier.search.search.AdvancedSearchPanel;
import com.priretec.courier.search.search.ISearchReactionContent;
import com.priretec.courier.search.search.ResultPanel;
import com.priretec.courier.search.search.SimpleSearchPanel;
import com.priretec.courier.search.tools.ISearchDocFilter;
import com.priretec.courier.view.docview.ditable.IFolderView;
import com.priretec.ui.AdvancedMenu;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.StateableJFrame;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.ui.tab.ReactionTabbedPane;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;

public class SearchFrame  extends StateableJFrame implements IMultiDocActionAccess, IGatheringAccess,
         ISearchActionAccess, IChangeComponent{
   public static String ICON_PATH = "com/priretec/courier/image/searching.gif";
   public static String SEARCH_FRAME_ID = "SearchFrame";
   
   /**
    * Name under which the menu configuration supplies this frame's close action.
    */
   private static String EXIT_ACTION = "ExitAction";
   
   /**
    * Also the prefix of grouping-menu state keys, both per listener class and under the frame's
    * state part.
    */
   private static String GROUPING_MENU = "SearchFrameGroupingMenu";
   private static String DOC_MENU = "SearchFrameDocMenu";
   private static String FRAME_MENU_BAR = "SearchFrameMenuBar";
   
   private ReactionTabbedPane tabPane;
   private SimpleSearchPanel simplePane;
   private AdvancedSearchPanel advancedPane;
   private ResultPanel resultsPane;
   
   /**
    * Tab indices; they must match the order in which createTabbedPane adds the tabs.
    */
   private static final int SIMPLE_PLACE = 0; 
   private static final int ADVANCED_PLACE = 1; 
   private static final int RESULTS_PLACE = 2;


   private Action closeAction;
   
   private IconToolBar toolBar;
   private JMenu docMenu;
   private JMenu groupMenu;
   private GroupingMenuManager groupingMenuManager;
   private GroupingSetSelectionListener groupingSetSelectionListener;

   /**
    * Set only by restoreState and null before it; reused by grouping-menu saves on tab change and
    * by closeWindow.
    */
   private Properties stateProperties;
   private String statePart;
      
   /**
    * Folder view that was active before this window opened, put back on close.
    */
   private IFolderView oldFolderView;
   private MenuComponentsHolder menuComponentsHolder;
   
   /**
    * Outer access object that packed-action begin and end calls are passed on to.
    */
   private IPacketActionAccess acc;
   
   protected EventListenerList listenerList = new EventListenerList();
   /**
    * Created on the first notification that has a listener, then reused for every later one.
    */
   private DocSelectionEvent docEvent;
   
   
   /**
    * Re-evaluates grouping-menu and result-action enablement whenever the selected tab changes.
    */
   class TabChangeListener implements ChangeListener {
      public void stateChanged(ChangeEvent e) {
         checkActions();
      }
   }
   
   /**
    * Turns a selection change in the results list into a doc-selection notification for this
    * frame's listeners.
    */
   class ResultDocSelectionListener implements ListSelectionListener{

      public void valueChanged(ListSelectionEvent e) {
         fireDocSelectionChanged();
      }
   }
   
   
   /**
    * initComponents must run before pack so the menu bar, toolbar and tabs exist when the frame is
    * sized; creation is announced only once the frame is fully built.
    */
   public SearchFrame(IPacketActionAccess acc){
      super("Поиск");
      
      setIconImage(UITools.loadImageIcon(ICON_PATH).getImage());
      this.acc = acc;

      initComponents();
      
      pack();
      
      ComponentCreationRegistration.fireComponentCreated(this);
   }
   
   /**
    * @see com.priretec.ui.tab.IChangeComponent#setCurrentComponent(Component)
    */
   public void setCurrentComponent(Component comp){
      // Grouping menu is re-bound before the toolbar and document menu are rebuilt for the new
      // component.
      processGroupingSetSelection(comp);
      
      // Both are cleared on every switch so actions of the previous tab do not remain; repaint
      // removes the old buttons from the screen.
      toolBar.removeAll();
      toolBar.repaint();
      docMenu.removeAll();
      
      
      // A component that supplies no action lists leaves only the close action in the toolbar and
      // menu.
      if (comp instanceof ISearchReactionContent){
         ActionList toolbarAList =   ((ISearchReactionContent)comp).getToolbarActionList();
         toolbarAList.addToToolBar(toolBar);
         toolBar.addSeparator();
         
         ActionList menuAList =   ((ISearchReactionContent)comp).getActionList();
         menuAList.addToMenu(docMenu);
         docMenu.addSeparator();
      }
      
      // Close action always comes last, after the tab's actions and their separator.
      docMenu.add(closeAction);
      toolBar.add(closeAction);
   }
   
   // Grouping menu state is kept separately for each listener class
   private void processGroupingSetSelection(Component comp){

      // Components that are not grouping listeners keep the current binding. On a switch, the old
      // listener is detached and its menu state saved before the new one's is restored;
      // Class.toString adds "class ", so the key is "SearchFrameGroupingMenu.class " followed by
      // the listener's fully qualified class name.
      if (comp instanceof GroupingSetSelectionListener){
         if (groupingSetSelectionListener != null){
            groupingMenuManager.removeGroupingSetChangeListener(groupingSetSelectionListener);
            groupingMenuManager.saveState(stateProperties,   new StringBuffer(GROUPING_MENU).
                    append(".").append(groupingSetSelectionListener.getClass()).toString());
         }
         groupingSetSelectionListener =    (GroupingSetSelectionListener)comp; 
         groupingMenuManager.addGroupingSetChangeListener(groupingSetSelectionListener);
         // The org name is updated before the new listener's saved menu state is restored.
         groupingMenuManager.setCurrentOrgName();
         groupingMenuManager.restoreState(stateProperties,   new StringBuffer(GROUPING_MENU).
                 append(".").append(groupingSetSelectionListener.getClass()).toString());
         }         
      }
   
   private void checkActions(){
      boolean result;
      // Only the results tab enables result actions, and the grouping menu is enabled exactly when
      // they are not; e.g. index 2 gives result true, so the grouping menu is disabled.
      switch (tabPane.getSelectedIndex()){
         case SIMPLE_PLACE: {
            result = false;
            break;
         }
         case ADVANCED_PLACE: {
            result = false;
            break;
         }
         case RESULTS_PLACE: {
            result = true;
            break;
         }
         default: result = false;
      }
      groupMenu.setEnabled(!result);
      resultsPane.enableActions(result);
   }
   
   private void initComponents(){
      Container cnt = getContentPane();

      // The holder is initialised with this frame as its IActionAccess argument before any action,
      // bar or menu is taken from it.
      menuComponentsHolder = MenuCreator.getInstance().getMenuComponentsHolder();
      menuComponentsHolder.initComponents(new Class[]{IActionAccess.class} , new Object[] {this});

      closeAction = menuComponentsHolder.getAction(this, EXIT_ACTION);

      // The configured bar is built first: building it registers its menus for getMenu below.
      JMenuBar menuBar = menuComponentsHolder.getMenuBar(FRAME_MENU_BAR);

      // Each menu falls back to a locally built AdvancedMenu when the configuration has none.
      docMenu = menuComponentsHolder.getMenu(DOC_MENU);
      if (docMenu == null){
         docMenu = new AdvancedMenu("Документ");
         docMenu.setMnemonic('Д');
         }

      groupMenu = menuComponentsHolder.getMenu(GROUPING_MENU);
      if (groupMenu == null){
         groupMenu = new AdvancedMenu("Группировка в архиве");
         }
      // The cast requires the configured grouping menu to be an AdvancedMenu; any other JMenu type
      // throws ClassCastException here.
      groupingMenuManager = new GroupingMenuManager( (AdvancedMenu   )groupMenu);
            
      // Panels must exist before createTabbedPane adds them and before checkActions calls
      // resultsPane.
      simplePane = new SimpleSearchPanel(this);      
      advancedPane = new AdvancedSearchPanel(this);      
      resultsPane = new ResultPanel(this);
      
      // A bar is built from the two menus only when the configuration supplies none.
      if (menuBar == null){
         menuBar = new JMenuBar();
         menuBar.add(docMenu);
         menuBar.add(groupMenu);
      }
      
      setJMenuBar(menuBar);
      
      
      toolBar = new IconToolBar();
      cnt.add(toolBar, BorderLayout.NORTH);
      
      createTabbedPane();
      cnt.add(tabPane, BorderLayout.CENTER);
      
      // Selection changes in the results list reach DocSelectionListeners through
      // fireDocSelectionChanged.
      resultsPane.addListSelectionListener(new ResultDocSelectionListener());
 
   }
   
   private void createTabbedPane(){
      // Tab order here defines SIMPLE_PLACE, ADVANCED_PLACE and RESULTS_PLACE. checkActions runs
      // once now because the change listener fires only on later tab changes.
      tabPane = new ReactionTabbedPane(this);
      tabPane.addTab("Простой поиск", null, simplePane, "Простой поиск");
      tabPane.addTab("Расширенный поиск", null, advancedPane, "Расширенный поиск");
      tabPane.addTab("Результаты", null, resultsPane, "Результаты поиска");
      tabPane.registerChangeListener();
      tabPane.addChangeListener(new TabChangeListener());
      checkActions();
   }
   
   
   public void reloadCurrentDocList(){
      resultsPane.reloadCurrentDocList();
      }

   /**
    * @see com.priretec.courier.grouping.gatherer.IGatheringAccess#stopCurrentGathering
    */
   public void stopCurrentGathering(){
      resultsPane.stopCurrentGathering();
      }
   
     
   /**
    * Criteria and filter must be read before the tab switch, because getSearchableComponent
    * depends on the selected index. If getDocSelectCriteria throws, the tab is not switched and no
    * search starts.
    */
   public void startNewSearch() throws Exception{
      ISearchAble searchAble = getSearchableComponent();
      DocSelectCriteria criteria = searchAble.getDocSelectCriteria();
      ISearchDocFilter filter = searchAble.getExactFilter();
      
      tabPane.setSelectedIndex(RESULTS_PLACE);
      resultsPane.startNewSearch(criteria, filter);
   }
   
   /**
    * Returns null for the results tab or any other index; only the two query panels are
    * searchable.
    */
   private ISearchAble getSearchableComponent(){
      ISearchAble result = null;
      switch (tabPane.getSelectedIndex()){
         case SIMPLE_PLACE: {
            result = simplePane;
            break;
         }
         case ADVANCED_PLACE: {
            result = advancedPane;
            break;
         }
      }
      return result;
   }
   
   
   /**
    * @see com.priretec.courier.action.multiaction.IPacketActionAccess#beginPackedAction
    */
   public void beginPackedAction(){
      // The outer access begins first and, in endPackedAction, ends last, so its bracket encloses
      // this frame's own disable and enable steps.
      acc.beginPackedAction();
      closeAction.setEnabled(false);
      resultsPane.beginPacketAction();
      }
   
   /**
    * @see com.priretec.courier.action.multiaction.IPacketActionAccess#endPackedAction
    */
   public void endPackedAction(){
      // checkActions sets enablement by the selected tab again rather than re-enabling everything.
      checkActions();
      closeAction.setEnabled(true);
      resultsPane.endPacketAction();
      acc.endPackedAction();
      }
   
   public Properties getStateHolder(){
      return stateProperties;
      }

    /**
     * Null unless the results tab is selected.
     */
    public Doc getCurrentDoc(){
       Doc result = null;
       if (tabPane.getSelectedIndex() == RESULTS_PLACE){
          result =    resultsPane.getCurrentDoc();
          }
       return result;
       }

   public boolean isContentActual(){
      return true;
      }   

   public DocContent getDocContent(){
      Doc doc = getCurrentDoc();
      return (doc == null) ? null : doc.getContent();
      }
   
   /**
    * Query tabs report their own current folder; on the results tab the folder comes from the
    * current doc, or is null without one.
    */
   public Folder getCurrentFolder(){
      Folder result = null;
      switch (tabPane.getSelectedIndex()){
         case SIMPLE_PLACE: {
            result = simplePane.getCurrentFolder();
            break;
         }
         case ADVANCED_PLACE: {
            result = advancedPane.getCurrentFolder();
            break;
         }
         default:  result = (getCurrentDoc() == null) ? null :
            getCurrentDoc().getFolder();
      }
      return result;
      }
      
 
   /**
    * @see com.priretec.courier.action.multiaction.IMultiDocActionAccess#isMultiSelectedDocs
    */
   public boolean isMultiSelectedDocs(){
      // False on the query tabs regardless of the results panel's selection.
      return (tabPane.getSelectedIndex() == RESULTS_PLACE) && 
              resultsPane.isMultiSelectedDocs();
      }   

   /**
    * Null, not an empty list, when a query tab is selected.
    */
   public List getSelectedDocs(){
      List result = null;
      if (tabPane.getSelectedIndex() == RESULTS_PLACE){
         result =    resultsPane.getSelectedDocs();
         }
      return result;
      }   
 
   
   /**
    * Puts back the folder view saved in windowOpened, then saves state under the part given to
    * restoreState before disposing.
    */
   public void closeWindow(){
      DocEditController.setFolderView(oldFolderView);
      saveState(stateProperties, statePart);
      dispose();
      }
   
   /**
    * Remembers the global folder view and replaces it with the results panel's while this window
    * is open.
    */
   public void windowOpened(WindowEvent e) {
      oldFolderView = DocEditController.getFolderView();
      DocEditController.setFolderView(resultsPane.getFolderView());
      }

   /**
    * Keys are the part plus a fixed suffix, e.g. part "SearchFrame" gives
    * "SearchFrame.SimplePane", "SearchFrame.ResultsPane" and
    * "SearchFrame.SearchFrameGroupingMenu"; restoreState must use the same suffixes.
    */
   public void saveState(Properties prop, String part){
      simplePane.saveState(prop, new StringBuffer().append(part).append(".SimplePane").toString());
      advancedPane.saveState(prop, new StringBuffer().append(part).append(".AdvancedPane").toString());
      resultsPane.saveState(prop, new StringBuffer().append(part).append(".ResultsPane").toString());
      groupingMenuManager.saveState(prop, new StringBuffer().append(part).append(".").
              append(GROUPING_MENU).toString());
      super.saveState(prop, part);
      }

   public void restoreState(Properties prop, String part){
      // Properties and part are kept so later grouping switches and closeWindow write back to the
      // same place.
      super.restoreState(prop, part);
      stateProperties = prop;
      statePart = part;
      
      groupingMenuManager.restoreState(stateProperties, new StringBuffer().append(part).append(".").
              append(GROUPING_MENU).toString());
      simplePane.restoreState(stateProperties, new StringBuffer().append(part).append(".SimplePane").toString());
      advancedPane.restoreState(stateProperties, new StringBuffer().append(part).append(".AdvancedPane").toString());
      resultsPane.restoreState(stateProperties, new StringBuffer().append(part).append(".ResultsPane").toString());
      // Ends with the simple tab's actions in the toolbar and menu, and binds its grouping state
      // if that panel is a grouping listener.
      setCurrentComponent(simplePane); 
      }   
   
   public void addDocSelectionListener(DocSelectionListener listener){
      listenerList.add(DocSelectionListener.class, listener);
      }
   
   public void removeDocSelectionListener(DocSelectionListener listener){
      listenerList.remove(DocSelectionListener.class, listener);
      }
   
   public void fireDocSelectionChanged(){
      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListeners(DocSelectionListener.class);
      // The event is built only when at least one listener exists and is shared by every listener.
      for (int i = 0; i < listeners.length; i++) {
         if (docEvent == null) docEvent = new DocSelectionEvent(this);
         ( (DocSelectionListener) listeners[i]).docSelectionChanged(docEvent);
         }
      }

   public Action getAction(String aName){
      Action result;
      // Each known tab answers from its own panel; only an unknown index falls back to the menu
      // holder's actions.
      switch (tabPane.getSelectedIndex()){
         case SIMPLE_PLACE: {
            result =  simplePane.getAction(aName);
            break;
         }
         case ADVANCED_PLACE: {
            result =  advancedPane.getAction(aName);
            break;
         }
         case RESULTS_PLACE: {
            result =  resultsPane.getAction(aName);
            break;
         }
         default: result = menuComponentsHolder.getAction(this, aName);
      }
      return result;
      }
   
   
   /**
    * alName is not used; the selected tab's whole action list is returned, or a new empty list for
    * an unknown index.
    */
   public ActionList getActionList(String alName){
      switch (tabPane.getSelectedIndex()){
         case SIMPLE_PLACE: {
            return simplePane.getActionList();
         }
         case ADVANCED_PLACE: {
            return advancedPane.getActionList();
         }
         case RESULTS_PLACE: {
            return resultsPane.getActionList();
         }
         default: return new ActionList();
      }
   }
   
   
   /**
    * Null for an unknown index.
    */
   public Action getPrintAction(){
      switch (tabPane.getSelectedIndex()){
         case SIMPLE_PLACE: {
            return simplePane.getPrintAction();
         }
         case ADVANCED_PLACE: {
            return advancedPane.getPrintAction();
         }
         case RESULTS_PLACE: {
            return resultsPane.getPrintAction();
         }
         default: return null;
      }
   }

   
     /**
      * @see javax.swing.event.TreeSelectionListener#valueChanged
      */
     public void valueChanged(TreeSelectionEvent evt) {
        // A null folder is ignored. The global current org changes only when the folder's owning
        // org differs, and the grouping menu's org name is then updated. Any error is logged and
        // shown as an alert instead of leaving the listener.
        try{
           Folder folder = getCurrentFolder();
           if (folder == null) return;
           LocalOrg org = folder.getOrgOwned();
           if (!org.equals(LocalOrg.getCurrentOrg())){
              LocalOrg.setCurrentOrg(org);
              groupingMenuManager.setCurrentOrgName();
              }
        }catch(Throwable ex){
          Msg.logStackTrace(ex);
          Msg.message(Msg.ALERT, ex.toString());
          }
      }

   
   /**
    * @see com.priretec.ui.StateableJFrame#windowClosed(WindowEvent)
    */
   public void windowClosed(WindowEvent evt){
      // Panels are disposed before the superclass handles the close.
      simplePane.dispose();
      advancedPane.dispose();
      resultsPane.dispose();
      super.windowClosed(evt);
      }
   }
