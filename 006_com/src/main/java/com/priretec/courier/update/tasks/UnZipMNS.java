package com.priretec.courier.update.tasks;

/**
 * Задача UnZipRUS под другим именем.
 */
public class UnZipMNS extends UnZipRUS {}
