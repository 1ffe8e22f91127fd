/*
 * Extends the table template for printing. It adds an optional MaxCellSize attribute and converts
 * the inherited millimetre sizes to points when it builds the DocPrintTable view.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.DocPrintTable;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.Lexem;
import com.priretec.parser.Parser;

import java.awt.Dimension;
import java.io.IOException;

public class PrintTableViewTemplate extends TableViewTemplate {
    /**
     * Maximum cell size in millimetres; while it is null, setMaxCellSize is never called.
     */
    Dimension maxSize = null;

    public PrintTableViewTemplate() {
    }

    public void addViewTo(ITemplatedPane contView)
    {
        DocPrintTable view = (DocPrintTable)ComponentFactory.newDocPrintTable();
        // millimetres to points (72 / 25.4)
        double scale = 2.834645669291339;
        // Casting truncates: a height of 10 mm gives 28.35, so 28 points. Columns, sizes and the
        // fixed flag are set up before configureView runs.
        view.setupView(views,size,fixed, (int)(height*scale), (int)(minHeight*scale));
        configureView(view);
        if (maxSize != null)
            view.setMaxCellSize((int)(maxSize.width*scale),(int)(maxSize.height*scale));
        contView.addTableView(view, getPos());
    }

    public void parseAttrib(String name, IContainerTemplate owner, Parser p)
            throws IOException, EParseError
    {
        if (name.equals("MaxCellSize")) {
            maxSize = parseSize(p);
        } else
            super.parseAttrib(name, owner, p);
    }

    private Dimension parseSize(Parser p)
            throws IOException, EParseError
    {
        Lexem t = p.currToken();
        Dimension size = new Dimension();
        // Expects the form Size ( width , height ) and leaves the parser on the closing
        // parenthesis. A number that does not parse throws NumberFormatException, not a parse
        // error.
        if (t.type == 3  && "Size".equals(p.currToken().word)) {
            p.getToken();
            if (!p.currToken().word.equals("("))
                throw new ESyntaxError(p.getLoc());
            p.getToken();
            size.width = Integer.parseInt(p.currToken().word);
            p.getToken();
            if (!p.currToken().word.equals(","))
                throw new ESyntaxError(p.getLoc());
            p.getToken();
            size.height = Integer.parseInt(p.currToken().word);
            p.getToken();
            if (!p.currToken().word.equals(")"))
                throw new ESyntaxError(p.getLoc());
            return size;
        } else
            throw new EParseError(p.getLoc(), "Ошибка при загрузке размера");
    }
}
