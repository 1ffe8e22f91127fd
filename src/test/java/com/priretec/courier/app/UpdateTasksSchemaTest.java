package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.FolderType;
import com.priretec.courier.ext.grouping.IgnoreFolderTypeSelectCondition;
import com.priretec.courier.grouping.FolderTypeSelectCondition;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.util.DBMS;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Update tasks whose SQL and saved objects name the schema's tables and columns: each writes what it is for
 * into the system database, run from an upgrade.xml as the updater runs it.
 */
class UpdateTasksSchemaTest {

    @BeforeAll
    static void start() throws Exception {
        CourierTestHome.start();
    }

    /** Archive periods are made for the archive date of each document in an Archive folder (Folder.Type of its SQL). */
    @Test
    void archivePeriodsAreMadeForArchivedDocumentsAndFolderTypeConditionsSelectThem() throws Exception {
        CourierTestHome.sql("INSERT INTO Doc (ID, Folder, Org, DBCreator, DocType, Owner, State, ArchDate, Name)"
                + " VALUES (9876, 6, 1, 0, 1, 1, 1, '2019-07-04 10:00:00', 'арх')");
        try {
            String log = UpdateTaskJobsTest.run("<ArchPeriodUpdateTask/>");

            assertEquals(List.of(List.of("DAY")), CourierTestHome.rows("SELECT StrID FROM ArchPeriod WHERE DateFrom = '2019-07-04'"
                    + " AND StrID = 'DAY'"), log);
            List<FolderType> archive = List.of(FolderType.getFolderTypeBySystemName("Archive"));
            assertEquals(1, count(new FolderTypeSelectCondition(archive)));
            assertEquals(0, count(new IgnoreFolderTypeSelectCondition(archive)));
        } finally {
            CourierTestHome.sql("DELETE FROM Doc WHERE ID = 9876");
        }
    }

    private static int count(IDocSelectCondition condition) throws Exception {
        PreparedStatement st = DBMS.getSystemDBMS().prepareStatement(condition.getSelectQuery("SELECT Doc.ID FROM Doc WHERE Doc.ID = ?"));
        try {
            st.setInt(1, 9876);
            condition.setWhereValues(st, 2);
            ResultSet rs = st.executeQuery();
            int n = 0;
            while (rs.next()) {
                n++;
            }
            return n;
        } finally {
            st.close();
        }
    }

    /** The task's own INSERT names CryptoProvider and no system name: the format is then found by its format name, once. */
    @Test
    void cryptoFormatIsAddedOnceAndFoundByItsFormatName() throws Exception {
        String task = "<AddCryptoFormat cryptoprovider=\"Priretec\" name=\"Шифрование 9877\" formatname=\"Zip9877\" multicastsupport=\"true\"/>";
        String log = UpdateTaskJobsTest.run(task);
        log += UpdateTaskJobsTest.run(task);

        assertEquals(List.of(List.of("Priretec", true)), CourierTestHome.rows(
                "SELECT CryptoProvider, MulticastSupport FROM CryptoFormat WHERE FormatName = 'Zip9877'"), log);
        assertEquals("Priretec", Session.getCoreManager().getCryptoManager().getCryptoFormat("Zip9877").getProvider());
    }

    /** Abonent groups, new ones made by name, are added to the recipient list (made by name too); none twice. */
    @Test
    void abonentGroupsAreAddedToTheRecipientList() throws Exception {
        String log = UpdateTaskJobsTest.run("<AddAbonentGroup recipient=\"Список 9878\" abonentgroups=\"Группа 9878 А;Группа 9878 Б\"/>");
        log += UpdateTaskJobsTest.run("<AddAbonentGroup recipient=\"Список 9878\" abonentgroups=\"Группа 9878 Б; Группа 9878 В\"/>");

        assertEquals(List.of(List.of("Группа 9878 А"), List.of("Группа 9878 Б"), List.of("Группа 9878 В")), CourierTestHome.rows(
                "SELECT G.Name FROM RecipientList R JOIN RecipientListOrgs L ON L.RecipientList = R.ID"
                + " JOIN AbonentGroup G ON G.ID = L.AbonentGroup WHERE R.Name = 'Список 9878' ORDER BY G.Name"), log);
    }

    /** A crypto algorithm is saved through its named query, once per algorithm name. */
    @Test
    void cryptoAlgorithmIsAddedOnce() throws Exception {
        String task = "<AddCryptoAlgorithm name=\"Алгоритм 9879\" algname=\"Alg9879\" cryptoprovider=\"\""
                + " privatekeyfactory=\"PriretecCipherKF\" publickeystore=\"PriretecCipherKS\"/>";
        String log = UpdateTaskJobsTest.run(task);
        log += UpdateTaskJobsTest.run(task);

        assertEquals(List.of(List.of("Алгоритм 9879", "PriretecCipherKF")),
                CourierTestHome.rows("SELECT Name, PrivateKF FROM CryptoAlg WHERE AlgName = 'Alg9879'"), log);
    }

    /**
     * The organisation's rule, with its route and user groups, is stored where the account save clears an
     * organisation's rules by folder (RuleDoc of OrgPropertySaveHandlerBase.clearRules).
     */
    @Test
    void organisationsRuleIsWrittenWithRouteAndAccess() throws Exception {
        File dir = Files.createTempDirectory(CourierTestHome.dir().toPath(), "upgrade").toFile();
        Files.writeString(new File(dir, "rules.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rules><add orgName=\"ORG\">"
                + "<accesscontext><param value=\"Администраторы\"/></accesscontext><rulecontext>"
                + "<param name=\"title\" value=\"В хранилище\"/><param name=\"docType\" value=\"LETTER\"/>"
                + "<param name=\"folderBefore\" value=\"Исходящие\\Черновики\"/><param name=\"folderAfter\" value=\"Хранилище\"/>"
                + "<routecontext><param name=\"type\" value=\"Проверка\"/></routecontext></rulecontext></add></rules>");
        String log = UpdateTaskJobsTest.run(dir, "<UpdateRules filename=\"rules.xml\"/>");
        String rule = "(SELECT ID FROM RuleDoc WHERE FolderBefore = 5)";
        try {
            assertEquals(List.of(List.of("В хранилище", 3, "Проверка", 1)), CourierTestHome.rows("SELECT T.Name, R.FolderAfter,"
                    + " RT.Name, A.UserGroup FROM RuleDoc R JOIN RuleTitle T ON T.ID = R.RuleTitle JOIN RuleRoute RR ON RR.Rule = R.ID"
                    + " JOIN RouteType RT ON RT.ID = RR.RouteType JOIN RuleAccess A ON A.RuleID = R.ID WHERE R.FolderBefore = 5"), log);
        } finally {
            CourierTestHome.sql("DELETE FROM RuleRoute WHERE Rule IN " + rule, "DELETE FROM RuleAccess WHERE RuleID IN " + rule,
                    "DELETE FROM RuleDoc WHERE FolderBefore = 5");
        }
    }
}
