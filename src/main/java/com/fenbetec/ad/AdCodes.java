/*
 * Holds plain int constants grouped as codes, modes, positions and indexes, which any class can
 * read through the interface or by implementing it. Every value is a compile-time constant, so
 * callers get it inlined and must be recompiled if one changes. Each constant's value equals the
 * number in its name, some written in hex (0x0C is 12, 0x17 is 23).
 */
package com.fenbetec.ad;

public interface AdCodes {
    int CODE_10 = 10;

    int CODE_12 = 0x0C;

    int CODE_13 = 0x0D;

    int CODE_14 = 0x0E;

    int CODE_15 = 0x0F;

    int CODE_16 = 0x10;

    int CODE_17 = 0x11;

    /**
     * CODE_0_FIRST and CODE_0_SECOND both hold 0, so they can't tell two cases apart, and using
     * both as labels in one switch would not compile.
     */
    int CODE_0_FIRST = 0;

    int CODE_0_SECOND = 0;

    int CODE_1 = 1;

    int CODE_2 = 2;

    int CODE_3 = 3;

    int CODE_4 = 4;

    int CODE_5 = 5;

    int CODE_6 = 6;

    int CODE_7 = 7;

    int CODE_8 = 8;

    int CODE_23 = 0x17;

    int MODE_0 = 0;

    int MODE_1 = 1;

    int MODE_2 = 2;

    /**
     * The POSITION values run 0 to 14 and then 20.
     */
    int POSITION_0 = 0;
    int POSITION_1 = 1;
    int POSITION_2 = 2;

    int POSITION_3 = 3;

    int POSITION_4 = 4;

    int POSITION_5 = 5;

    int POSITION_6 = 6;

    int POSITION_7 = 7;

    int POSITION_8 = 8;

    int POSITION_9 = 9;

    int POSITION_10 = 10;

    int POSITION_11 = 11;

    int POSITION_12 = 12;

    int POSITION_13 = 13;

    int POSITION_14 = 14;

    int POSITION_20 = 20;


    int INDEX_0 = 0;
    int INDEX_1 = 1;
    int INDEX_2 = 2;
    int INDEX_3 = 3;
    int INDEX_4 = 4;
    int INDEX_5 = 5;
    int INDEX_6 = 6;
    int INDEX_7 = 7;
    int INDEX_8 = 8;
    int INDEX_9 = 9;
}
