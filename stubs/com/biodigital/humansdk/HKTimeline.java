// Stand-in for BioDigital HumanKit's HKTimeline: passed to HKHumanInterface callbacks; no members are used.
package com.biodigital.humansdk;

public class HKTimeline {
}
