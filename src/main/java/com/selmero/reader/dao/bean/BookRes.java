package com.selmero.reader.dao.bean;

/**
 * Decryption resource (key) of a book as the server answers the resource request. The key
 * endpoints always refuse here, so no field of it is read.
 */
public class BookRes {
}
