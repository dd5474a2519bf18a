/*
 * An alert dialog fragment set up by a Builder, which it keeps by reference rather than in its
 * arguments. create hands over the builder and the cancelable flag. onCreateDialog inflates
 * dialog_custom, fills the optional icon and graphic, the title and the subtitle, and adds an
 * AlertDialog button only where a text was set. show finds the FragmentActivity behind the
 * builder's context and shows the dialog under the class's simple name.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.R;
import com.qualadex.android.Utils;

/**
 * Alert made by its Builder: an optional icon or graphic layout, a title, a subtitle and up to
 * three buttons. A button runs its listener, if any, and closes the dialog.
 */
public class CustomDialogFragment extends DialogFragment {
    /**
     * Set only by Builder.create and never saved in the fragment's state, so it lives only as long
     * as this instance.
     */
    private Builder mBuilder;

    /**
     * Collects the dialog's parts; create() makes the dialog.
     */
    public static class Builder {
        private final Context mContext;
        /**
         * For each resource id here, 0 means unset, and onCreateDialog then skips that part and
         * keeps the layout's defaults.
         */
        @DrawableRes
        private int mIcon;
        @DimenRes
        private int mIconSize;
        @LayoutRes
        private int mGraphicLayout;
        private CharSequence mTitle;
        @DimenRes
        private int mTitleSize;
        private CharSequence mSubTitle;
        /**
         * Text and listener of the positive, negative and neutral buttons.
         */
        private final int[] mButtonTexts = new int[3];
        /**
         * Index 0 is positive, 1 negative and 2 neutral. A text of 0 leaves the button out. A null
         * listener still gives a button, which only closes the dialog.
         */
        private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];
        /**
         * Passed to DialogFragment.setCancelable by create.
         */
        private boolean mCancelable = true;

        public Builder(@NonNull Context context) {
            mContext = context;
        }

        public Builder setIcon(@DrawableRes int icon) {
            mIcon = icon;
            return this;
        }

        public Builder setIconSize(@DimenRes int iconSize) {
            mIconSize = iconSize;
            return this;
        }

        public Builder setGraphicLayout(@LayoutRes int graphicLayout) {
            mGraphicLayout = graphicLayout;
            return this;
        }

        public Builder setTitle(@StringRes int title) {
            // The string is resolved at once with the builder's context.
            return setTitle(mContext.getString(title));
        }

        public Builder setTitle(@Nullable CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitleSize(@DimenRes int titleSize) {
            mTitleSize = titleSize;
            return this;
        }

        public Builder setSubTitle(@StringRes int subTitle) {
            return setSubTitle(mContext.getString(subTitle));
        }

        public Builder setSubTitle(@Nullable CharSequence subTitle) {
            mSubTitle = subTitle;
            return this;
        }

        public Builder setPositiveButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setNegativeButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNeutralButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            return setButton(2, text, listener);
        }

        /**
         * Setting the same button again replaces both its text and its listener.
         */
        private Builder setButton(int index, @StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            mButtonTexts[index] = text;
            mButtonListeners[index] = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public CustomDialogFragment create() {
            CustomDialogFragment fragment = new CustomDialogFragment();
            fragment.mBuilder = this;
            fragment.setCancelable(mCancelable);
            return fragment;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system (rotation, restored process): the builder and its listeners
        // are gone, so the dialog closes instead of being made again.
        if (mBuilder == null) {
            // With showsDialog false, onCreateDialog is not called, so the null builder is never
            // read.
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // Inflated without a parent because the AlertDialog takes it through setView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        if (mBuilder.mIcon != 0) {
            ImageView icon = view.findViewById(R.id.icon);
            icon.setImageResource(mBuilder.mIcon);
            icon.setVisibility(View.VISIBLE);
            if (mBuilder.mIconSize != 0) {
                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                // Width and height get the same pixel size, so the icon is square; the params are
                // changed in place before the view is laid out.
                layoutParams.width = layoutParams.height = getResources().getDimensionPixelSize(mBuilder.mIconSize);
            }
        }
        if (mBuilder.mGraphicLayout != 0) {
            // attachToRoot is true, so the graphic is added to the R.id.graphic container rather
            // than returned alone.
            LayoutInflater.from(context).inflate(mBuilder.mGraphicLayout, view.findViewById(R.id.graphic), true);
        }
        TextView title = view.findViewById(R.id.title);
        title.setText(mBuilder.mTitle);
        if (mBuilder.mTitleSize != 0) {
            // getDimension already returns pixels, hence COMPLEX_UNIT_PX, which keeps the value
            // from being scaled a second time.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(mBuilder.mTitleSize));
        }
        TextView subTitle = view.findViewById(R.id.subtitle);
        subTitle.setText(mBuilder.mSubTitle);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
        // Each button is added only when its text resource is non-zero; with none set the dialog
        // has no buttons.
        if (mBuilder.mButtonTexts[0] != 0) {
            builder.setPositiveButton(mBuilder.mButtonTexts[0], mBuilder.mButtonListeners[0]);
        }
        if (mBuilder.mButtonTexts[1] != 0) {
            builder.setNegativeButton(mBuilder.mButtonTexts[1], mBuilder.mButtonListeners[1]);
        }
        if (mBuilder.mButtonTexts[2] != 0) {
            builder.setNeutralButton(mBuilder.mButtonTexts[2], mBuilder.mButtonListeners[2]);
        }
        return builder.create();
    }

    /**
     * Shows the dialog over the activity of the builder's context.
     */
    public void show() {
        // The cast needs the builder's context to lead to a FragmentActivity.
        show(((FragmentActivity) Utils.getActivity(mBuilder.mContext)).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
    }
}
