package com.zalvidex.momo.websocket;

/**
 * Kind of a one-to-one call, passed to CallFragment under "key_base_bean".
 */
public enum CallType {
    /**
     * The explicit value, not the ordinal, is the number to use; reordering the constants does not
     * change it.
     */
    Call(1),
    /** Answer a preview request (socket PVSC, BaseApplication.startAnswerPreview). */
    Preview(2);

    private final int value;

    CallType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
