/*
 * Lets the user pick the class a ClassMaker should build by typing a fully qualified name into an
 * editable combo box, which also lists a fixed set of common types. Each edit of the text runs
 * update(). update() loads the name to decide whether it is valid, turns the text red when it is
 * not, and tells ActionAccess listeners so the OK action can follow. It also rebuilds a popup
 * helper that lists packages and classes under the typed prefix. init copies the bean's current
 * class name into the field, and applyChanges loads the typed name and stores the class in the
 * bean.
 */
package com.priretec.beans.maker;

import com.priretec.beans.IBeanCustomizer;
import com.priretec.ui.ActionAccess;
import com.priretec.ui.ActionAccessEvent;
import com.priretec.ui.ActionAccessListener;
import com.priretec.ui.UITools;
import com.priretec.ui.helper.Helper;
import com.priretec.ui.helper.HelperEvent;
import com.priretec.ui.helper.HelperListener;
import com.priretec.util.ClassExplorer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Пользовательский интерфейс настройки {@link ClassMaker}: ввод имени класса.
 */
public class ClassMakerCustomizer implements IBeanCustomizer, ActionAccess {
    // текущий компонент представления.
    protected JPanel rootPanel = new JPanel( new BorderLayout() );
    /**
     * The combo box owns the text field, the validity flag and the helper popup; everything the
     * customizer reports comes from it.
     */
    protected ClassChoozer view = new ClassChoozer();
    /**
     * Listeners told by fireActionAccessChange whether OK is currently allowed.
     */
    protected List<ActionAccessListener> actionAccessListeners = new ArrayList<ActionAccessListener>(1);
    // типы элементов списка-помощника
    protected static final int CLASS = 1;
    /**
     * Ids carried by InnerShell; with CLASS they tag helper entries so HelperRenderer can pick the
     * package or class icon.
     */
    protected static final int PACKAGE = 2;

    {
        // Instance initializer: the combo box fills the whole panel.
        rootPanel.add( view, BorderLayout.CENTER );
    }

    /**
     * Принимает изменения для установки их в примере.
     */
    public void applyChanges( Object bean) throws Exception {
        // If Class.forName rejects the name with an exception, core stays null, and that null is
        // still passed to setCore.
        Class core = null;
        try {
            core = Class.forName( view.getClassName() );
        } catch ( Exception ex ) {
        }
        ((ClassMaker) bean).setCore( core );
    }

    /**
     * Отменяет изменения для установки их в примере.
     */
    public void rollbackChanges( Object bean) throws Exception {
        // с этим компонентом делать нечего
    }

    /**
     * Получает представление интерфейса.
     */
    public Component getComponent() {
        return rootPanel;
    }

    /**
     * Возвращает заголовок настройщика.
     */
    public String getTitle() {
        // Title, given as a Unicode escape literal, used by setBorderTitle for the panel border.
        return "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u043a\u043b\u0430\u0441\u0441\u0430";
    }

    /**
     * Используется для инициализации данных.
     */
    public void init(Object bean, BeanDescriptor beanDesc, PropertyDescriptor[] propertyDesc, boolean _creationTime) throws Exception {
        Class core = ((ClassMaker) bean).getCore();
        // Setting the text fires the document listener, so the name is validated and the helper
        // refreshed at once; a null class gives an empty field.
        view.setClassName( ( core != null ) ? core.getName() : "" );
    }

    /**
     * Устанавливает заголовок для окружающей рамки.
     */
    public void setBorderTitle() {
        rootPanel.setBorder( new TitledBorder( getTitle() ) );
    }

    // внутренние методы реализации диалога
    public boolean actionAccess( int actionId) {
        // Only the OK action depends on the name being valid; any other action id is allowed.
        return ( actionId == ActionAccess.OK )
        ? view.isValidClassName()
        : true;
    }

    /**
     * Добавляет прослушиватель к списку прослушивателей.
     */
    public void addActionAccessListener( ActionAccessListener listener) {
        actionAccessListeners.add( listener );
    }

    /**
     * Удаляет прослушиватель из списка прослушивателей.
     */
    public void removeActionAccessListener( ActionAccessListener listener) {
        actionAccessListeners.remove( listener );
    }

    /**
     * Вызывается для оповещения о том, что некоторые свойства в компоненте изменяются.
     */
    public void fireActionAccessChange() {
        if ( actionAccessListeners == null ) return;
        for ( int i = 0; i < actionAccessListeners.size(); i++ ) {
            // Each listener receives its own event carrying the current result of
            // actionAccess(OK).
            actionAccessListeners.get( i ).stateChanged(
                new ActionAccessEvent( this, ActionAccess.OK, actionAccess( ActionAccess.OK ) )
            );
        }
    }

    /**
     * Внутренний класс комбобокса.
     */
    class ClassChoozer  extends JComboBox {
		private static final long serialVersionUID = 6613720758350453657L;
		/**
		 * The combo's fixed model of common types and its renderer; textField is set in the
		 * constructor and helper on the first update.
		 */
		ClassChoozerModel      model    = new ClassChoozerModel();
        ClassChoozerRenderer   renderer = new ClassChoozerRenderer();
        JTextField             textField;
        Helper                 helper;

        // основной интерфейс
        public ClassChoozer() {
            // Field initializers, including valid, list and previous declared further down, run
            // before this body, so update() can already rely on them.
            setModel( model );
            setRenderer( renderer );
            // Editable so a class name can be typed as well as picked from the fixed list.
            setEditable( true );
            setMaximumRowCount( 5 );
            // The editor's component is cast to JTextField; its document drives all validation.
            textField = ((JTextField)getEditor().getEditorComponent());
            // Pressing Enter moves focus on to the next component.
            textField.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent evt) {
                    transferFocus();
                }
            });
            // Insertions, removals and attribute changes all go to update(), which ignores repeats
            // of the same text.
            textField.getDocument().addDocumentListener( new DocumentListener() {
                public void changedUpdate( DocumentEvent e ) {
                    update();
                }

                public void insertUpdate( DocumentEvent e ) {
                    changedUpdate( e );
                }

                public void removeUpdate( DocumentEvent e ) {
                    changedUpdate( e );
                }
            });
            textField.setText("");
        }

        public String getClassName()
        {
            // An empty name is reported while the text field is not yet set.
            return ( textField != null ) ? textField.getText() : "";
        }

        public void setClassName( String text)
        {
            if ( textField != null ) {
                textField.setText( text );
            }
        }

        /**
         * Starts true; setValidClassName only acts on a change, so the first invalid name turns
         * the text red and notifies listeners.
         */
        boolean valid = true;
        protected boolean isValidClassName() {
            return valid;
        }

        public void setValidClassName( boolean flag)
        {
            // Only a real change recolours the text and fires listeners, so typing several invalid
            // characters in a row raises one event.
            if ( valid != flag )
            {
                valid = flag;
                textField.setForeground( ( valid ) ? Color.black : Color.red );
                fireActionAccessChange();
            }
        }

        // Helper
        protected void createHelper()
        {
            // Created once, on the first update, and then reused; it is bound to the text field
            // and shows the shared list model.
            if ( helper == null )
            {
                helper = new Helper( textField );
                helper.setModel( list );
                // Fills the list with entries for an empty prefix before the renderer and listener
                // are attached.
                updateHelperListFor( "" );
                helper.setRenderer( new HelperRenderer() );
                helper.addHelperListener( new HelperAdapter() );
            }
        }
        /**
         * Shared model of the helper, rebuilt on each update.
         */
        HelperModel list = new HelperModel();
        protected void updateHelperListFor( String className )
        {
            ClassExplorer classExplorer = new ClassExplorer();
            // The list is cleared first; listeners learn of the rebuild only from the single event
            // fired at the end.
            list.clear();
            String names[] = classExplorer.getPackages( className, false );
            // A TreeSet with a case-insensitive comparator both sorts and drops names that differ
            // only in case: adding Util and then util keeps only Util.
            Set<String> set = new TreeSet<String>(
                new Comparator<String>() {
                    public int compare( String o1, String o2) {
                        return o1.compareToIgnoreCase( o2 );
                    }
                }
            );
            // сортируем пакеты без учета регистра
            for ( int i = 0; i < names.length; i++ ) {
                set.add( names[i] );
            }
            names = set.toArray( new String[ set.size() ] );
            // The set is emptied after each copy so it can be reused for the class names.
            set.clear();
            for( int i = 0; i < names.length; i++ ) {
                // Packages are listed before classes, and each group is sorted on its own.
                list.add( new InnerShell( PACKAGE, names[i] ) );
            }
            names = classExplorer.getClasses( className, true );
            for( int i = 0; i < names.length; i++ ) {
                set.add( names[i] );
            }
            names = set.toArray( new String[ set.size() ] );
            set.clear();
            for( int i = 0; i < names.length; i++ )
            {
                list.add( new InnerShell( CLASS, names[i] ) );
            }
            // One CONTENTS_CHANGED event covering the whole list tells the helper to redraw.
            list.fireListContentsChanged();
        }

        // реализация обновления
        protected String previous = null;
        protected void update()
        {
            String className = getClassName();
            // previous starts null, so the first call proceeds; later calls with unchanged text
            // return at once.
            if ( className.equals( previous ) ) return;
            previous = className;
            // проверяем само имя
            try {
                // A name is valid only if it loads and is not an interface. Both
                // ClassNotFoundException and linkage errors are caught here.
                Class newClass = Class.forName( className );
                // A class that loads but is an interface is also marked invalid.
                setValidClassName( !newClass.isInterface() );
            } catch ( ClassNotFoundException ignore ) {
                setValidClassName( false );
            } catch ( LinkageError ignore ) {
                setValidClassName( false );
            }
            // обновляем хелпер
            createHelper();
            // index is the position just after the last dot, or 0 when there is none. For
            // java.util.Arr, index is 10 and length is 13: the helper lists entries under
            // java.util. and the tail Arr is used to find the nearest entry.
            int index = className.lastIndexOf( '.' ) + 1;
            int length = className.length();
            updateHelperListFor( className.substring( 0, index ) );
            if ( ! isValidClassName() ) {
                // Text that is empty or ends in a dot, such as java.util., makes index equal
                // length; the helper then opens, but only while the field has focus and the
                // combo's own popup is closed.
                if ( index == length  ) {
                    if ( textField.hasFocus() && !isPopupVisible() ) {
                        helper.show();
                    }
                }
                else {
                    if ( helper.isVisible() ) {
                        // With a partial simple name after the dot, an already open helper moves
                        // to the entry nearest that tail; it is not opened here.
                        helper.findNearestElementFor( className.substring( index ) );
                    }
                }
            }
            else {
                if ( helper.isVisible() ) {
                    // A valid name closes the helper.
                    helper.hide();
                }
            }
        }

        class HelperAdapter implements HelperListener {
            public void choiceMaked( HelperEvent event ) {
                String name = getClassName();
                // The chosen entry replaces whatever follows the last dot, so java.util.Arr plus
                // ArrayList gives java.util.ArrayList; setting the text then runs update() again.
                name = name.substring( 0, name.lastIndexOf( '.' ) + 1 ) + event.getValue().toString();
                setClassName( name );
            }
        }

        class HelperRenderer extends JLabel
            implements ListCellRenderer
        {
			private static final long serialVersionUID = -6723501483341000323L;
			/**
			 * Resource path prefix for the two icons, which are loaded once per renderer.
			 */
			String packageName = "com//priretec//ui//image";
            Icon   packageIcon;
            Icon   classIcon;

            public HelperRenderer() {
                super( "" );
                setOpaque( true );
                packageIcon = UITools.loadImageIcon( packageName + "//package.gif" );
                classIcon = UITools.loadImageIcon( packageName + "//class.gif" );
            }

            public Component getListCellRendererComponent(JList jList, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // One label is reused for every cell, so font and colours are set again on each
                // call, and the icon and text are set for each entry.
                setFont(jList.getFont());
                if ( isSelected || cellHasFocus  ) {
                    setBackground( jList.getSelectionBackground() );
                    setForeground( jList.getSelectionForeground() );
                }
                else
                {
                    setBackground( jList.getBackground() );
                    setForeground( jList.getForeground() );
                }

                // Values must be InnerShell entries; the id chooses the class or package icon.
                switch ( ( (InnerShell)value ).getId() ) {
                    case CLASS:   setIcon( classIcon );    break;
                    case PACKAGE: setIcon( packageIcon );  break;
                }
                // The text is the entry's name, taken from InnerShell.toString.
                setText( value.toString() );

                return this;
            }
        }

        /**
         * Внутренний класс модели списка-помощника.
         */
        class HelperModel extends ArrayList<InnerShell> implements ListModel {
			/**
			 * Extends ArrayList so updateHelperListFor can add and clear directly; those calls
			 * notify no one, so fireListContentsChanged must follow any change.
			 */
			private static final long serialVersionUID = 2342610883550872473L;
			List<ListDataListener> listeners = new ArrayList<ListDataListener>();
            public void fireListContentsChanged()
            {
                // The event's range runs from 0 to size(), covering the whole list.
                ListDataEvent evt = new ListDataEvent( this, ListDataEvent.CONTENTS_CHANGED, 0, size() );
                for ( int i = 0; i < listeners.size(); i++ ) {
                    ( listeners.get( i ) ).contentsChanged( evt );
                }
            }

            public void addListDataListener( ListDataListener l) {
                listeners.add( l );
            }

            public Object getElementAt(int index) {
                return get(index);
            }

            public int getSize() {
                return size();
            }

            public void removeListDataListener( ListDataListener l) {
                listeners.remove( l );
            }
        } // HelperModel

        /**
         * Внутренний класс отрисовщика элементов комбобокса.
         */
        class ClassChoozerRenderer extends JLabel implements ListCellRenderer {
			private static final long serialVersionUID = 2248521035546930748L;

            public ClassChoozerRenderer() {
                super( "" );
                setOpaque( true );
            }

            /**
             * Values must be Primitive entries from ClassChoozerModel; the row shows the
             * Primitive's name rather than its class name.
             */
            public Component getListCellRendererComponent( JList jList, Object value, int index, boolean isSelected, boolean cellHasFocus) {

                // Selected or focused rows swap the look-and-feel label background and foreground,
                // so the row is drawn inverted.
                setFont( jList.getFont() );
                if ( isSelected || cellHasFocus  )
                {
                    setBackground( UIManager.getColor( "Label.foreground" ) );
                    setForeground( UIManager.getColor( "Label.background" ) );
                }
                else
                {
                    setBackground( UIManager.getColor( "Label.background" ) );
                    setForeground( UIManager.getColor( "Label.foreground" ) );
                }
                // выведем на экран идентифицированный класс
                setText( ((Primitive)value).getName() );
                return this;
            }
        }

        /**
         * Внутренний класс модели комбобокса.
         * Модель имеет фиксированное количество элементов.
         */
        class ClassChoozerModel implements ComboBoxModel {
            Object selected = null;
            /**
             * Each Primitive constructor also registers the new object in the static
             * Primitive.instances list, so every model created adds seven entries there.
             */
            Primitive[] primitives = new Primitive [] {
                new Primitive( String.class,  "\u0421\u0442\u0440\u043e\u043a\u0430"),
                new Primitive( Boolean.class, "\u0411\u0443\u043b\u0435\u0432\u044b\u0439 \u0442\u0438\u043f"),
                new Primitive( Integer.class, "\u0426\u0435\u043b\u043e\u0435 \u0447\u0438\u0441\u043b\u043e"),
                new Primitive( Double.class,  "\u0427\u0438\u0441\u043b\u043e \u0441 \u043f\u043b\u0430\u0432\u0430\u044e\u0449\u0435\u0439 \u0442\u043e\u0447\u043a\u043e\u0439"),
                new Primitive( Font.class,    "\u0428\u0440\u0438\u0444\u0442"),
                new Primitive( Color.class,   "\u0426\u0432\u0435\u0442"),
                new Primitive( ArrayList.class, "\u0421\u043f\u0438\u0441\u043e\u043a")
            };

            public Object getSelectedItem() {
                return selected;
            }
            
            public void setSelectedItem( Object anItem) {
                selected = anItem;
                if ( textField != null && selected != null ) {
                    // Primitive.toString gives the type's full class name, so picking the Integer
                    // entry writes java.lang.Integer into the field, which then runs update() and
                    // validates it.
                    textField.setText( selected.toString() );
                }
                if ( isPopupVisible() ) {
                    // If the popup is showing, it is asked to stay shown after the selection.
                    getUI().setPopupVisible( ClassChoozer.this, true );
                }
            }

            public Object getElementAt(int index)
            {
                // The index must lie within the array, 0 to 6.
                return primitives[ index ];
            }

            public int getSize()
            {
                return primitives.length;
            }

            /**
             * The entries never change, so list-data listeners are not kept.
             */
            public void addListDataListener( ListDataListener l) {
            }

            public void removeListDataListener( ListDataListener l) {
            }
        }
    } // class ClassChoozer

    /**
     * Элемент списка-помощника: пакет или класс.
     */
    class InnerShell {
        /**
         * The constructor overwrites both defaults.
         */
        int id = CLASS;
        String name = "";

        public InnerShell( int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        /**
         * The name is what the helper shows and what choiceMaked puts after the last dot.
         */
        public String toString() {
            return name;
        }
    }
} // class ClassMakerCustomizer
