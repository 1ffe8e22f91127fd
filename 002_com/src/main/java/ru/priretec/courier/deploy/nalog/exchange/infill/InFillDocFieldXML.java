/*
 * Fills document fields by running procedure classes named in the configuration against an
 * MNSXMLParser. init keeps the document and parser and builds one DocFieldHolder per configuration
 * element from its "doc" field name, its "class" procedure name and its infill_parameter children.
 * execute, called after init, goes through the holders in configuration order, hands each
 * procedure the parser and its parameters, and stores the returned string in the named field.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.courier.deploy.nalog.exchange.infill.proc.InFillDocFieldProcedureXML;

public class InFillDocFieldXML implements InFillProcedureXML {
    public Doc doc = null;
    public MNSXMLParser mns_perser = null;
    public List<DocFieldHolder> docFiledMapParameters = null;
    
    public InFillDocFieldXML() {}

    @Override
    public void init( final Doc doc_, final MNSXMLParser mns_perser_, final NodeList inFillElements_, IProgressIndicator ip_ ) {
        doc = doc_;
        mns_perser = mns_perser_;

        // Grows past the initial capacity of 1 as needed: one holder per element, duplicates
        // included, so a field named twice is written twice and the later holder's value stays.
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
        if ( docFiledMapParameters.isEmpty() )
            return;

        for ( DocFieldHolder holder : docFiledMapParameters )
            infillDocFields( holder );
    }

    private void infillDocFields(DocFieldHolder holder) {
        try {
            // Needs a no-argument constructor and the InFillDocFieldProcedureXML type; otherwise
            // instantiation or the cast throws and this field is left unchanged.
            InFillDocFieldProcedureXML proc = (InFillDocFieldProcedureXML)Class.forName( holder.getClassName() ).newInstance();
            proc.init(mns_perser, holder.getElements());
            String value = proc.execute();
            doc.getField(holder.docField).setValue(value);
        }
        catch ( Exception e ) {
            // Errors are logged per holder, so one failing procedure does not stop the others.
            CommonUtils.logMessage( "Ошибка при выполнении процедуры заполнения полей документа:", e, true );
        }
    }
}
