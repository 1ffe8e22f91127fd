/*
 * Names the outgoing zip of an answer document. The name joins with underscores FNS_ plus the own
 * org ID, the recipient, a fresh UUID, and the two-digit exchange, transaction and document type
 * IDs taken from the document's MNS property.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.format190R.MNSPacketOut;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.text.DecimalFormat;

public class MNSFileFormatAnswerDocPost190R extends MNSFileFormatAnswerDoc190R {
  

    @Override
    protected void addDocs2Packet(Doc doc, MNSPacketOut mnsPacketOut) throws Exception {

    }
    
    @Override
    public String getUUIDFileName(File dir, Doc doc) throws Exception {
        final String delim = "_";
        String uuid = MNSUUIDFactory.getID();
        doc.getOrgOwned().getSystemName();
        
        String toOrg;

        // The main organisation takes the recipient from the directory name without a leading SOS,
        // so "SOS1234" gives "1234"; other organisations use the communication statement.
        if (ExchangeUtil.isMainOrg()) {
            if (dir.getName().startsWith("SOS"))
                toOrg = dir.getName().substring("SOS".length());
            else
                toOrg = dir.getName();
        } else {
            toOrg = ExchangeUtil.getCommunicationStatement();
        }
        
        MNSDocumentProperty docProp = getMNSDocumentPropertyForgetUUIDFileName(doc);
        
        // The "00" pattern pads to at least two digits: 3 becomes "03" and 123 stays "123".
        DecimalFormat df = new DecimalFormat("00");

        return new StringBuilder().append("FNS_").append(MNSUtils.getOrgID()).append(delim).append(toOrg).append(delim)
                .append(uuid).append(delim).append(df.format(getExchangeTypeID(docProp))).append(delim)
                .append(df.format(getTransactionTypeID(docProp))).append(delim).append(df.format(getDocumentTypeID(docProp))).append(".zip").toString();
    }
}
