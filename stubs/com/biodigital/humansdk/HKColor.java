// Stand-in for BioDigital HumanKit's HKColor: passed to HKHumanInterface callbacks; no members are used.
package com.biodigital.humansdk;

public class HKColor {
}
