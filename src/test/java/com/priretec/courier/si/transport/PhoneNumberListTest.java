/*
 * Exercises DUNAccessContext's dial list: getNextNumber walks the phone list with a position kept
 * in the context, setSuccessPhone records the number that got through, and the move-to-top setting
 * decides whether the list is reordered. Each context is built with setDefaults first, then the
 * numbers, then the setting.
 */
package com.priretec.courier.si.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Dial-up numbers of a transport's access context: they are dialled in rotation, and the number
 * that got through is dialled first next time (moved to the top when the setting asks for it).
 */
class PhoneNumberListTest {

    /**
     * The numbers go straight into the list that getList returns, in the order given.
     */
    private static DUNAccessContext context(boolean moveSuccessTop, String... numbers) {
        DUNAccessContext ctx = new DUNAccessContext();
        ctx.setDefaults();
        ctx.getPhoneList().getList().addAll(Arrays.asList(numbers));
        ctx.getPhoneList().setMoveSuccessTop(moveSuccessTop);
        return ctx;
    }

    @Test
    void numbersRotateAndTheSuccessfulOneMovesToTheTop() {
        DUNAccessContext ctx = context(true, "111", "222", "333");
        assertEquals("111", ctx.getNextNumber().getNumber());
        assertEquals("222", ctx.getNextNumber().getNumber());
        assertEquals("333", ctx.getNextNumber().getNumber());
        // After the last number the position wraps to the first.
        assertEquals("111", ctx.getNextNumber().getNumber());
        assertEquals("222", ctx.getNextNumber().getNumber());

        // The number after 222 is 333; marking it successful with moving on puts it on top while
        // the rest keep their order, giving 333, 111, 222, and dialling starts again from 333.
        ctx.setSuccessPhone(ctx.getNextNumber());
        assertEquals(Arrays.asList("333", "111", "222"), ctx.getPhoneList().getList());
        assertEquals("333", ctx.getNextNumber().getNumber());
    }

    @Test
    void withoutMovingTheOrderStaysAndDiallingStartsAgainFromTheFirst() {
        DUNAccessContext ctx = context(false, "111", "222");
        ctx.getNextNumber();
        // 222 succeeds with moving off: the list is unchanged, and the next dial starts again from
        // 111.
        ctx.setSuccessPhone(ctx.getNextNumber());
        assertEquals(Arrays.asList("111", "222"), ctx.getPhoneList().getList());
        assertEquals("111", ctx.getNextNumber().getNumber());
    }

    @Test
    void aShorterListSetInBetweenIsDialledFromItsFirstNumber() {
        DUNAccessContext ctx = context(false, "111", "222", "333");
        ctx.getNextNumber();
        ctx.getNextNumber();
        // The position has passed two numbers when a one-number list replaces the old one; the
        // next dial gives 444 instead of going past the end.
        ctx.getPhoneList().setList(new Vector<>(Arrays.asList("444")));
        assertEquals("444", ctx.getNextNumber().getNumber());
    }

    @Test
    void anEmptyListGivesNoNumber() {
        DUNAccessContext ctx = context(true);
        // An empty list gives null, and setSuccessPhone(null) is accepted without an exception.
        assertNull(ctx.getNextNumber());
        ctx.setSuccessPhone(null);
        assertNull(ctx.getNextNumber());
    }
}
