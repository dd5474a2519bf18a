// Stand-in (shape only) for an obfuscated internal type of the Apptimize SDK that com/apptimize/ll.java names.
// A node of the SDK's experiment tree: its condition and trigger lists, children, and a visitor.
package com.apptimize;

import java.util.List;

interface y {
    List<t8> b();

    List<t8> c();

    List<y> d();

    boolean a(r8 visitor);
}
