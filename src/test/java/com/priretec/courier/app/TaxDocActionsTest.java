package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.handlers.ISignDocUtils;
import com.priretec.courier.action.handlers.OpenAttachAction;
import com.priretec.courier.action.handlers.OpenAttachActionBase;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.process.DelDocMNS;
import com.priretec.courier.process.DocListProcess;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rule "Удалить (ФНС)" of the tax declaration runs the route executor named in its
 * RouteType row; the declaration, a main file by its MNSDocProperty row, goes to the trash.
 */
class TaxDocActionsTest {

    @Test
    void declarationIsMovedToTrashByTheRuleRoute() throws Exception {
        CourierTestHome.start();
        Doc doc = DocumentFactory.getInstance().createDocument("MNS_DECLARATION", true);
        doc.getContent().getField("INN").setValue("7701234567");
        DocumentFactory.getInstance().saveDocument(doc, false);

        String executor = (String) CourierTestHome.rows("SELECT T.Executor FROM RuleRoute R JOIN RouteType T ON T.ID = R.RouteType"
                + " JOIN Rule U ON U.ID = R.Rule WHERE U.DocType = 200").get(0).get(0);
        DocListProcess process = (DocListProcess) Class.forName(executor).getDeclaredConstructor().newInstance();
        assertInstanceOf(DelDocMNS.class, process);
        List<Doc> docs = new ArrayList<>(List.of(doc));
        List<ProcessResult> results = process.execute(new NullProgressIndicator(), docs);

        assertTrue(results.isEmpty(), results.toString());
        assertEquals(List.of(List.of(4)), CourierTestHome.rows("SELECT Folder FROM Doc WHERE ID = ?", doc.getDBID()));
    }

    /**
     * For the tax organisation the open-attachment command runs its module's class (the command's
     * class name with the module name, as CommonActionExe joins it), which keeps the packet's service files
     * out of the list.
     */
    @Test
    void taxModuleOpensNoServiceFileOfAPacket() throws Exception {
        CourierTestHome.start();
        PensionModuleTest.moduleRegistry();
        LocalOrg mns = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001");
        OpenAttachActionBase action = (OpenAttachActionBase) Class.forName(OpenAttachAction.class.getName()
                + OrgLoaderService.getInstance().getModuleName(mns)).getDeclaredConstructor().newInstance();
        assertFalse(action.isViewAttach(DocAttach.createDocAttach("MNSNotSign")));
        assertTrue(action.isViewAttach(DocAttach.createDocAttach("MNS")));
    }

    /**
     * The tax module's sign helper, which the sign-and-send command loads by the module name, gives no
     * legacy key for a key that has no twin under the old sign algorithm, so the command signs with the key itself.
     */
    @Test
    void keyWithNoOldAlgorithmTwinHasNoLegacyKey() throws Exception {
        CourierTestHome.start();
        PensionModuleTest.moduleRegistry();
        LocalOrg before = Session.getSession().getCurrentOrg();
        LocalOrg mns = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001");
        try {
            Session.getSession().setCurrentOrg(mns);
            ISignDocUtils utils = (ISignDocUtils) Class.forName("com.priretec.courier.util.SignDocUtils"
                    + OrgLoaderService.getInstance().getModuleName(mns)).getDeclaredConstructor().newInstance();
            SignKey key = new SignKey();
            key.setPublicKeyRef("tax-no-legacy");
            assertNull(utils.getLecacySignKey(key));
        } finally {
            Session.getSession().setCurrentOrg(before);
        }
    }
}
