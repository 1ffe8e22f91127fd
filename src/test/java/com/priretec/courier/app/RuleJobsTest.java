/*
 * Runs operations of the main window's Rules menu on a letter selected in Подготовка and checks
 * the letter's folder in the Doc table. The rule helper is also used from other tests once start
 * has set frame.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.ui.action.MultiAction;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rule operations of the main window's Rules menu run their route executors and
 * move the documents on.
 */
class RuleJobsTest {
    /**
     * Set by start and copied to DocumentJobsTest.frame; rule reads its actions.
     */
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
        DocumentJobsTest.frame = frame;
    }

    /** Runs the rule operation of the menu offered for the selected documents. */
    static void rule(String name) throws Exception {
        MultiAction rules = (MultiAction) frame.getAction("RuleAction");
        // Waits until the RuleAction menu is enabled for the selection before its operations are
        // read.
        DocumentJobsTest.waitShowing(() -> rules.isEnabled(), "rule operations offered");
        // Matches the entry by its NAME and skips null entries; get throws if no entry has that
        // name.
        Action action = onEdt(() -> rules.getActionList().getActionList().stream()
                .filter(a -> a != null && name.equals(a.getValue(Action.NAME))).findFirst().get());
        // Queued on the event thread and not awaited, so windows the operation opens don't block
        // the caller.
        SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(frame, 0, name)));
    }

    @Test
    void ruleChecksTheLetterAndMovesItToTheStore() throws Exception {
        int id = DocumentJobsTest.newLetter("По правилу");
        DocumentJobsTest.select("Подготовка", id);

        rule("В хранилище");
        // Polled, since the operation runs on the event thread after rule returns.
        DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ? AND Folder = 3", id).size() == 1,
                "moved to the store");
    }

    @Test
    void letterThatFailsTheRulesCheckStaysWhereItIs() throws Exception {
        // The letter made with an empty argument is the one the rule's check refuses.
        int id = DocumentJobsTest.newLetter("");
        DocumentJobsTest.select("Подготовка", id);

        rule("В хранилище");
        // Waits for the errors window the refused check opens and disposes it; the letter's Folder
        // must still be 2.
        java.awt.Window errors = SignJobsTest.resultFrame();
        onEdt(errors::dispose);
        assertEquals(List.of(List.of(2)), CourierTestHome.rows("SELECT Folder FROM Doc WHERE ID = ?", id));
    }
}
