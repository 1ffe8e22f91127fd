package com.priretec.courier.crypto;

/**
  * маркировочный интерфейс.
  */
public interface ICryptoResult 
{
}
