/*
 * Extends the relational-dictionary fill so that one configured source field, when filled, is also
 * split on hyphens into three other fields and drives a rebuild of the certs table. The table gets
 * one row per sign key of the external organization with that system name. Its ForCrypt flag marks
 * each row whose key matches the first crypto key of the organization with the same name.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;

import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PartitionField extends FillFromRelDict {

    /**
     * Names read from the first partition element: the source document field and the three fields
     * that receive its parts; they stay null when no such element exists, and then no field
     * matches the source.
     */
    private String source;
    private String field1;
    private String field2;
    private String field3;

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        NodeList xlist = xnode.getElementsByTagName(("partition"));
        if (xlist.getLength() > 0) {
            Element xdict = (Element) xlist.item(0);
            this.source = xdict.getAttribute("source");
            this.field1 = xdict.getAttribute("field1");
            this.field2 = xdict.getAttribute("field2");
            this.field3 = xdict.getAttribute("field3");
        }
    }

    @Override
    protected void fillDocContent(DocContent dc, FillFromRelDict.FillDict fillDict, TableRecord record) {
        List<FillFromRelDict.DictCell> dictCells = fillDict.getFillList();
        for (FillFromRelDict.DictCell dictCell : dictCells) {
            // Mappings to fields the document lacks, or to cells the record lacks, are skipped.
            if (!dc.getFields().have(dictCell.getDoc())) {
                continue;
            }
            TableCell cell = record.getCell(dictCell.getDict());
            if (cell == null) {
                continue;
            }
            String docField = dictCell.getDoc();
            try {
                if (docField.equals(this.source)) {
                    String systemName = cell.getValueAsString();
                    // Splits on hyphens: "A-B-C" gives A, B and C. With fewer than three parts
                    // nextToken throws, and the empty catch then skips the rest of this mapping,
                    // including the plain copy below.
                    StringTokenizer token = new StringTokenizer(systemName, "-");
                    dc.getField(this.field1).setValue(token.nextToken());
                    dc.getField(this.field2).setValue(token.nextToken());
                    dc.getField(this.field3).setValue(token.nextToken());
                    // Takes the organization's first crypto key; without any key no certificate is
                    // marked.
                    List<?> cryptoKeys = Session.getCoreManager().
                            getCryptoManager().getCryptoKeyList(Session.getCoreManager().getOrgManager().getOrgBySystemName(systemName));
                    CryptoKey cryptoKey = cryptoKeys.isEmpty() ? null : (CryptoKey) cryptoKeys.get(0);
                    List<SignKey> signKeyList = Session.getCoreManager().getSignManager().
                            getSignKeyListByExternalOrg(Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(systemName));
                    // Clears the certs table by removing the first row rowCount times, then
                    // rebuilds it from the sign keys.
                    IDocTable table = dc.getTable("certs");
                    int rowCount = table.getRowCount();
                    for (int i = 0; i < rowCount; i++) {
                        table.removeRow(0);
                    }
                    for (SignKey key : signKeyList) {
                        String certID = key.getPublicKeyRef();
                        String certName = key.getName();
                        table.addRow();
                        ITableRow row = table.getRow(table.getRowCount() - 1);
                        row.setValue(certID, "CertID");
                        row.setValue(certName, "CertName");
                        if (cryptoKey != null && cryptoKey.getPublicKeyRef().equals(key.getPublicKeyRef())) {
                            row.setValue(Boolean.TRUE, "ForCrypt");
                        } else {
                            row.setValue(Boolean.FALSE, "ForCrypt");
                        }
                    }
                }
                // Every mapping, the source included, still gets the cell's text copied into its
                // own field.
                dc.getField(dictCell.getDoc()).setValue(cell.getValueAsString());
            } catch (Exception e) {
            }
        }
    }
}
