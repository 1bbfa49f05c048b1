// Stand-in for a Baidu mobads SDK switch (short name kept as the tree uses it): keeps the flag it is told at SDK
// setup; sends nothing.
package com.baidu.mobads;

public class b_2 {

    private static boolean enabled;

    public static void a(boolean enable) {
        enabled = enable;
    }
}
