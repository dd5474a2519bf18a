package com.qualadex.android.model;

/**
 * One slide of the preferred purchase order modal, as listed per classification in the
 * preferred_po_modal_slides product var, or the built-in default slide.
 */
public class PreferredPoModalSlide {
    public int order;
    public int attachment_id;
    public String line1;
    public String line2;
    /**
     * Set only on the built-in slide, which shows the default graphic.
     */
    public boolean showDefaultImage;
}
