/*
 * Edits, per document type, which printer a user's received documents are sent to. The panel loads
 * the user's stored printer routes, plus a printerless row for each other receivable type of the
 * user's group, and shows them sorted in a two-column table. The printer column is chosen from a
 * combo of local print services. Each Route row keeps its printer as an index into printers, where
 * 0 means no route; applyChanges turns the edits into deletions and a queued batch of adds.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.User;
import com.priretec.courier.process.PrinterRoute;
import com.priretec.ui.IStateable;
import com.priretec.ui.table.StateableJTable;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

public class PrintRouteEdit extends JPanel implements IStateable {
    private static final long serialVersionUID = -1475677669867425629L;
    private static final String ROUTE_PART = ".ROUTE_EDIT";
    /**
     * Shown as the first combo entry. Because it is one character long, a stored route with this
     * name also maps to index 0 in getPrinterForName.
     */
    private static final String NO_ROUTE = " ";



    protected User forUser;

    protected List<Route> routers;
    /**
     * Index 0 is the no-route entry, and each Printer's index equals its array position, which
     * setValueAt relies on. getPrinterForName may grow the array.
     */
    protected Printer [] printers;

    /**
     * Routes waiting to be added; the list is created on first use and cleared only after a
     * successful add.
     */
    protected List<PrinterRoute> update;
    private StateableJTable routeTable;

    public PrintRouteEdit(User user) {
        forUser = user;
        printers = createPrinterList();

        init();
    }

    /**
     * Применение маршрутов к ползовательскому профилю
     *
     * @return true, если все изменения сохранены без ошибок
     */
    public boolean applyChanges() throws Exception {
        // Deletes run before adds, so a route whose printer changed is deleted by user and
        // document type, then re-added from update with its new name. If a delete throws, the row
        // gets its stored route back and the result becomes false. A failed add keeps update for
        // the next call.
        boolean isOk = true;
        for (Route route : routers) {
            PrinterRoute proute = route.apply();
            if (proute != null) {
                try {
                    PrinterRoute.delete(forUser, proute.getDocType());
                } catch (Exception ex) {
                    route.docType = null;
                    route.route = proute;
                    Msg.logStackTrace(ex);
                    isOk = false;
                }
            }
        }

        if (update != null) {
            try {
                PrinterRoute.add(update);
                update = null;
            } catch (Exception ex) {
                Msg.logStackTrace(ex);
                isOk = false;
            }
        }

        return isOk;
    }

    private void init() {
        // Runs before the combo is built, so printers appended by getPrinterForName appear in it.
        createRouteList();

        setLayout(new BorderLayout());

        routeTable = new StateableJTable(new RouteTableModel());
        routeTable.setShowGrid(false);
         
        routeTable.setDefaultEditor(Printer.class, new DefaultCellEditor(new JComboBox(printers)));
        add(new JScrollPane(routeTable));
    }

    private void createRouteList() {
        routers = new ArrayList<Route>();

        try {

            // Each stored route is removed from the group's type list, so every document type gets
            // one row: its stored route if it has one, otherwise a no-route row. No-route rows are
            // added only for types that can be received.
            List<DocType> docTypes =
                    Session.getCoreManager().getDocTypeManager().getTypeList(forUser.getUserGroup());
            List<PrinterRoute> prouters = PrinterRoute.getPrinterRouteList(forUser);

            Iterator iterator = prouters.iterator();
            PrinterRoute proute;
            while (iterator.hasNext()) {
                proute = (PrinterRoute) iterator.next();
                docTypes.remove(proute.getDocType());
                routers.add(new Route(proute));
            }

            for (DocType docType : docTypes) {
                if (docType.canBeReceived()) {
                    routers.add(new Route(docType));
                }
            }

            // Sorted by document type. A load error is logged and leaves only the rows built up to
            // that point.
            Collections.sort(routers);

        } catch (Exception ex) {
            Msg.logStackTrace(ex);
        }
    }

    private Printer [] createPrinterList() {
        // Lists only services that accept pageable print data.
        PrintService [] printServices =
                PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
        PrintService defaultPrinter = PrintServiceLookup.lookupDefaultPrintService();

        String defName = (defaultPrinter == null)? null: defaultPrinter.getName();
        // One slot more than the services, for the no-route entry. For example, services A and B
        // with B as default give entries " ", "A" and "B" at indexes 0, 1 and 2.
        Printer [] arr = new Printer[printServices.length + 1];

        arr[0] = new Printer(NO_ROUTE, false, 0);
        for (int i = 0; i < printServices.length; i++) {
            String name = printServices[i].getName();

            arr[i+1] = new Printer(name, name.equals(defName), i+1);
        }

        return arr;
    }

    public void saveState(Properties prop, String part) {
        routeTable.saveState(prop, part + ROUTE_PART);
    }

    public void restoreState(Properties prop, String part) {
        routeTable.restoreState(prop, part + ROUTE_PART);
    }

    class Printer {
        String  name;
        boolean isDefault;
        int     index;

        public Printer(String name, boolean def, int index) {
            this.name = name;
            this.isDefault = def;
            this.index = index;
        }

        public String toString() {
            // The default printer ends with an asterisk, the others with a space.
            return name + ((isDefault)? "*" : " ");
        }

    }

    class Route implements Comparable<Route> {
        DocType docType;
        PrinterRoute route;
        int printer;

        public Route(DocType type) {
            docType = type;
            printer = 0;
        }
        public Route(PrinterRoute route) {
            this.route = route;
            printer = getPrinterForName(route.getPrinterName());
        }

        /**
         * Returns 0 for a null or one-character name. Otherwise it returns the position of the
         * first listed printer with that name, or of a new entry appended at the end if none
         * matches.
         */
        private int getPrinterForName(String name) {
            int i = 0;
            if (name != null && name.length() > 1) {
                for (i = 1; i < printers.length; i++) {
                    if (printers[i].name.equals(name)) {
                        break;
                    }
                }
                if (i >= printers.length) {
                    // a printer not installed here is listed under its name, so the route stays
                    printers = Arrays.copyOf(printers, i + 1);
                    printers[i] = new Printer(name, false, i);
                }
            }
            return i;
        }

        /**
         * Returns the stored route that must be deleted, or null. A new row given a printer gets a
         * route queued for adding. A routed row set to no printer reverts to its bare document
         * type. A routed row given another printer is renamed in place and queued, so applyChanges
         * deletes the old record and then adds the renamed one.
         */
        public PrinterRoute apply() {
            PrinterRoute delete = null;

            if (route == null) {
                if (printer != 0) {
                    try {
                        route = new PrinterRoute(forUser, docType, printers[printer].name);
                        addToUpdate(route);
                    } catch (Exception ex) {
                        Msg.logStackTrace(ex);
                    }
                }
            } else if (printer == 0 || !route.getPrinterName().equals(printers[printer].name)) {
                delete = route;
                if (printer == 0) {
                    docType = route.getDocType();
                    route = null;
                } else {
                    route.setPrinterName(printers[printer].name);
                    addToUpdate(route);
                }
            }

            return delete;
        }

        public DocType getDocType() {
            // A row holds either a stored route or just a document type.
            return (route == null)? docType: route.getDocType();
        }
        public int     getPrinter() {
            return printer;
        }

        public int compareTo(Route o) {
            return getDocType().compareTo(o.getDocType());
        }

        private void addToUpdate(PrinterRoute add) {
            if (update == null) {
                update = new ArrayList<PrinterRoute>();
            }

            update.add(add);
        }
    }

    class RouteTableModel extends AbstractTableModel {
        private final String [] COLUMN_NAME = {"Документ",  "Принтер"};
        private static final long serialVersionUID = 8174380089459587384L;

        public RouteTableModel() {
            super();
        }

        public int getRowCount() {
            return routers.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return COLUMN_NAME[column];
        }

        public Class<?> getColumnClass(int column) {
            return (column == 0)? String.class: Printer.class;
        }

        public boolean isCellEditable(int row, int column) {
            return (column == 1);
        }

        public Object getValueAt(int row, int column) {
            Route proute = routers.get(row);
            if (column == 0) {
                return proute.getDocType().getName();
            }
            return printers[proute.getPrinter()];
        }

        public void setValueAt(Object value, int row, int column) {
            if (column == 1) {
                Route proute = routers.get(row);
                // Only the chosen index is stored here; nothing is saved until applyChanges.
                proute.printer = ((Printer) value).index;
            }
        }
    }
}
