/*
 * Fills document fields by running procedure classes named in the configuration against an
 * MNSParser. init keeps the document and parser and turns each configuration element into a
 * DocFieldHolder holding the target field ("doc"), the procedure class name ("class") and the
 * element's infill_parameter children. execute must follow init; it runs the holders in
 * configuration order, and each procedure's string result is written into its field.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.courier.deploy.nalog.exchange.infill.proc.InFillDocFieldProcedure;

public class InFillDocField implements InFillProcedure {
    public Doc doc = null;
    public MNSParser mns_perser = null;
    public List<DocFieldHolder> docFiledMapParameters = null;
    
    @Override
    public void init( final Doc doc_, final MNSParser mns_perser_, final NodeList inFillElements_, IProgressIndicator ip_ ) {
        doc = doc_;
        mns_perser = mns_perser_;

        // The initial capacity of 1 is only a starting size; the list grows to one holder per
        // configuration element.
        docFiledMapParameters = new ArrayList<>( 1 );
        for ( int i = 0; i < inFillElements_.getLength(); i++ ) {
            Element node = (Element) inFillElements_.item( i );
            docFiledMapParameters.add(
                    new DocFieldHolder(
                            node.getAttribute( "doc" )
                            , node.getAttribute( "class" )
                            , node.getElementsByTagName( "infill_parameter" ) ) );
        }
    }

    @Override
    public void execute() {
        // With no configuration elements nothing is touched, so the document keeps its current
        // field values.
        if ( docFiledMapParameters.isEmpty() )
            return;

        for ( DocFieldHolder holder : docFiledMapParameters )
            infillDocFields( holder );
    }

    private void infillDocFields(DocFieldHolder holder) {
        try {
            // The class is loaded by name and instantiated through its no-argument constructor; a
            // class that is missing or does not implement InFillDocFieldProcedure throws here, and
            // this field is skipped.
            InFillDocFieldProcedure proc = (InFillDocFieldProcedure)Class.forName( holder.getClassName() ).newInstance();
            proc.init(mns_perser, holder.getElements());
            String value = proc.execute();
            doc.getField(holder.docField).setValue(value);
        }
        catch ( Exception e ) {
            // A failure is logged and costs only this holder; the loop in execute goes on with the
            // remaining fields.
            CommonUtils.logMessage( "Ошибка при выполнении процедуры заполнения полей документа:", e, true );
        }
    }
}
