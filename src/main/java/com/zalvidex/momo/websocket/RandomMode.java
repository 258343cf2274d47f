package com.zalvidex.momo.websocket;

/**
 * Message keys of the socket protocol (the "key" field; valueOf maps a received key to its
 * constant) and the error codes carried in EM / PC messages.
 */
public enum RandomMode {
    /**
     * Renaming a constant changes the key sent and accepted on the wire; valueOf throws
     * IllegalArgumentException for an unknown key.
     */
    SC, AC, PVBC, ST, CC, PVAC, MC, NM, PCM, RG, EM, PC, PD, PCU, OPD, QS, PVSC, HB, SBM, RC, PF, PB,
    COM, SHB, SHS,
    EM_NOT_ENOUGH, EM_CANNOT_CHAT;

    /**
     * The text sent on the wire for this constant: its name.
     */
    public String getValue() {
        return name();
    }
}
