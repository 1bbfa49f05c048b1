/*
 * Source-retained annotation holding the numeric ad SDK type codes one through five.
 */
package com.fenbetec.ad;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AdTypes {
    int TYPE_1 = 0x01;
    int TYPE_2 = 0x02;
    int TYPE_3 = 0x03;
    int TYPE_4 = 0x04;
    int TYPE_5 = 0x05;
}
