package com.priretec.courier.ext.process.ved;

/**
 * Процесс подписания для ВЭД
 */
public class Poster extends com.priretec.courier.ext.process.Poster {
}
