/*
 * Holds nested panes, fields, tables and buttons inside one Swing component, and passes most
 * operations on to them: first to each nested pane, which recurses, and then to its own children.
 * Form templates are read from files in the document type's descriptor directory, parsed into
 * FormViewTemplate objects, and kept in a static cache keyed by file when the template asks for
 * it. The add methods record each child in its typed list and in allViews, give it the container's
 * style and default border if it has none, and place its component. Style and border are copied
 * only when a child is added, so set them before adding children.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.Messages;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.model.DescriptorReader;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.event.FieldViewListener;
import com.priretec.courier.view.docview.form.template.FormViewTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.Parser;
import com.priretec.ui.IStateable;
import com.priretec.util.SoftHashtable;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.UndoableEditListener;

public class DocContentView implements IDocContentView, IStateable
{
    /**
     * Static, so it is shared by every view; maps a template File to its parsed template.
     */
    private static Hashtable cache = new SoftHashtable();
    private String part;


    /**
     * Resolves the type's directory for dir and names the file from the type ID plus ext; for
     * example, ID "Invoice" with ".edit" gives Invoice.edit in that directory. It then goes
     * through the cached lookup.
     */
    protected static FormViewTemplate getTemplate(
                            DocType type, String dir, String ext) throws Exception
    {
        File $path = DescriptorReader.getInstance(type).getTypeDir( type.getID(), dir );

        return getTemplate( new File( $path, type.getID() + ext ) );
    }

    protected static FormViewTemplate getTemplate(File file) throws Exception
    {
        FormViewTemplate t =
            (FormViewTemplate)cache.get( file );

        // On a miss the file is parsed, but it is stored only if the template reports isCached, so
        // other templates are parsed again on every call.
        if( t == null )
        {
            t = loadTemplate( file );

            if( t.isCached() )
                cache.put( file, t );
        }

        return t;
    }

    /**
     * Parse errors and I/O errors reach the caller, and the finally block closes the reader on
     * both success and failure.
     */
    private static FormViewTemplate loadTemplate(File f) throws IOException, EParseError
    {
        Reader reader = new BufferedReader(new FileReader( f ));
        try
        {
            FormViewTemplate t = new FormViewTemplate();
            t.parse( t, new Parser( reader, f.getPath() ) );
            return t;
        }
        finally
        {
            reader.close();
        }
    }

    /**
     * Each list keeps views in the order they were added, and every traversal uses that order.
     * Loops cast pane entries to DocContentView and table entries to DocTableView, FieldViewTable
     * or ITableView, so added children must be of those classes.
     */
    private List panes = new ArrayList();
    private List fields = new ArrayList();
    private List tables = new ArrayList();
    private List buttons = new ArrayList();
    /**
     * Holds every added child of any kind; only setLayoutGraphics walks it, and it reaches nested
     * content through the panes stored here.
     */
    private List allViews = new ArrayList();

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private String locale = null;

    private ViewStyle style;
    private Border defBorder;
    private JComponent component;

    public DocContentView()
    {
        // Uses a BorderLayout panel, so the pos arguments given to the add methods act as
        // BorderLayout constraints for views built this way.
        this(new JPanel(new BorderLayout()));
    }

    public void setInputLocale(String name) {
        this.locale = name;
    }

    public String getInputLocale() {
        return this.locale;
    }

    /**
     * Appends to the caller's list, or to a new one when null is given, and returns that same
     * list. Nested panes add their links first, then this view's tables; a table with no link list
     * adds nothing.
     */
    public List getTableLinkList(List linkList)
    {
        if( linkList == null )
        {
            linkList = new ArrayList();
        }

        Iterator i = panes.iterator();

        while( i.hasNext() )
        {
            ((DocContentView)i.next()).getTableLinkList( linkList );
        }

        Iterator it = tables.iterator();

        while( it.hasNext() )
        {
            DocTableView tv = (DocTableView)it.next();

            List l = tv.getLinkList();
            if( l != null )
            {
                Iterator li = l.iterator();

                while( li.hasNext() )
                    linkList.add(li.next());
            }
        }

        return linkList;
    }


    /**
     * Lets subclasses supply their own component; name, border and child placement all go through
     * it.
     */
    protected DocContentView( JComponent _component )
    {
        component = _component;
    }


    /**
     * Puts an EditDocField wrapper for each field view into dfc under the field's name, starting
     * with nested panes.
     */
    protected void addToDocFieldContent( DocFieldContent dfc )
    {
        Iterator it = panes.iterator();

        while(it.hasNext())
            ((DocContentView)it.next()).addToDocFieldContent( dfc );

        it = fields.iterator();

        while( it.hasNext() )
        {
            IDocFieldView fview = (IDocFieldView)it.next();
            dfc.put( fview.getName(), new EditDocField( fview ) );
        }
    }

    /**
     * Binds each table view's model to the document table that has the same name. A missing table
     * raises NullPointerException with a localized message instead of leaving the model unbound.
     */
    protected void addToDocTableContent( DocContent dtc )
    {
        Iterator it = panes.iterator();

        while(it.hasNext())
            ((DocContentView)it.next()).addToDocTableContent( dtc );

        it = tables.iterator();

        while( it.hasNext() )
        {
            ITableView table = (ITableView)it.next();
            DocTableModel tableModel = (DocTableModel)table.getModel();
            IDocTable t = dtc.getTable( table.getName() );

            if( t == null )
                throw new NullPointerException(Messages.getString("DocContentView.TableNotFound", new Object[]{ table.getName() })); //$NON-NLS-1$
            tableModel.setDocTable( t );
        }
    }

    public void stopEdit()
    {
        Iterator i = panes.iterator();

        while( i.hasNext() )
            ((DocContentView)i.next()).stopEdit();

        i = tables.iterator();

        while( i.hasNext() )
        {
            // The try also covers the cast, so a failure on one table does not stop the remaining
            // tables from finishing their edits.
            try
            {
                DocTableView tview = (DocTableView)i.next();
                tview.stopEdit();
            }
            catch(Exception ignore){}
        }
    }

    /**
     * Every field view's name is expected to be present in dfc, because the returned field is used
     * without a null check.
     */
    public void fillFields( DocFieldContent dfc )
    {
        Iterator it = panes.iterator();

        while(it.hasNext())
            ((DocContentView)it.next()).fillFields( dfc );

        it = fields.iterator();

        while(it.hasNext())
        {
            IDocFieldView fview = (IDocFieldView)it.next();
            DocField df = dfc.getField( fview.getName() );
            fview.setContent( df.getValue() );
        }
    }

    /**
     * Unlike addToDocTableContent, a table missing from dtc is passed to the view as returned
     * rather than raising an error here.
     */
    public void fillTables( DocContent dtc )
    {
        Iterator it = panes.iterator();

        while(it.hasNext())
            ((DocContentView)it.next()).fillTables( dtc );

        it = tables.iterator();

        while(it.hasNext())
        {
            IDocTableView tview = (IDocTableView)it.next();
            String name = tview.getName();
            IDocTable dt = dtc.getTable( name );
            tview.setTableContent( dt );
        }
    }


    public void setHotKey(char c) {
    }

    public void setLayoutGraphics(Graphics g) {
        Iterator i = allViews.iterator();

        while(i.hasNext())
            ((IComponentView)i.next()).setLayoutGraphics(g);
    }


    public void setEditingEnabled(boolean b) {
        Iterator i = panes.iterator();

        while(i.hasNext())
            ((DocContentView)i.next()).setEditingEnabled(b);

        i = fields.iterator();

        while(i.hasNext())
            ((IDocFieldView)i.next()).setEditingEnabled(b);

        i = tables.iterator();

        while(i.hasNext())
            ((FieldViewTable)i.next()).setEditingEnabled(b);

        i = buttons.iterator();

        while(i.hasNext())
            ((DocButtonView)i.next()).setEditingEnabled(b);
    }

    /**
     * Depth first, with nested panes searched before this view's own fields, so a nested field
     * hides a direct field of the same name. Returns null when nothing matches.
     */
    public IDocFieldView getFieldView(String name) {
        IDocFieldView fieldView = null;
        Iterator i = panes.iterator();

        while(i.hasNext()) {
            fieldView = ((DocContentView)i.next()).getFieldView(name);
            if(fieldView != null) return fieldView;
        }

        i = fields.iterator();

        while(i.hasNext()) {
            fieldView = (IDocFieldView)i.next();
            if(fieldView.getName().equals(name))
                return fieldView;
        }
        return null;
    }

    public IDocTableView getTableView(String name) {
        IDocTableView tableView = null;
        Iterator i = panes.iterator();

        while(i.hasNext()) {
            tableView = ((DocContentView)i.next()).getTableView(name);
            if(tableView != null) return tableView;
        }

        i = tables.iterator();

        while(i.hasNext()) {
            tableView = (IDocTableView)i.next();
            if(tableView.getName().equals(name))
                return tableView;
        }
        return null;
    }

    public DocButtonView getButtonView(String name) {
        DocButtonView buttonView = null;
        Iterator i = panes.iterator();

        while(i.hasNext()) {
            buttonView = ((DocContentView)i.next()).getButtonView(name);
            if(buttonView != null) return buttonView;
        }

        i = buttons.iterator();

        while(i.hasNext()) {
            buttonView = (DocButtonView)i.next();
            if(buttonView.getName().equals(name))
                return buttonView;
        }
        return null;
    }

    /**
     * Matches direct panes by component name before descending into each one, so a pane wins over
     * its own descendants, and earlier panes are searched completely before later ones. A null
     * name returns null at once.
     */
    public IDocContentView getContentView(String name) {
        if (name == null) return null;
        DocContentView contentView = null;
        Iterator i = panes.iterator();

        while(i.hasNext()) {
            contentView = (DocContentView)i.next();
            if (name.equals(contentView.getName())) return contentView;
            try {
                contentView = (DocContentView)contentView.getContentView(name);
            } catch (Exception ex) {}
            if(contentView != null) return contentView;
        }
        return null;
    }

    /**
     * Reaches fields and tables but not buttons; removeFieldViewListener mirrors this.
     */
    public void addFieldViewListener(FieldViewListener l) {
        Iterator i = panes.iterator();

        while(i.hasNext())
            ((DocContentView)i.next()).addFieldViewListener(l);

        i = fields.iterator();

        while( i.hasNext() )
            ((IDocFieldView)i.next()).addFieldViewListener(l);

        i = tables.iterator();

        while(i.hasNext())
            ((FieldViewTable)i.next()).addFieldViewListener(l);
    }

    public void removeFieldViewListener(FieldViewListener l) {
        Iterator i = panes.iterator();

        while(i.hasNext())
            ((DocContentView)i.next()).removeFieldViewListener(l);

        i = fields.iterator();

        while( i.hasNext() )
            ((IDocFieldView)i.next()).removeFieldViewListener(l);

        i = tables.iterator();

        while(i.hasNext())
            ((FieldViewTable)i.next()).removeFieldViewListener(l);
    }

    /**
     * Only field views receive undoable edit listeners; tables and buttons are skipped.
     */
    public void addUndoableEditListener(UndoableEditListener l) {
        Iterator i = panes.iterator();

        while(i.hasNext())
            ((DocContentView)i.next()).addUndoableEditListener(l);

        i = fields.iterator();

        while( i.hasNext() )
            ((IDocFieldView)i.next()).addUndoableEditListener(l);
    }

    public void removeUndoableEditListener(UndoableEditListener l) {
        Iterator i = panes.iterator();

        while(i.hasNext())
            ((DocContentView)i.next()).removeUndoableEditListener(l);

        i = fields.iterator();

        while( i.hasNext() )
            ((IDocFieldView)i.next()).removeUndoableEditListener(l);
    }


    public Border getDefaultBorder() {
        return this.defBorder;
    }

    /**
     * Read only when a child is added, so changing it later does not affect children already
     * present.
     */
    public void setDefaultBorder(Border b) {
        this.defBorder = b;
    }

    /**
     * Only fields that implement IGroupableView are passed to the loader, together with their
     * group name; nested panes are handled first.
     */
    public void fillButtonGroups(ButtonGroupLoader loader) {
        Iterator i = panes.iterator();

        while(i.hasNext())
            ((DocContentView)i.next()).fillButtonGroups(loader);

        i = fields.iterator();
        String groupName = null;

        Object v;
        while(i.hasNext())
            if((v = i.next()) instanceof IGroupableView) {
                groupName = ((IGroupableView)v).getGroupName();
                loader.addView((IDocFieldView)v, groupName);
            }
    }

    public void setLinkAction(Action action) {
        Iterator i = panes.iterator();

        while(i.hasNext())
            ((DocContentView)i.next()).setLinkAction(action);

        i = fields.iterator();

        while( i.hasNext() )
            ((IDocFieldView)i.next()).setLinkAction(action);

        i = buttons.iterator();

        while( i.hasNext() )
            ((DocButtonView)i.next()).setLinkAction(action);

        i = tables.iterator();

        while(i.hasNext())
            ((FieldViewTable)i.next()).setLinkAction(action);
    }


    public JComponent getComponent()
    {
        return component;
    }

    /**
     * The name lives on the Swing component, and getContentView matches against it.
     */
    public String getName()
    {
        return getComponent().getName();
    }

    public void setName(String s)
    {
        getComponent().setName(s);
    }

    public Border getBorder()
    {
        return getComponent().getBorder();
    }

    public void setBorder(Border border)
    {
        getComponent().setBorder(border);
    }

    public ViewStyle getStyle()
    {
        return style;
    }

    public void setStyle(ViewStyle s)
    {
        style = s;

        // Applied to this component at once; existing children keep their styles, and only
        // children added later inherit it.
        if( s != null )
            s.applyStyle(getComponent());
    }

    public void addContentView(IDocContentView pane, Object pos)
    {
        panes.add(pane);
        addStyledView(pane, pos);
    }

    public void addFieldView(IDocFieldView field, Object pos)
    {
        fields.add(field);
        addStyledView(field, pos);
    }

    public void addTableView(IDocTableView table, Object pos)
    {
        tables.add(table);
        addStyledView(table, pos);
    }

    public void addButtonView(IDocButtonView button, Object pos)
    {
        buttons.add(button);
        addStyledView(button, pos);
    }

    public void addStyledView(IStyledView view, Object pos)
    {
        // Only fills in a missing style, so a child's own style takes precedence over the
        // container's.
        if(view.getStyle() == null)
            view.setStyle(style);
        addComponentView(view, pos);
    }

    public void addComponentView(IComponentView view, Object pos) {
        if(view.getBorder() == null)
            view.setBorder(defBorder);
        allViews.add(view);
        // pos is passed to Swing as the layout constraint of this container's component.
        getComponent().add( view.getComponent(), pos );
    }

    /**
     * All children receive the same part string; only children that implement IStateable take
     * part, in the order panes, fields, tables, buttons.
     */
    public void saveState( Properties prop, String part )
    {
        saveState( panes, prop, part );
        saveState( fields, prop, part );
        saveState( tables, prop, part );
        saveState( buttons, prop, part );
    }

    public void restoreState( Properties prop, String part )
    {
        // Remembered as the part that was last restored.
        this.part = part;
        restoreState( panes, prop, this.part );
        restoreState( fields, prop, this.part );
        restoreState( tables, prop, this.part );
        restoreState( buttons, prop, this.part );
    }

    private void saveState( List list, Properties prop, String part )
    {
        Iterator i = list.iterator();

        while( i.hasNext() )
        {
            Object o = i.next();

            if( o instanceof IStateable )
                ((IStateable)o).saveState( prop, part );
        }
    }

    private void restoreState( List list, Properties prop, String part )
    {
        Iterator i = list.iterator();

        while( i.hasNext() )
        {
            Object o = i.next();

            if( o instanceof IStateable )
                ((IStateable)o).restoreState( prop, part );
        }
    }

    /**
     * Each getter returns the internal list itself, so changes to it alter later traversals but
     * not the Swing component.
     */
    public List getPanes() {
        return panes;
    }

    public List getFields() {
        return fields;
    }

    public List getTables() {
        return tables;
    }

    public List getButtons() {
        return buttons;
    }
}
