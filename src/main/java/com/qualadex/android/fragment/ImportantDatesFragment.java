/*
 * Shows three buttons for the graduation date, the exam date and the graduation status, each
 * filled by updateView from a stored profile entry or a blank one. updateView runs on every resume
 * and after each save. A click opens a yes/no dialog for the status or a date picker seeded with
 * the stored date, and the choice goes through save, which stores a new entry, starts an upload
 * and redraws. updateView loads the user's classification first, because loadEntry stamps blank
 * entries with it and TransitionHelper uses it to enable each button.
 */
package com.qualadex.android.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.sync.SyncUtils;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.Calendar;

/**
 * The user's graduation date, exam date and graduation status, kept as user profile state entries.
 * TransitionHelper decides which of them may be changed; a change is saved and uploaded.
 */
public class ImportantDatesFragment extends BaseFragment {

    /**
     * User profile keys of the three fields.
     */
    static final String KEY_GRADUATION_DATE = "graduation_date";
    static final String KEY_EXAM_DATE = "exam_date";
    static final String KEY_GRADUATION_STATUS = "graduation_status";

    /**
     * Set at the start of each updateView, and null when no active user loads.
     */
    private String mClassification;

    public static ImportantDatesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        ImportantDatesFragment fragment = new ImportantDatesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home screen sets it up too; this screen may come first, e.g. after the process was restarted.
        TransitionHelper.initialize(mContext.getApplicationContext());
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_important_dates, container, false);
        // All three buttons share onClick, which tells them apart by view id.
        mView.findViewById(R.id.graduation_date).setOnClickListener(this);
        mView.findViewById(R.id.exam_date).setOnClickListener(this);
        mView.findViewById(R.id.graduation_status).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.ua_important_dates));
        updateView(0);
    }

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());

        int id = view.getId();
        if (id == R.id.graduation_status) {
            // The status is stored as the string true or false.
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.ua_graduation_status)
                    .setPositiveButton(R.string.ua_yes, (dialog, which) -> save(KEY_GRADUATION_STATUS, "true"))
                    .setNegativeButton(R.string.ua_no, (dialog, which) -> save(KEY_GRADUATION_STATUS, "false"))
                    .show();
        } else {
            // Only the graduation date view maps to its own key; any other clicked view takes the
            // exam date key.
            String key = id == R.id.graduation_date ? KEY_GRADUATION_DATE : KEY_EXAM_DATE;
            long time = loadEntry(key).getValueAsTime();
            Calendar calendar = Calendar.getInstance();
            // A stored time seeds the picker; with none (0 or less) it opens on today.
            if (time > 0) {
                calendar.setTimeInMillis(time);
            }
            new DatePickerDialog(mContext, (picker, year, month, dayOfMonth) -> {
                Calendar date = Calendar.getInstance();
                // The picked day is set on a fresh calendar, which keeps the current time of day.
                date.set(year, month, dayOfMonth);
                save(key, Utils.formatCalendarAsISO8601(date, false, true));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    @Override
    public void updateView(int viewId) {
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        mClassification = userAsset != null ? userAsset.getClassification() : null;

        updateDateField(R.id.graduation_date, KEY_GRADUATION_DATE);
        updateDateField(R.id.exam_date, KEY_EXAM_DATE);

        UserProfileStateEntry status = loadEntry(KEY_GRADUATION_STATUS);
        Button statusButton = mView.findViewById(R.id.graduation_status);
        // Shows not set unless the entry holds a status value; otherwise yes or no.
        statusButton.setText(!status.isValueStatus() ? R.string.ua_not_set : status.getStatusIsTrue() ? R.string.ua_yes : R.string.ua_no);
        // The enable check takes the entry, the field kind and the user's classification.
        statusButton.setEnabled(TransitionHelper.getInstance().isFieldEnabled(mContext, status, "status", mClassification));
    }

    private void updateDateField(int viewId, @NonNull String key) {
        UserProfileStateEntry entry = loadEntry(key);
        long time = entry.getValueAsTime();
        Button button = mView.findViewById(viewId);
        // Shows the full month name, a two-digit day and the year; 0 or less shows not set.
        button.setText(time > 0 ? DateFormatUtils.format(time, "MMMM dd, yyyy") : getString(R.string.ua_not_set));
        button.setEnabled(TransitionHelper.getInstance().isFieldEnabled(mContext, entry, "date", mClassification));
    }

    /**
     * @return the stored entry of the key, or a new one without a value, of the user's classification.
     */
    @NonNull
    private UserProfileStateEntry loadEntry(@NonNull String key) {
        UserProfileStateEntry entry = AssetHelper.loadUserProfileStateEntry(mContext, key);
        if (entry == null) {
            // A blank entry lets the display and enable checks run before anything is saved.
            entry = new UserProfileStateEntry();
            entry.setKey(key);
            entry.setClassificationName(mClassification);
        }
        return entry;
    }

    private void save(@NonNull String key, @NonNull String value) {
        Debug.v("%s: %s", key, value);
        // A new entry with only key and value is saved; the entry loaded for display is not
        // reused.
        UserProfileStateEntry entry = new UserProfileStateEntry();
        entry.setKey(key);
        entry.setValue(value);
        AssetHelper.saveState(mContext, entry);
        // The upload is started right after the local save.
        SyncUtils.uploadUserProfileStates(mContext);
        // Redraws, so the button shows the saved value and its enable state is checked again.
        updateView(0);
    }
}
