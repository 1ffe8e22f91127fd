package com.priretec.ui.awt;

import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * Класс MouseRandom предназначен для получения
 * последовательности случайных байтов на
 * основе ввода пользователя.
 * Получаемая последовательность далее
 * используется в качестве зацепки для ГПСЧ
 * {@link java.security.SecureRandom}.
 */
public final class MouseRandom extends SecureRandomSpi {

    /**
     * Shared by all instances: the user is asked for input only while seeder is still null.
     */
    private static SecureRandom seeder;

    private static final String
                            MOUSE_IMAGE = "com/priretec/ui/image/mouse.jpg",
                            SECURE_RANDOM_ALGORITHM = "SHA1PRNG";

    private SecureRandom shaRandom;
    private boolean seeded;

    /**
     * Blocks until the modal dialog closes. With no active window, a temporary frame is made as
     * owner and disposed afterwards.
     */
    private static byte[] getUserSeed() {
        Window parent = UITools.getActiveWindow();

        boolean tmpFrame = false;

        if (parent == null) {
            parent = new Frame("Temp frame for MouseRandom");
            tmpFrame = true;
        }

        // Any active window that is not a Frame is cast to Dialog, so the active window must be
        // one of the two.
        MouseDialog dialog = (parent instanceof Frame)
                                ? new MouseDialog((Frame)parent, MOUSE_IMAGE)
                                : new MouseDialog((Dialog)parent, MOUSE_IMAGE);

        dialog.setVisible(true);

        if (tmpFrame)
            parent.dispose();

        return dialog.getRawData();

    }

    /**
     * Создает генератор случайной
     * последовательности байтов.
     * @throws NoSuchAlgorithmException
     *         выбрасывается в случае
     *         отсутствия алгоритма
     */
    public MouseRandom() throws NoSuchAlgorithmException {
        shaRandom = SecureRandom.getInstance(SECURE_RANDOM_ALGORITHM);
    }

    /**
     * Устанавливает код, определяющий начальное состояние
     * формируемой последовательности.
     * @param seed последовательность байтов, которая будет положена в основу
     * отдаваемых случайных последовательностей.
     */
    protected void engineSetSeed(byte[] seed) {
        shaRandom.setSeed(seed);
        seeded = true;
    }

    /**
     * Получает случайную последовательность байтов.
     * @param bytes сформированное случайное значение.
     */
    protected void engineNextBytes(byte[] bytes) {
        // An unseeded instance seeds itself with 64 bytes from the shared seeder; calling setSeed
        // first skips the dialog.
        if (!seeded) {
            engineSetSeed(engineGenerateSeed(64));
        }
        shaRandom.nextBytes(bytes);
    }

    /**
     * Формирует случайную последовательность, длина которой
     * задается численным параметром.
     * @param numBytes требуемая длина последовательности байтов
     * @return последовательность байтов, сгенерированная в соответствии
     * с введенными параметрами
     */
    protected byte[] engineGenerateSeed(int numBytes) {
        byte[] seed = new byte[numBytes];
        // Draws from the shared seeder, creating it on first use.
        if (seeder == null) {
            try {
                seeder = SecureRandom.getInstance(SECURE_RANDOM_ALGORITHM);
                seeder.setSeed(getUserSeed());
            }
            catch (NoSuchAlgorithmException ex) {
                throw (RuntimeException)new RuntimeException(ex.toString()).initCause(ex);
            }
        }
        seeder.nextBytes(seed);
        return seed;
    }

}
