/*
 * Tests a SecureRandom built on the MouseRandom engine: asking for bytes opens a dialog that
 * gathers mouse moves, and the request is served only once enough moves were read. The test asks
 * for 32 bytes on a pool thread, feeds synthetic moves to the dialog's first child until the
 * request completes, then checks that the dialog closed within 10000 moves and that not every byte
 * is zero.
 */
package com.priretec.ui.awt;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.security.SecureRandom;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/** F12-18: the first random bytes are seeded from the user's mouse movements. */
class MouseRandomTest {

    /** SecureRandom over the provider's MouseRandom engine. */
    static class MouseSecureRandom extends SecureRandom {
        MouseSecureRandom() throws Exception {
            // Uses SecureRandom's protected constructor that takes an engine and a provider, with
            // no provider given.
            super(new MouseRandom(), null);
        }
    }

    @Test
    void mouseMovesSeedTheGenerator() throws Exception {
        SecureRandom random = new MouseSecureRandom();
        // Run on a pool thread because nextBytes waits for the mouse moves that this thread has to
        // supply.
        CompletableFuture<byte[]> bytes = CompletableFuture.supplyAsync(() -> {
            byte[] b = new byte[32];
            random.nextBytes(b);
            return b;
        });
        MouseDialog dlg = (MouseDialog) waitDialog(d -> d instanceof MouseDialog, "mouse dialog");
        Component image = onEdt(() -> dlg.getComponent(0));
        assertTrue(onEdt(() -> image.getWidth() > 0 && image.getHeight() > 0), "room to move the mouse in");
        int i = 0;
        // The cap makes a dialog that never finishes end the loop instead of spinning forever.
        while (!bytes.isDone() && i < 10000) {
            int n = i++;
            // Each move has its own timestamp and a point that wraps within 300 by 150; move 100
            // goes to (100, 100), since 700 mod 150 is 100.
            onEdt(() -> image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_MOVED,
                    System.currentTimeMillis() + n, 0, n % 300, (n * 7) % 150, 0, false)));
        }
        byte[] result = bytes.get();
        assertFalse(dlg.isDisplayable(), "dialog closes when enough moves were read");
        assertTrue(i < 10000);
        boolean allZero = true;
        for (byte b : result) {
            allZero &= b == 0;
        }
        assertFalse(allZero);
    }
}
