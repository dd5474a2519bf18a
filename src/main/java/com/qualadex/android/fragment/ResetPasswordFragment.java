/*
 * Collects an email address for a password reset. It sets up the shared email field and action
 * button from the account base class, enables the button only while the email is valid, and on
 * click hands the field text to the host activity's resetPassword. A product variable can hide the
 * graphic view.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

public class ResetPasswordFragment extends BaseUserAccountFragment {

    public ResetPasswordFragment() {
        // Required empty public constructor
    }

    public static ResetPasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    void onActionButtonClick() {
        super.onActionButtonClick();
        ((UserAccountActivity) mContext).resetPassword(getFieldText(mEmailInput));
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        int id = view.getId();
        // Only the action button is handled here, and any other view routed to this listener is
        // ignored.
        if (id == R.id.action_button) {
            onActionButtonClick();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reset_password, container, false);

        TextView titleView = mView.findViewById(R.id.title);
        titleView.setText(R.string.well_email_instructions);

        // Setup fields.
        setupEmailInput(EditorInfo.IME_ACTION_GO);

        // Setup action button.
        setupActionButton(R.id.action_button);
        // This depends on setupActionButton having found the button for this id just before.
        mActionButton.setText(R.string.send);

        // Check if "Tangram Graphic" should be shown.
        boolean isHideGraphic = AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false);
        // The variable defaults to false, so the graphic stays visible unless the product variable
        // turns it off.
        if (isHideGraphic) {
            mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    void updateActionButtonState() {
        // The email state is the only input checked, so the button is enabled exactly when the
        // email field is VALID.
        setActionButtonEnabled(mEmailState == InputFieldState.VALID);
    }
}
