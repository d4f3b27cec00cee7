package com.welsaza.library.nfc.tech.chip.protocol;

/**
 * Marker for the register and constant sets of a chip or board (see STRegister).
 */
public interface RegisterHandler {
}
