package com.priretec.courier.doc.sign;

/**
 * Constant names are lowercase, so valueOf needs these exact strings.
 */
public enum SignInfoAttributes {
    /** Сертификат подписи. */
    signkey,
    /** Алгоритм подписи. */
    signalg,
    /** Формат подписи. */
    signformat,
    /** Состояние подписи. */
    signstate,
    /** Дата подписи. */
    signdate
}
