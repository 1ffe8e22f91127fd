/*
 * Builds an outgoing exchange document from a stored Doc, and the constructor does all of the
 * work. It copies each signature whose data can be read and whose type resolves against the
 * organisation's key levels. It then picks the first attachment whose type is not "MNSNotSign" and
 * takes the id, packet id and original file name from that attachment's parameters, generating an
 * id when none is present. The message type comes from the content's exchange fields when they
 * exist, and otherwise from the document type's system name.
 */
package com.priretec.courier.format.legacy.format190R;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

/**
 * Выходной документ
 */
public class MNSDocumentOut extends MNSDocumentIn {
    /**
     * Suffix appended to the id to form the outgoing file name, so id "abc" gives "abc.bin".
     */
    public static final String ATTR_EXTENTION_FILE = ".bin";
    private File attachFileName = null;
    private String packetID;

    public MNSDocumentOut() {
    }

    public MNSDocumentOut(Doc doc, String format) throws Exception {
        DocSignContent signs = doc.getContent().getSigns();
        List<SignKeyLevel> keyList;
        try {
            // The key levels are loaded once for the whole signature loop; the catch only
            // rethrows, so a database failure ends construction.
            keyList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(doc.getOrg());
        } catch (SQLException e) {
            throw e;
        }
        for (ISignInfo sign : signs) {
            // A signature whose data cannot be read is skipped rather than failing the whole
            // document; a failed cast to Sign inside this try is skipped the same way.
            try {
                ((Sign) sign).getData();
            } catch (Exception e) {
                continue;
            }
            // A signature whose type cannot be resolved against the organisation's key levels is
            // left out of the output.
            if (CommonCryptoUtil.getSignType(sign, keyList) == null) {
                continue;
            }
            MNSSign signEntity = new MNSSign(((Sign) sign).getData(), CommonCryptoUtil.getSignType(sign, keyList));
            signEntity.setCertificate(sign.getSignKey().getCertificate());
            getSigns().add(signEntity);
        }
        DocAttachContent attaches = doc.getContent().getAttaches();
        DocAttach currDocAttaches = null;
        // Only the first matching attachment is used. If there are no attachments, or all of them
        // are "MNSNotSign", currDocAttaches stays null and the fallbacks below apply.
        for (DocAttach da : attaches) {
            if (!da.getAttachType().getBaseSystemName().equals("MNSNotSign"))
            {
                currDocAttaches = da;
                break;
            }
        }

        String id;
        if (currDocAttaches != null) {
            String tmpID = currDocAttaches.getData().getTextParam(AttachParam.getParam("ID_FILE"));
            // An empty ID_FILE parameter falls back to a freshly generated id.
            if (tmpID.length() > 0)
                id = tmpID;
            else
                id = MNSUUIDFactory.getID();

        } else {
            id = MNSUUIDFactory.getID();
        }

        String pID = null;
        if (currDocAttaches != null) {
            // Without a chosen attachment the packet id stays null.
            pID = currDocAttaches.getData().getTextParam(AttachParam.getParam("PACKET_ID"));
        }
        setId(id);

        setPacketID(pID);

        // Must follow setId so the name is built from the final id.
        setFileName(getId() + ATTR_EXTENTION_FILE);

        String originalFileName;

        if (currDocAttaches != null) {
            originalFileName = currDocAttaches.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
        } else {
            // With no attachment, the original name is the generated "<id>.bin" name.
            originalFileName = getFileName();
        }

        setOriginalFileName(originalFileName);


        setAttachFileName(CommonUtils.getAttachDataFile(currDocAttaches));

        final MNSUtils.FieldExchange fieldsForExchange = MNSUtils.getFieldsForExchange(doc.getContent());

        // Exchange fields take precedence; only when they are absent is the lookup done by
        // document type.
        MNSDocumentProperty documentProperty = (fieldsForExchange == null) ?
                MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName()) : MNSDocumentProperty.getInstanceByFieldExchange(fieldsForExchange);
        // When no property matches, the type and document type ID keep whatever values they
        // already had.
        if (documentProperty != null) {
            setType(documentProperty.getMNSDocType());
            setDocumentTypeID(documentProperty.getDocumentTypeID());
        }
        setContentType(format);
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }


    public File getAttachFileName() {
        return attachFileName;
    }

    public void setAttachFileName(File attachFileName) {
        this.attachFileName = attachFileName;
    }

    public String getPacketID() {
        return packetID;
    }

}
