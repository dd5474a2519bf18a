/*
 * Ties the floating navigation menu of an asset screen to the bookmark and note states of the
 * asset set through setSyncableAsset. setupMenu builds a hidden grid of buttons, one per
 * navigation item of a named group, beneath a floating button that toggles it. A tapped item is
 * handled here first and then passed to ViewActions.onMenuItemSelected. Views registered with
 * syncUi are shown or hidden from the stored states. Each change that can alter a state, such as a
 * new asset, a new registration, or a saved bookmark or note, runs syncUi again.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * CoordinatorLayout of the topic and monograph screens: a floating button opening a menu of the
 * product's navigation items for the shown asset (bookmark it, add a note, or open another
 * destination), and views shown while the asset is bookmarked or has a note.
 */
public class CustomCoordinatorLayout extends CoordinatorLayout {

    /**
     * Told of the actions taken on the screen.
     */
    public interface ViewActions {
        void onButtonAssetTrayClick();

        void onButtonPrimaryClick();

        void onButtonSecondaryClick(@NonNull AssetAssociable asset);

        void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset);
    }

    /**
     * Ids of the views shown while the asset has the state a destination creates.
     */
    private final HashMap<String, Integer> mSyncViewIds = new HashMap<>();
    /**
     * The asset whose states are shown and changed; while it is null, registered views stay hidden
     * and bookmark and note items do nothing.
     */
    private Syncable mSyncableAsset;

    public CustomCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the view with the given id only while the asset has the state that the destination
     * ("create_bookmark" or "create_note") creates.
     */
    public void syncUi(@NonNull String destination, @IdRes int viewId) {
        // One view per destination: registering again replaces the earlier id, and visibility is
        // set at once from the current asset.
        mSyncViewIds.put(destination, viewId);
        syncUi();
    }

    public void setSyncableAsset(@Nullable Syncable syncableAsset) {
        mSyncableAsset = syncableAsset;
        syncUi();
    }

    private void syncUi() {
        for (Map.Entry<String, Integer> entry : mSyncViewIds.entrySet()) {
            // findViewById searches this layout's own views; an id not found here is skipped
            // rather than treated as an error.
            View view = findViewById(entry.getValue());
            if (view != null) {
                view.setVisibility(hasState(entry.getKey()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    private boolean hasState(@NonNull String destination) {
        if (mSyncableAsset == null) {
            return false;
        }
        switch (destination) {
            case NavigationDestination.CREATE_BOOKMARK:
                BookmarkState bookmarkState = AssetHelper.loadBookmarkState(getContext(), mSyncableAsset, null);
                // A bookmark state counts only while it is not deleted, whereas any stored note
                // state counts, empty or not.
                return bookmarkState != null && !bookmarkState.isDeleted();
            case NavigationDestination.CREATE_NOTE:
                return AssetHelper.loadNoteState(getContext(), mSyncableAsset, null) != null;
            default:
                // Any other destination never shows its view.
                return false;
        }
    }

    /**
     * Adds the floating menu button. Its menu holds the items of the navigation group with the
     * given name, in the given number of columns; nothing is added when the group has no item.
     */
    public void setupMenu(int columns, @NonNull String navigationGroupName, @NonNull ViewActions viewActions) {
        Context context = getContext();
        NavigationGroupAsset group = AssetHelper.loadNavigationGroupByName(context.getContentResolver(), navigationGroupName);
        // A group name that isn't found gives an empty list, so setupMenu returns without adding
        // anything.
        ArrayList<NavigationItemAsset> items = group == null ? new ArrayList<>()
                : AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, group.getId(), null);
        Debug.v("menu: %s, items: %d", navigationGroupName, items.size());
        if (items.isEmpty()) {
            return;
        }

        GridLayout menu = new GridLayout(context);
        menu.setColumnCount(columns);
        // Starts hidden; only the floating button and item taps change its visibility.
        menu.setVisibility(View.GONE);
        for (NavigationItemAsset item : items) {
            MaterialButton button = new MaterialButton(context);
            button.setText(item.getName());
            button.setOnClickListener(view -> {
                // The menu closes first, then the item is handled here, and the callback runs for
                // every tapped item, purchased or not.
                menu.setVisibility(View.GONE);
                onMenuItemClick(item);
                viewActions.onMenuItemSelected(item);
            });
            menu.addView(button);
        }

        FloatingActionButton menuButton = new FloatingActionButton(context);
        menuButton.setImageResource(R.drawable.icon_arrow_drop_up);
        menuButton.setContentDescription(navigationGroupName);
        menuButton.setOnClickListener(view -> menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        // The vertical holder puts the menu above the floating button, with both aligned to the
        // end edge.
        LinearLayout holder = new LinearLayout(context);
        holder.setOrientation(LinearLayout.VERTICAL);
        holder.setGravity(Gravity.END);
        holder.addView(menu);
        holder.addView(menuButton);
        int margin = getResources().getDimensionPixelSize(R.dimen.global_padding);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.setMargins(margin, margin, margin, margin);
        addView(holder, layoutParams);
    }

    private void onMenuItemClick(@NonNull NavigationItemAsset item) {
        Context context = getContext();
        Debug.v(item);
        // An item that isn't purchased opens the upgrade screen whatever its destination, so
        // bookmark and note actions need a purchase too.
        if (!item.isPurchased()) {
            FragmentFactory.showUpgradeScreen(context);
        } else if (NavigationDestination.CREATE_BOOKMARK.equals(item.getNavigationDestination())) {
            if (mSyncableAsset != null) {
                BookmarkState bookmarkState = AssetHelper.loadBookmarkState(context, mSyncableAsset, null);
                // Acts only when a bookmark state is already stored. The new state gets true when
                // the current one is live and false when it is deleted, and then the views
                // refresh.
                if (bookmarkState != null) {
                    AssetHelper.saveState(context, AssetHelper.createBookmarkState(mSyncableAsset, null, !bookmarkState.isDeleted()));
                    syncUi();
                }
            }
        } else if (NavigationDestination.CREATE_NOTE.equals(item.getNavigationDestination())) {
            if (mSyncableAsset != null) {
                // mSyncableAsset is read when OK is tapped, not when the dialog opens, so the note
                // goes to the asset set at that moment; the text is saved as typed, even when
                // empty.
                EditText input = new EditText(context);
                new AlertDialog.Builder(context)
                        .setTitle(item.getName())
                        .setView(input)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            AssetHelper.saveState(context, AssetHelper.createNoteState(mSyncableAsset, null, input.getText().toString()));
                            syncUi();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        } else {
            // Any other destination is opened as a fragment in the activity behind this view's
            // context.
            FragmentFactory.setFragment(Utils.getActivity(context), item);
        }
    }
}
