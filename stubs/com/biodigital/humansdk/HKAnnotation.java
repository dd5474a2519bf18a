// Stand-in for BioDigital HumanKit's HKAnnotation: passed to HKHumanInterface callbacks; no members are used.
package com.biodigital.humansdk;

public class HKAnnotation {
}
