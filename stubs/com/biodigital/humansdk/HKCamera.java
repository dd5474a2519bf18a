// Stand-in for BioDigital HumanKit's HKCamera: passed to HKHumanInterface callbacks; no members are used.
package com.biodigital.humansdk;

public class HKCamera {
}
