package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.backup.DocArhiver;

import java.awt.Dialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * CM-08: on exit the archiving hook offers to archive once per period and remembers when it asked;
 * within the period it lets the user leave without asking.
 */
class ArchiveOnExitTest {

    @Test
    void archivingIsOfferedOncePerPeriod() throws Exception {
        MainFrame frame = CourierTestHome.start();
        Files.writeString(new File(CourierTestHome.dir(), "config/ArchiverConfig.xml").toPath(),
                "<ArchFolders><PeriodRunArch>30</PeriodRunArch><Folders><Folder name=\"Хранилище\"/></Folders></ArchFolders>",
                StandardCharsets.UTF_8);
        DocArhiver hook = new DocArhiver();

        CompletableFuture<Boolean> first = CompletableFuture.supplyAsync(() -> hook.isPermitToExit(frame));
        Dialog ask = waitDialog(d -> !findAll(d, JOptionPane.class).isEmpty()
                && "Выполнить архивирование документов?".equals(findAll(d, JOptionPane.class).get(0).getMessage()), "archive question");
        click(ask, "No");
        assertTrue(first.get(30, TimeUnit.SECONDS));
        assertEquals(1, CourierTestHome.rows("SELECT LastDate FROM ModelArchInfo WHERE UserNameID = ?", 1).size());

        assertTrue(CompletableFuture.supplyAsync(() -> hook.isPermitToExit(frame)).get(30, TimeUnit.SECONDS));
    }
}
