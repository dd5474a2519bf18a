// Stand-in (shape only) for an obfuscated internal type of the Apptimize SDK that com/apptimize/ll.java names.
// A visitor of ll nodes.
package com.apptimize;

interface r8 {
    boolean a(ll node);
}
