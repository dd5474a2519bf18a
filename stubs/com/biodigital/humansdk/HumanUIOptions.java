// Stand-in for BioDigital HumanKit's HumanUIOptions: the renderer's UI options.
package com.biodigital.humansdk;

public enum HumanUIOptions {
    all
}
