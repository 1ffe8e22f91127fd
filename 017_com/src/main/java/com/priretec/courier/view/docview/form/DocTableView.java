/*
 * Builds a document table view with a row-action toolbar and Ctrl hot keys, and keeps an editable
 * flag that every per-call enable request is combined with. createViewComponent makes the
 * TableView, preferring a new instance of modelClass as its model. setActions then creates
 * actions, either from class names or as a default add, copy, remove, move-up and move-down set,
 * binds their hot keys and hands the list to the table and toolbar. setDocTable mutes tableChanged
 * while slave data is replaced. The table and the action list save and restore their state, and
 * the restored properties are passed to add, copy and linked actions when they run.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.comp.table.ExTableColumn;
import com.priretec.ui.IStateable;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.ui.action.AbstractTableAction;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.AddRowTableAction;
import com.priretec.ui.action.CopyRowTableAction;
import com.priretec.ui.action.IHotKeyAction;
import com.priretec.ui.action.ITableAction;
import com.priretec.ui.action.MoveDnRowTableAction;
import com.priretec.ui.action.MoveUpRowTableAction;
import com.priretec.ui.action.RemoveRowTableAction;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class DocTableView extends FieldViewTable implements IStateable{
    static String iconDir = "com/priretec/courier/image/"; //$NON-NLS-1$
    /**
     * Constructor signature required of action classes that are not plain ITableAction
     * implementations.
     */
    static Class[] argType = new Class[]{JTable.class};
    // Class of table model
    private Class modelClass;
    /**
     * Created by createViewComponent; stopEdit, setActions and getModel expect it to exist.
     */
    private TableView table;
    // Add action
    private ITableAction addAction = null;
    // Copy action
    private ITableAction copyAction = null;
	private String ToolBarPos = BorderLayout.EAST;
	// Is table editable
	private boolean editable = true;
	// Action list
	private ActionList list = new ActionList();
    // Properties for saving state in dynamic action
	private Properties stateProperties;

	private List linkList = null;
	
	/**
	 * Mark for special gentle change data in slave view
	 * Real data change with notifying others slave views
	 */
	private boolean changeSlaveData = false;
	
	public DocTableView(){
		super();
        modelClass = DocTableModel.class;
	}
	public void setModelClass( Class model){
	    modelClass = model;
	}
	public void stopEdit(){ table.stopEdit(); }
	public List getLinkList(){
		return linkList;
	}

	public void setLinkList( List list){
		this.linkList = list;
	}

	/**
	 * Set position of tool bar
	 * BorderLayout.NORTH, SOUTH, EAST or WEST
	 * @param pos
	 */
	public void setTollBarPosition( String pos){
		ToolBarPos = pos;
	}
	public void enableEdit( boolean b){
		// The per-call request can only narrow the editable flag, so enableEdit(true) on a
		// non-editable view still disables editing.
		b = editable && b;
	    try {
	        // if table isn't created or has another model then exception
	        DocTableModel model = (DocTableModel)getModel();
	        if (model != null)
	            model.setEditable(b);
	    } catch (Exception ex) {
	        // Reached when getModel fails or the model is not a DocTableModel; if a table exists,
	        // editing is switched by enabling the table and its toolbar instead.
	        if (table != null) {
	            table.setEnabled(b);
	            ((ToolbaredPanel) viewComponent).getToolBar().setEnabled(b);
	        }
	    }
	    // выдаем событие выделения, чтобы заблокировать кнопки
		if ( table != null){
	        // An empty selection event makes each action recheck its enabled state against the new
	        // setting.
	        try {
	            ((TableSelectionModel)table.getSelectionModel()).fireSelection();
	        }
	        catch( Exception em){}
		}
	}
	public void setEditable( boolean b){
	    editable = b;
	    enableEdit( editable && b);
	}
	public void setActions( ITableAction add, ITableAction copy, Vector as){
		// Kept for the default add and copy actions, which call them after their own row handling.
		addAction = add;
		copyAction = copy;
	    AbstractTableAction a;
	    try {
	        // Given class names replace the default set entirely; each is built by createAction,
	        // and a name that fails is registered as null.
	        if ( as != null && as.size() > 0){
	    	    Enumeration e = as.elements();
	    	    while(e.hasMoreElements()){
	    	        a = createAction( e.nextElement().toString());
	    	        registerAction(a);
	    	    }
	        }
			else {
			    // create own actions
			    registerAction(new AddRowAction(table));
		        registerAction(new CopyRowAction(table));
			    registerAction(new RemoveRowTableAction(table));
			    registerAction(new MoveUpRowTableAction(table));
			    registerAction(new MoveDnRowTableAction(table));
			}
	        if (viewComponent instanceof ToolbaredPanel)
	            list.addToToolBar( ((ToolbaredPanel) viewComponent).getToolBar());
	        list.addAction( null);
			table.setActions( list);
			// Make action state the same as in editable state
			setEditable( editable);
	    }
	    catch( Exception el){}
	}

	// Creating interface component
	protected JComponent createViewComponent( int size, boolean isFixed){
	    // first try create DocTableModel, if not create TableView
	    try {
	        // modelClass must have a usable no-arg constructor and be a DocTableModel; otherwise a
	        // TableView without that model is built.
	        DocTableModel model = (DocTableModel)modelClass.newInstance();
	        model.setFixed( size, isFixed); // set fixed columns count
	        table = new TableView( model );
	    } catch (Exception ex) {
	        table = new TableView( size, isFixed);
	    }
		// The subclass is installed so that enableEdit can fire an empty selection event through
		// it.
		table.setSelectionModel( new TableSelectionModel());
        // we create columns by our own
		table.setAutoCreateColumnsFromModel( false); 
        table.setStopEditListener(this);
		return table;
	}
	public void setViewSize(Dimension d){
		if (table != null ) table.setViewSize( d);
	}
	public void showToolBar(boolean show){
		if (viewComponent instanceof ToolbaredPanel)
			((ToolbaredPanel) viewComponent).getToolBar().setVisible(show);
	}
	
	public JTable getTable(){ return table; }
	
	/*
	 * Methods of DocTableView 
	 */
	public TableModel getModel(){
	    return getTable().getModel();
	}

	/**
	 * Overriding tableChange event for table data
	 * you can prevent event while changed slave data
	 */
	public void tableChanged(TableModelEvent e) {
	    // While changeSlaveData is true, the event is not passed on to the superclass handling.
	    if ( changeSlaveData == false) super.tableChanged(e);
	}
	
	/*
	 * Methods of IDocTable 
	 */
	public IDocTable getDocTable(){
	    return ((DocTableModel)getModel()).getDocTable();
	}
	public void setDocTable(IDocTable docTable){
	    // The flag is reset in finally, so an exception from the model does not leave table events
	    // muted.
	    changeSlaveData = true;
	    try { 
	        ((DocTableModel)getModel()).setDocTable(docTable);
	    }
	    finally {
	        changeSlaveData = false;
	    }
	}
    /**
	 * @param changeSlaveData The changeSlaveData to set.
	 */
	public void setChangeSlaveData(boolean changeSlaveData) {
		this.changeSlaveData = changeSlaveData;
	}
	public void saveState( Properties prop, String partKey){
	    // Table state goes under partKey plus "." plus the view name, for example "doc" and
	    // "items" give "doc.items"; the action list uses partKey alone.
	    if (table != null) table.saveState(prop, new StringBuffer().append(partKey).append(".").append(getName()).toString());
		list.saveState(prop, partKey);
	}
	public void restoreState( Properties prop, String partKey){
        // Stored so that actions executed later receive the same properties.
        stateProperties = prop;
	    if ( table != null){
            // keep manually set column widths
	        safeColumnSize();
	        table.restoreState(prop, new StringBuffer().append(partKey).append(".").append(getName()).toString());
	    }
		list.restoreState(prop, partKey);
	}
	
	private AbstractTableAction createAction( String className){
        try {
            Class cls = Class.forName( className);
            // if it implements interface ITableAction (and is no table action itself) we create LinkAction
            if (ITableAction.class.isAssignableFrom(cls) && !AbstractTableAction.class.isAssignableFrom(cls)){
                ITableAction ta = (ITableAction)cls.newInstance();
                return new LinkAction( table, ta);
            } else {
                // else it should have constructor (JTable)
                Object[] args = new Object[1];
                args[0] = table;
                Constructor constr = cls.getDeclaredConstructor( argType);
                return (AbstractTableAction)constr.newInstance( args);
            }
        } catch (Exception ex) {
            // Any failure, including an unknown class, is reported and logged, and null goes back
            // to registerAction.
            Msg.message( Msg.ALERT, "Неизвестный линк таблицы: " + className); //$NON-NLS-1$
            Msg.logStackTrace( ex);
            return null;
        }
	}
	
	private void registerAction( AbstractTableAction a){
	    list.addAction(a);
	    // A null action is still added to the list before the method returns.
	    if (a == null) return;
	    int key = a.keyCode();
	    // A key code of 0 means no hot key; otherwise the key is bound with Ctrl and works while
	    // the table or one of its descendants has focus.
	    if (key == 0) return;
		// Initiate hot keys
		InputMap mapInput = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap mapAction = table.getActionMap();
		mapInput.put(KeyStroke.getKeyStroke( a.keyCode(), InputEvent.CTRL_MASK), a.actionName());
		mapAction.put( a.actionName(), a);
	}
	public class AddRowAction extends AddRowTableAction{
		public AddRowAction( JTable table){
			super(table);
		}
		protected void executeAction( ActionEvent ae){
			super.executeAction(ae);
			// Runs after the default row insertion and passes the properties last given to
			// restoreState, which are null before that.
			if ( addAction != null) addAction.actionExecute(ae, super.table, stateProperties);
		}
	}
	public class CopyRowAction extends CopyRowTableAction{
		public CopyRowAction( JTable table){
			super(table);
		}
		protected void executeAction( ActionEvent ae){
			super.executeAction(ae);
			// Same pattern as the add action: the default copy runs first, then the copy action
			// supplied to setActions.
			if (copyAction != null) copyAction.actionExecute(ae, super.table, stateProperties);
		}
	}
	public class LinkAction extends AbstractTableAction{	    
	    ITableAction action;
	    public LinkAction( JTable table, ITableAction a) throws IllegalArgumentException{
	        super( table, a.getLabel(), a.getToolTip(), a.getIconName());
	        action = a;
	    }
	    protected boolean isEnable(ListSelectionEvent evt){
	        // Enablement is delegated to the wrapped action on each selection change.
	        return action.isEnable( evt, super.table);
	    }
	    protected void executeAction(ActionEvent e){
			action.actionExecute( e, super.table, stateProperties);
	    }
        public String actionName(){
            // Wrapped actions that implement IHotKeyAction supply their own name and key; others
            // fall back to the base defaults.
            if (action == null || !(action instanceof IHotKeyAction)) return super.actionName();
            return ((IHotKeyAction)action).actionName();
        }
        public int keyCode(){
            if (action == null || !(action instanceof IHotKeyAction)) return super.keyCode();
            return ((IHotKeyAction)action).keyCode();
        }
	}
	class TableSelectionModel extends DefaultListSelectionModel{
	    public void fireSelection(){
			// The -1 bounds announce a change without a real row range; enableEdit uses this to
			// refresh action states.
			fireValueChanged(-1,-1,false);
	    }
	}
    
    private void safeColumnSize(){
        Enumeration en = table.getColumnModel().getColumns();
        Object o;
        while( en.hasMoreElements()){
            // Only ExTableColumn instances get safeWidth before the restore; other column types
            // are skipped.
            if ( (o = en.nextElement()) instanceof ExTableColumn) ((ExTableColumn)o).safeWidth();
        }
    }
}
