package com.qualadex.android.model;

/**
 * An asset that an asset association can point to (topic, flashcard, attachment, grouping).
 */
public interface AssetAssociable {
    int getId();

    int getAssetId();

    String getAssetAssociationButtonText();

    void setAssetAssociationButtonText(String assetAssociationButtonText);

    int getAssetAssociationOrder();

    void setAssetAssociationOrder(int assetAssociationOrder);

    String getAssetAssociationAssetAContext();
}
