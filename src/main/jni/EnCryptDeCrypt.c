/*
 * The project's JNI library EnCryptDeCrypt, loaded by Utils/EnCryptDeCrypt's static block.
 * Its one native method is never called, so the library holds no functions.
 */
