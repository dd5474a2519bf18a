// Stand-in for BioDigital HumanKit's HKServicesInterface: the outcome of HKServices.setup.
package com.biodigital.humansdk;

public interface HKServicesInterface {
    void onValidSDK();

    void onInvalidSDK();

    void onModelDownloaded(String title);

    void onModelsLoaded();
}
