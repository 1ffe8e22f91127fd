/*
 * Creates target-database counterparts of objects read from the source: users, groups,
 * organisations, document types, algorithms, keys, formats, folders, states, link types and
 * recipient lists. Most creators clone the source object and call store, which resets the id and
 * exist flag before saving. storeDBO saves without that reset. Objects that are referenced are
 * first resolved through a MergeHelper or another helper borrowed from getUtil and released in
 * finally, so a borrowed helper is returned even on failure. store and storeDBO leave the source
 * session current when they return. The creators for groups, local organisations and document
 * types then restrict access through the AccessHelper.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.archive.move.AccessHelper;
import com.priretec.courier.archive.move.CreateHelper;
import com.priretec.courier.archive.move.DocTypeHelper;
import com.priretec.courier.archive.move.FindHelper;
import com.priretec.courier.archive.move.FolderHelper;
import com.priretec.courier.archive.move.MergeHelper;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.link.LinkType;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.CryptoFormat;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.SignFormat;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;

/**
 * Request:
 * CoreManager coreManager
 */
public class CreateHelperImpl extends HelperImpl  implements CreateHelper{

    CreateHelperImpl() {
        super(HelperType.CREATE_HELPER);
    }

    /*((( Create Support )))*/

    /**
     * create User for targetSession
     */
    @Override
    public User createUser(User user) throws CloneNotSupportedException, SQLException, EDBObjectNotFound {
        UserGroup group;
        // The group is merged first so that the cloned user points at the target group rather than
        // the source group. The merge helper is returned before the user is stored.
        MergeHelper mergeHelper = getUtil().lockMergeHelper();
        try {
            group = mergeHelper.mergeUserGroup(user.getUserGroup());
        } finally {
            getUtil().releaseHelper(mergeHelper);
        }
        User result = (User) user.clone();
        result.setUserGroup(group);
        store(result);
        return result;        
    }

    /**
     * create UserGroup for targetSession
     */
    @Override
    public UserGroup createUserGroup(final UserGroup userGroup) throws CloneNotSupportedException, SQLException {
        // A new group is built instead of a clone. Only the name, the all-organisations flag and
        // the default and trash folders are carried over.
        UserGroup result = new UserGroup();
        result.setName(userGroup.getName());
        result.setToAllOrgsAccess(userGroup.isToAllOrgsAccess());

        MergeHelper mergeHelper = getUtil().lockMergeHelper();
        try {
            LocalOrg sourLocalOrg = getSourceSession().getCurrentOrg();
            // The source session's current organisation is merged before the group's folders are
            // merged. The result of that merge is not used here.
            mergeHelper.mergeLocalOrg(sourLocalOrg);

            Folder folder =  mergeHelper.mergeFolder(userGroup.getDefaultFolder() );
            result.setDefaultFolder( folder);
            folder =  mergeHelper.mergeFolder(userGroup.getTrashFolder() );
            result.setTrashFolder(folder);

        } finally {
            getUtil().releaseHelper(mergeHelper);
        }
        store(result);
        // Both document type access and folder access are restricted after the store, so the new
        // group is included.
        changeAccess(true, true);
        return result;
    }

    /**
     * create or localOrg for targetSession
     * <p>
     * - вместе с RootFolder
     */
    @Override
    public LocalOrg createLocalOrg(final LocalOrg org) throws CloneNotSupportedException, SQLException {
        LocalOrg result;
        // The folder helper is held for the whole creation and returned in finally.
        FolderHelper folderHelper = getUtil().lockFolderHelper();
        try {
            // The exchange agreement is merged before anything else, because the new
            // organisation's constructor takes it.
            ExchangeAgreement format = storeExchangeFormat(org);
            result = new LocalOrg(org.getSystemName(), org.getName(), format);

            //статические папки
            RootFolder targetRootFolder = folderHelper.createRootFolder(result, org.getRootFolder());
            result.setRootFolder(targetRootFolder);
            store(result);
            // the folders are written with the organisation's id, known once it is stored
            targetRootFolder.setLocalOrgId(result.getDBID());

            // The default and trash folders are stored only after the organisation has been stored
            // and its id copied to the root folder.
            result.setDefaultFolder(folderHelper.storeFolder(result, org.getDefaultFolder()));
            result.setTrashFolder(folderHelper.storeFolder(result, org.getTrashFolder()));

            // The Archive folder type is looked up in the source session. The source root folder's
            // Archive subfolder is stored for the new organisation as well.
            FolderType folderType = getSourceSession().getCurrentCoreManager().getFolderManager().getFolderTypeBySystemName("Archive");
            folderHelper.storeFolder(result, org.getRootFolder().getSubFolder(folderType));
            // The organisation is saved a second time without resetting its id, so the stored row
            // picks up the default and trash folders set after the first save.
            storeDBO(result);
            // Only folder access is restricted here. Document type access is left as it is.
            changeAccess(false, true);
        } finally {
            getUtil().releaseHelper(folderHelper);
        }
        return result;
    }

    /**
     * createExternalOrg for targetSession
     */
    @Override
    public ExternalOrg createExternalOrg(final ExternalOrg org) throws CloneNotSupportedException, SQLException {
        ExternalOrg result;
        ExchangeAgreement format = storeExchangeFormat(org);
        // Built like a local organisation from the merged agreement, but without folders or any
        // access change.
        result = new ExternalOrg(org.getSystemName(), org.getName(), format);
        store(result);
        return result;
    }

    private ExchangeAgreement storeExchangeFormat(Org org) throws CloneNotSupportedException, SQLException {
        MergeHelper mergeHelper = getUtil().lockMergeHelper();
        try {
            // the organisation's agreement is read where the organisation comes from, the source database
            changeToSourceSession();
            // The merged, target-side agreement is returned for the caller to build the
            // organisation with.
            return mergeHelper.mergeExchangeAgreement( org.getExchangeAgreement());
        } finally {
            getUtil().releaseHelper(mergeHelper);
        }
    }

    /**
     * create or replace docType for targetSession
     */
    @Override
    public DocType createDocType(final DocType type) throws CloneNotSupportedException, SQLException {
        DocType result;
        result = (DocType) type.clone();
        MergeHelper mergeHelper = getUtil().lockMergeHelper();

        // The clone is marked as not existing, the pre-save check and document log are turned off,
        // wrong data is allowed to save, and the current organisation context is not used.
        result.setExist(false);
        result.setCheckBeforeSave(false);
        result.setSaveWrong(true);
        result.setCreateDocLog(false);
        result.setUseCurrentOrgContext(false);

        try {
            RecipientList recipientList = type.getDefaultRecipientList();
            // The default recipient list is merged only when the source type has one. Otherwise
            // the clone's value is left as it is.
            if (recipientList != null) {
                recipientList = mergeHelper.mergeRecipientList(recipientList);
                result.setDefaultRecipientList(recipientList);
            } 
        } finally {
            getUtil().releaseHelper(mergeHelper);
        }

        // storeDBO keeps the clone's id instead of resetting it to 0 as store would.
        storeDBO(result);
        // Only document type access is restricted, and it runs after the save so the new type is
        // covered.
        changeAccess(true, false);

        // The descriptor is taken from the source type only after the target type has been saved.
        initDocType(result, type);
        return result;
    }

    private void initDocType(DocType target, final DocType source) throws SQLException {
        DocTypeHelper docTypeHelper = getUtil().lockDocTypeHelper();
        try {
            docTypeHelper.initDescriptor(target, source);
        } finally {
            getUtil().releaseHelper(docTypeHelper);
        }
    }

    /**
     * создаем или заменяем алгоритм в целевой сессии
     * copy без db
     */
    @Override
    public SignAlgorithm createSignAlgorithm(final SignAlgorithm alg) throws CloneNotSupportedException, SQLException {
        SignAlgorithm result = (SignAlgorithm) alg.clone();
        store(result);
        return result;
    }

    /**
     * создаем или заменяем алгоритм в целевой сессии
     */
    @Override
    public CryptoAlgorithm createCryptoAlgorithm(final CryptoAlgorithm alg) throws CloneNotSupportedException, SQLException {
        CryptoAlgorithm result = (CryptoAlgorithm) alg.clone();
        store(result);
        return result; 
    }

    /**
     * создается или произойдет replace ключа в целевой сессии
     */
    @Override
    public SignKey createSignKey(final SignKey key) throws CloneNotSupportedException, SQLException {
        // The key's algorithm is merged into the target first. The cloned key is then pointed at
        // that target algorithm before store resets its id and saves it.
        SignAlgorithm alg = mergeSignAlgorithm( (SignAlgorithm)key.getAlgorithm());
        SignKey result = (SignKey) key.clone();
        result.setAlgorithm(alg);
        store(result);
        return result;
    }

    /**
     *  создается или произойдет replace ключа в целевой сессии
     */
    @Override
    public CryptoKey createCryptoKey(final CryptoKey key) throws CloneNotSupportedException, SQLException {
        CryptoAlgorithm alg = mergeCryptoAlgorithm((CryptoAlgorithm) key.getAlgorithm());
        CryptoKey result = (CryptoKey) key.clone();
        result.setAlgorithm(alg);
        store(result);
        return result;
    }

    @Override
    public SignFormat createSignFormat(final SignFormat format) throws CloneNotSupportedException, SQLException {
        SignFormat result = (SignFormat) format.clone();
        store(result);
        return result;
    }

    @Override
    public CryptoFormat createCryptoFormat(final CryptoFormat format) throws CloneNotSupportedException, SQLException {
        CryptoFormat result = (CryptoFormat) format.clone();
        store(result);
        return result;
    }

    /**
     * сохраняем exchangeFormat в целевой БД
     */
    @Override
    public ExchangeAgreement createExchangeAgreement(final ExchangeAgreement format) throws CloneNotSupportedException, SQLException {
        ExchangeAgreement result = (ExchangeAgreement) format.clone();
        // Every referenced part is merged into the target and set on the clone before the
        // agreement is stored: sign algorithm, sign format, crypto algorithm, crypto format and
        // file format. The saved agreement therefore refers only to target objects.
        fillSignAlgorithm(result, format);
        fillSignFormat(result, format);
        fillCryptoAlgorithm(result, format);
        fillCryptoFormat(result, format);
        fillExchangeFormat(result, format);
        store(result);
        return result;
    }

    private void fillSignAlgorithm(ExchangeAgreement target, ExchangeAgreement source) throws CloneNotSupportedException, SQLException {
        SignAlgorithm alg = source.getSignAlgorithm();
        SignAlgorithm result = mergeSignAlgorithm(alg);
        target.setSignAlgorithm(result);
    }

    private SignAlgorithm mergeSignAlgorithm(SignAlgorithm alg) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
        // Each merge borrows its own merge helper and returns it in finally, so the five fill
        // steps never hold more than one at a time.
        MergeHelper mergeHelper = getUtil().lockMergeHelper();
        try {
            return mergeHelper.mergeSignAlgorithm(alg);
        } finally {
            getUtil().releaseHelper(mergeHelper);
        }
    }

    private CryptoAlgorithm mergeCryptoAlgorithm(CryptoAlgorithm alg) throws EDBObjectNotFound, SQLException, CloneNotSupportedException {
        MergeHelper mergeHelper = getUtil().lockMergeHelper();
        try {
            return  mergeHelper.mergeCryptoAlgorithm(alg);
        } finally {
            getUtil().releaseHelper(mergeHelper);
        }

    }

    private void fillSignFormat(ExchangeAgreement target, ExchangeAgreement source) throws CloneNotSupportedException, SQLException {
        SignFormat result;
        MergeHelper mergeHelper = getUtil().lockMergeHelper();
        try {
           result = mergeHelper.mergeSignFormat(source.getSignFormat());
        } finally {
            getUtil().releaseHelper(mergeHelper);
        }
        target.setSignFormat(result);
    }

    private void fillCryptoAlgorithm(ExchangeAgreement target, ExchangeAgreement source) throws CloneNotSupportedException, SQLException {
        CryptoAlgorithm alg = source.getCryptoAlgorithm();
        CryptoAlgorithm result = mergeCryptoAlgorithm(alg);
        target.setCryptoAlgorithm(result);
    }

    private void fillCryptoFormat(ExchangeAgreement target, ExchangeAgreement source) throws CloneNotSupportedException, SQLException {
        CryptoFormat result;
        MergeHelper mergeHelper = getUtil().lockMergeHelper();
        try {
            result = mergeHelper.mergeCryptoFormat(source.getCryptoFormat());
        } finally {
            getUtil().releaseHelper(mergeHelper);
        }
        target.setCryptoFormat(result);
    }

    private void fillExchangeFormat(ExchangeAgreement target, ExchangeAgreement source) throws CloneNotSupportedException, SQLException {
        DBExchangeFormat result;
        MergeHelper mergeHelper = getUtil().lockMergeHelper();
        try {
           result = mergeHelper.mergeExchangeFormat(source.getFileFormat());
        } finally {
            getUtil().releaseHelper(mergeHelper);
        }
        target.setFileFormat(result);
    }

    @Override
    public DBExchangeFormat createExchangeFormat(final DBExchangeFormat format) throws CloneNotSupportedException, SQLException {
        DBExchangeFormat result = (DBExchangeFormat) format.clone();
        store(result);
        return result;
    }

    @Override
    public FolderType createFolderType(final FolderType type) throws CloneNotSupportedException, SQLException {
        FolderType result = (FolderType) type.clone();
        store(result);
        return result;
    }

    @Override
    public Folder createFolder(final Folder folder) throws CloneNotSupportedException, SQLException {
        FindHelper findHelper = getUtil().lockFindHelper();
        FolderHelper folderHelper = getUtil().lockFolderHelper();
        // The folder's organisation is looked up in the source session by the folder's
        // organisation id. Both helpers are borrowed before the try block.
        int localOrgId = folder.getLocalOrgId();
        LocalOrg sourceOrg = getSourceSession().getCurrentCoreManager().getOrgManager().getLocalOrg(localOrgId);
        Folder result;
        try {
            LocalOrg targetOrg;
            try {
                targetOrg = findHelper.findLocalOrg(sourceOrg);
            } catch (EDBObjectNotFound e) {
                targetOrg = createLocalOrg(sourceOrg);
            }
            result = folderHelper.storeFolder(targetOrg, folder);
        } finally {
            getUtil().releaseHelper(findHelper);
            getUtil().releaseHelper(folderHelper);
        }
        return result;
    }

    @Override
    public DocState createDocState(final DocState state) throws CloneNotSupportedException, SQLException {
        DocState result = (DocState) state.clone();
        // The exist flag is cleared but the id is kept, because storeDBO does not reset it.
        result.setExist(false);
        storeDBO(result);
        return result;
    }

    /**
     * store в targetSession
     */
    public <T extends DBMSObject> void store(T result) throws SQLException {
        // Setting DBID to 0 and exist to false before the save marks the object as a new one. On
        // return the source session is current, whichever session was current before the call.
        try {
            changeToTargetSession();
            result.setDBID(0);
            result.setExist(false);
            coreManager.save(result);
        } finally {
            changeToSourceSession();
        }
    }

    /**
     * store в targetSession без сброса DBID
     */
    public <T extends DBMSObject> void storeDBO(T result) throws SQLException {
        // Switches sessions the same way as store, but the object's DBID and exist flag are saved
        // as they are.
        try {
            changeToTargetSession();
            coreManager.save(result);
        } finally {
            changeToSourceSession();
        }
    }

    @Override
    public LinkType createLinkType(final LinkType type) throws CloneNotSupportedException, SQLException {
        LinkType result = (LinkType) type.clone();
        store(result);
        return result;
    }

    @Override
    public RecipientList createRecipientList(final RecipientList source) throws SQLException {
        // Only the name and the to-all flag are copied into a new list. The source list's other
        // contents are not carried over.
        RecipientList result = new RecipientList();
        result.setName(source.getName());
        result.setToAll(source.isToAll());
        store(result);
        return result;
    }

    private void changeAccess(boolean changeDocTypeAccess, boolean changeFolderAccess) throws SQLException {
        // The access helper is borrowed once. Document type access is applied before folder
        // access, and each only when its flag is true.
        AccessHelper accessHelper = getUtil().lockAccessHelper();
        try {
            if (changeDocTypeAccess) {
                accessHelper.changeDocTypeAccess();
            }
            if (changeFolderAccess) {
                accessHelper.changeFolderAccess();
            }
        } finally {
            getUtil().releaseHelper(accessHelper);
        }
    }
}
