// Stand-in for a Baidu mobads SDK setting (short name kept as the tree uses it): keeps the number it is told
// (the splash passes 30 after launch); sends nothing.
package com.baidu.mobads;

public class p {

    private static int value;

    public static void b(int number) {
        value = number;
    }
}
