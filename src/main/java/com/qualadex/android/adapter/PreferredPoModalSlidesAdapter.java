/*
 * Builds the slides for an upgrade modal from a product variable that holds JSON keyed by
 * classification id, and shows each slide as an image with two lines of text. The constructor
 * loads the active user, that user's classification and the JSON, takes the array under the
 * classification's id, and sorts it by each slide's order field. When any step yields nothing, a
 * single built-in slide with a default image and two fixed strings takes its place, so the list is
 * never empty. Each holder binds the slide at its adapter position, loading the attachment image
 * with Picasso or falling back to the default drawable.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.PreferredPoModalSlide;
import com.qualadex.android.model.UserAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter that displays a collection of {@link PreferredPoModalSlide}s.
 */
public class PreferredPoModalSlidesAdapter extends RecyclerView.Adapter<PreferredPoModalSlidesAdapter.ModalSlideHolder> {

    /**
     * Replaced during construction; once setPreferredPoModalSlides returns, it holds at least one
     * slide.
     */
    private ArrayList<PreferredPoModalSlide> mPreferredPoModalSlides = new ArrayList<>();
    private Context mContext;

    public PreferredPoModalSlidesAdapter(@NonNull Context context) {
        mContext = context;
        setPreferredPoModalSlides();
    }

    private void setPreferredPoModalSlides() {
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (userAsset != null) {
            BaseAsset classification = AssetHelper.loadClassification(mContext, userAsset);
            if (classification != null) {
                // The stored value is a JSON object; a missing variable falls back to "{}", which
                // parses to an object with no key for any classification.
                String webSlidesJson = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.preferred_po_modal_slides), "{}");
                try {
                    JsonElement webSlidesJsonTree = JsonParser.parseString(webSlidesJson);
                    if (webSlidesJsonTree.isJsonObject()) {
                        JsonObject propertyJson = webSlidesJsonTree.getAsJsonObject();
                        // Keys are classification ids written as strings, so an id of 12 looks up
                        // the member named "12".
                        JsonElement productJson = propertyJson.get(String.valueOf(classification.getId()));
                        if (productJson != null) {
                            Gson gson = new Gson();
                            TypeToken<ArrayList<PreferredPoModalSlide>> typeToken = new TypeToken<ArrayList<PreferredPoModalSlide>>() {};
                            // Gson returns null when the member is JSON null; the check below
                            // treats that the same as an empty list.
                            mPreferredPoModalSlides = gson.fromJson(productJson, typeToken.getType());
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }

        // Create a simple default slide if no preferred slides exist for this product.
        if (mPreferredPoModalSlides == null || mPreferredPoModalSlides.size() == 0) {
            final PreferredPoModalSlide preferredPoModalSlide = new PreferredPoModalSlide();
            preferredPoModalSlide.showDefaultImage = true;
            preferredPoModalSlide.line1 = mContext.getString(R.string.experience_the_benefits_of_membership);
            preferredPoModalSlide.line2 = mContext.getString(R.string.your_membership_includes_support);
            mPreferredPoModalSlides = new ArrayList<PreferredPoModalSlide>() {{
                add(preferredPoModalSlide);
            }};
        } else {
            // Make sure the slides are ordered properly.
            Collections.sort(mPreferredPoModalSlides, (slide1, slide2) -> Integer.compare(slide1.order, slide2.order));
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPreferredPoModalSlides.size();
    }

    /**
     * Get the modal slide at the given position that can be bound to a ModalSlideHolder.
     * @param position The position that holds the modal slide.
     * @return the PreferredPoModalSlide at the given position.
     */
    @Nullable
    public PreferredPoModalSlide getModalAtPosition(int position) {
        // Returns null only for a null or empty list; an index outside the list still throws from
        // get.
        if (mPreferredPoModalSlides != null && mPreferredPoModalSlides.size() != 0) {
            return mPreferredPoModalSlides.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ModalSlideHolder holder, int position) {
        holder.bind();
    }

    @NonNull
    @Override
    public ModalSlideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ModalSlideHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.preferred_po_modal_slide, parent, false));
    }

    class ModalSlideHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView attachmentImage;
        TextView line1, line2;

        ModalSlideHolder(View itemView) {
            super(itemView);

            attachmentImage = itemView.findViewById(R.id.attachment_image);
            line1 = itemView.findViewById(R.id.line1);
            line2 = itemView.findViewById(R.id.line2);
        }

        @Override
        public void bind() {
            // Reads the holder's current adapter position rather than a passed index, so the
            // holder must be attached to this adapter when bind runs.
            PreferredPoModalSlide preferredPoModalSlide = mPreferredPoModalSlides.get(getAdapterPosition());

            // Cancelling any pending load and clearing the drawable stops a recycled holder from
            // showing, or later receiving, the previous slide's image.
            Picasso.get().cancelRequest(attachmentImage);
            attachmentImage.setImageDrawable(null);

            String imagePath = null;
            AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext.getContentResolver(), preferredPoModalSlide.attachment_id);
            if (attachmentAsset != null) {
                // Set only when the attachment loads, so a non-empty path below also means
                // attachmentAsset is non-null.
                imagePath = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);
            }

            // Use the image path if possible, otherwise use a default image.
            if (!TextUtils.isEmpty(imagePath)) {
                Picasso.get().load(imagePath).into(attachmentImage);
                attachmentImage.setContentDescription("Attachment Id: " + attachmentAsset.getId());
            } else if (preferredPoModalSlide.showDefaultImage) {
                attachmentImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mastery_preferred_upgrade));
                attachmentImage.setContentDescription("Default Image");
            }

            // Populate the text fields.
            line1.setText(preferredPoModalSlide.line1);
            line2.setText(preferredPoModalSlide.line2);
        }
    }
}
