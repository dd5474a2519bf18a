/*
 * Builds and shows a blocking progress dialog. newInstance stores the message and turns off
 * cancelling. onCreateDialog builds, in code, a row with a spinner beside that message. show and
 * cancel add and remove the fragment.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.R;
import com.qualadex.android.Utils;

/**
 * Dialog with a spinner and a message, shown while a task runs; the user cannot dismiss it.
 */
public class LoadingDialogFragment extends DialogFragment {
    private static final String ARGS_MESSAGE = "args_message";

    public static LoadingDialogFragment newInstance(@Nullable String message) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGS_MESSAGE, message);
        fragment.setArguments(arguments);
        // Set here so back presses and touches outside never close the dialog; only cancel or
        // dismiss can remove it.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // One padding value sets both the inset around the row and the gap between the spinner and
        // the text.
        int padding = getResources().getDimensionPixelSize(R.dimen.global_padding);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setPadding(padding, 0, 0, 0);
        // A null message leaves the text view empty beside the spinner.
        message.setText(requireArguments().getString(ARGS_MESSAGE));
        layout.addView(message);
        return new AlertDialog.Builder(context).setView(layout).create();
    }

    /**
     * Shows the dialog over the activity of the context.
     */
    public void show(@NonNull Context context) {
        // Utils.getActivity must resolve the context to a FragmentActivity, or the cast throws.
        // The tag is the class's simple name.
        show(((FragmentActivity) Utils.getActivity(context)).getSupportFragmentManager(), LoadingDialogFragment.class.getSimpleName());
    }

    public void cancel() {
        // Allows state loss, so a task that finishes after the host saved its state can still
        // remove the dialog instead of throwing IllegalStateException.
        dismissAllowingStateLoss();
    }
}
