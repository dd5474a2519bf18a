package com.qualadex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;

import com.qualadex.android.Debug;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Base of the app's dialogs without a title bar: the host activity as context, a loader manager,
 * the navigation item the subclass reads, the inflated layout, and a way to close with a result.
 */
public abstract class SuperDialogFragment extends DialogFragment {
    /**
     * Key of the result in the bundle sent, under the dialog's tag, by dismissWithResult.
     */
    public static final String KEY_RESULT = "key_result";

    Context mContext;
    LoaderManager mLoaderManager;
    NavigationItemAsset mNavigationItemAsset;
    View mDialogLayout;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        mLoaderManager = LoaderManager.getInstance(this);
    }

    /**
     * Closes the dialog and sends the result as a fragment result whose request key is the tag
     * the dialog was shown with.
     */
    void dismissWithResult(@NonNull String result) {
        Debug.v(result);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_RESULT, result);
        getParentFragmentManager().setFragmentResult(String.valueOf(getTag()), bundle);
        dismiss();
    }
}
