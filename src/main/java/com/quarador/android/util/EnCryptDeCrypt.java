package com.quarador.android.util;

/**
 * Only its class object is used: the app's DES helpers lock on it so that one cipher runs at a
 * time.
 */
public class EnCryptDeCrypt {
}
