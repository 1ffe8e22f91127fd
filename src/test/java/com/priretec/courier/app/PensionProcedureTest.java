package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.server.ExecutionContext;

/**
 * The pension import procedure as the automation server runs it: created by class name,
 * initialised with its arguments, executed once with an execution context; it runs the import
 * that exchange/imports.xml names.
 */
class PensionProcedureTest {

    static Procedure procedure(Map<String, String> args) throws Exception {
        Procedure p = (Procedure) Class.forName("ru.priretec.courier.deploy.common.automate.ImportProcedure")
                .getDeclaredConstructor().newInstance();
        p.initialize(args);
        return p;
    }

    @Test
    void pensionImportRunsOnce() throws Exception {
        CourierTestHome.start();
        Map<String, String> args = new HashMap<>();
        args.put("importSystem", "Карты страхователей ПФР");
        ExecutionContext context = new ExecutionContext() {
            public void progress(String message) {
            }

            public void progress(String message, int current, int total) {
            }
        };

        // no insurer in the organisation list yet: nothing to create
        assertEquals("Импортировано: 0", procedure(args).execute(context, new Object[0]));
    }

    @Test
    void importIndexThatIsNoNumberIsRefused() throws Exception {
        Map<String, String> args = new HashMap<>();
        args.put("importIndex", "первый");
        assertThrows(ProcedureInitializationException.class, () -> procedure(args));
    }
}
