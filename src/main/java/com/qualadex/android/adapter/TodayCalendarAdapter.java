/*
 * Shows a strip of days as day-letter and date cells, each sized to fill one slot of
 * mCalendarDateGroupSize across the parent, listed newest first from the Sunday that closes the
 * current Monday-based week. The constructor builds two weeks and loadPreviousWeek appends one
 * more group of older days. updateCalendar supplies answered-question counts keyed by yyyy-MM-dd
 * and a daily goal; until it runs the adapter reports no items, and afterwards a day whose count
 * reaches the goal is drawn bold in the accent colour. Selection is a flag on each DateViewModel
 * maintained by setSelectedDatePosition, which notifies changed rows and the
 * SelectionUpdatedCallback. The constructor and resetCalendar select today, tapping an enabled day
 * selects it and records an analytics event, and days placed before today's index, being later
 * dates, are disabled.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.time.DateFormatUtils;

public class TodayCalendarAdapter extends RecyclerView.Adapter<TodayCalendarAdapter.DateHolder> {

    public interface SelectionUpdatedCallback {
        void updatedSelectionTimestamp(long dateSelected);
    }

    private SelectionUpdatedCallback mSelectionUpdatedCallback;
    /**
     * Kept in descending date order: index 0 is the newest day and each later index is one day
     * older.
     */
    private ArrayList<DateViewModel> mDateViewModels = new ArrayList<>();

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Answered counts keyed by the same yyyy-MM-dd string bind builds; null until updateCalendar,
     * which keeps getItemCount at 0 until then.
     */
    private HashMap<String, Integer> mQuestionAnsweredCounts;
    private int mDailyStudyGoal;

    /**
     * Number of day cells that fit across the parent, and the number of days loadPreviousWeek
     * adds.
     */
    private int mCalendarDateGroupSize;

    @ColorInt
    private int mDailyStudyGoalCompleteTextColor;

    @ColorInt
    private int mDailyStudyGoalIncompleteTextColor;

    class DateHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private TextView dayOfWeek, date;
        private View selectedIndicator;

        DateHolder(View itemView, ViewGroup parent) {
            super(itemView);

            // The cell width is the parent width divided by the group size, e.g. 1050 px / 7 = 150
            // px; integer division drops any remainder, and a group size of 0 throws
            // ArithmeticException.
            itemView.getLayoutParams().width = parent.getWidth() / mCalendarDateGroupSize;

            dayOfWeek = (TextView) itemView.findViewById(R.id.day_of_week);
            date = (TextView) itemView.findViewById(R.id.date);
            selectedIndicator = itemView.findViewById(R.id.selected_indicator);
        }

        @Override
        public void bind() {
            int position = getAdapterPosition();

            DateViewModel dateViewModel = mDateViewModels.get(position);
            // This key must match the format of the map passed to updateCalendar, or the day's
            // count is not found.
            String dateString = DateFormatUtils.format(dateViewModel.dateTimestamp, "yyyy-MM-dd");
            Integer questionsAnswered = mQuestionAnsweredCounts.get(dateString);

            // Display for every holder
            dayOfWeek.setText(DateFormatUtils.format(dateViewModel.dateTimestamp, "E").subSequence(0, 1));
            date.setText(DateFormatUtils.format(dateViewModel.dateTimestamp, "d"));

            // Typeface and indicator are set in both branches, so a recycled holder does not keep
            // an old selection look.
            if (dateViewModel.isSelected) {
                date.setTypeface(Typeface.DEFAULT_BOLD);
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                date.setTypeface(Typeface.DEFAULT);
                selectedIndicator.setVisibility(View.INVISIBLE);
            }

            // Goal check: a goal of 0 or a day missing from the map never counts as complete; e.g.
            // goal 10 and 12 answered gives bold accent text, which also overrides the plain
            // typeface set for an unselected day.
            if (questionsAnswered != null && mDailyStudyGoal > 0 &&
                    questionsAnswered >= mDailyStudyGoal) {
                date.setTypeface(Typeface.DEFAULT_BOLD);
                date.setTextColor(mDailyStudyGoalCompleteTextColor);
            } else {
                date.setTextColor(mDailyStudyGoalIncompleteTextColor);
            }

            // setSelectedDatePosition already fires the callback for the chosen row, so the
            // explicit call below delivers the same timestamp a second time on each tap.
            itemView.setOnClickListener(view -> {
                setSelectedDatePosition(position);

                if (mSelectionUpdatedCallback != null) {
                    mSelectionUpdatedCallback.updatedSelectionTimestamp(dateViewModel.dateTimestamp);
                }

                HashMap<String, String> params = new HashMap<>();
                // Days from today is index minus today's index, e.g. tapping index 5 with today at
                // 2 records "3", since higher indices are older days.
                params.put(mContext.getString(R.string.property_days_from_current_date), String.valueOf(position - getTodayPosition()));
                params.put(mContext.getString(R.string.property_date_viewed), dateString);
                Analytics.getInstance().trackEvent(R.string.event_viewed_progress_in_today_widget, params);
            });

            // Indices below today's are later dates, so they are disabled and dimmed to 40%; when
            // today is not in the list the position is -1 and every row stays enabled.
            if (position < getTodayPosition()) {
                itemView.setEnabled(false);
                date.setAlpha(.4f);
            } else {
                itemView.setEnabled(true);
                date.setAlpha(1f);
            }
        }
    }

    public TodayCalendarAdapter(@NonNull Context context, int calendarDateGroupSize) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mCalendarDateGroupSize = calendarDateGroupSize;

        // moves to the Sunday ending this Monday-based week, then the day after, and adds the 14 days before it
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.add(Calendar.DAY_OF_MONTH, 1);

        // The 14 days run from this week's Sunday back to last week's Monday; if today is
        // Wednesday, index 0 is the coming Sunday and today sits at index 4.
        addPreviousXDaysTimestamps(cal.getTimeInMillis(), 14);
        // No callback is registered yet at this point, so this only sets the flag and notifies the
        // row.
        setSelectedDatePosition(getTodayPosition());

        mDailyStudyGoalCompleteTextColor = ContextCompat.getColor(context, R.color.accent_four);
        mDailyStudyGoalIncompleteTextColor = ContextCompat.getColor(context, R.color.black);
    }

    /**
     * The start day itself is not added; each entry is one day older than the last and is
     * appended, so the list stays newest first.
     */
    private void addPreviousXDaysTimestamps(long startingTimestamp, int count) {
        Calendar dayCal = Calendar.getInstance();
        dayCal.setTimeInMillis(startingTimestamp);
        for (int i = 0; i < count; i++) {
            // Steps back one calendar day each time, keeping the start's time of day where it
            // exists on that day.
            dayCal.add(Calendar.DAY_OF_MONTH, -1);
            mDateViewModels.add(new DateViewModel(dayCal.getTimeInMillis()));
        }
    }

    /**
     * Linear scan using DateUtils.isToday; returns -1 when today is absent, such as once the clock
     * passes the Sunday the list was built from.
     */
    private int getTodayPosition() {
        int size = mDateViewModels.size();
        for (int i = 0; i < size; i++) {
            DateViewModel dateViewModel = mDateViewModels.get(i);
            if (DateUtils.isToday(dateViewModel.dateTimestamp)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Only rows whose flag actually changes are notified, plus the chosen row; a position outside
     * the list, such as -1, clears every selection and fires no callback.
     */
    private void setSelectedDatePosition(int position) {
        int size = mDateViewModels.size();
        for (int i = 0; i < size; i++) {
            DateViewModel dateViewModel = mDateViewModels.get(i);
            if (i == position) {
                dateViewModel.isSelected = true;
                notifyItemChanged(i);

                if (mSelectionUpdatedCallback != null) {
                    mSelectionUpdatedCallback.updatedSelectionTimestamp(dateViewModel.dateTimestamp);
                }
            } else{
                if (dateViewModel.isSelected) {
                    dateViewModel.isSelected = false;
                    notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mQuestionAnsweredCounts != null ? mDateViewModels.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull DateHolder holder, int position) {
        holder.bind();
    }

    @Override
    @NonNull
    public DateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DateHolder(mLayoutInflater.inflate(R.layout.today_calendar_date, parent, false), parent);
    }

    public void loadPreviousWeek() {
        int size = mDateViewModels.size();
        // Continues from the last, oldest day, so the new days are older still and are inserted
        // starting at the old size; this relies on the constructor having filled the list.
        addPreviousXDaysTimestamps(mDateViewModels.get(size - 1).dateTimestamp, mCalendarDateGroupSize);
        this.notifyItemRangeInserted(size, mCalendarDateGroupSize);
    }

    public void resetCalendar() {
        setSelectedDatePosition(getTodayPosition());
    }

    public void setSelectionUpdatedCallback(@NonNull SelectionUpdatedCallback selectionUpdatedCallback) {
        mSelectionUpdatedCallback = selectionUpdatedCallback;
    }

    /**
     * The map is stored by reference; the full refresh also makes the rows appear the first time,
     * since getItemCount is 0 until counts are set.
     */
    public void updateCalendar(@NonNull HashMap<String, Integer> questionAnsweredCounts, int dailyStudyGoal) {
        mQuestionAnsweredCounts = questionAnsweredCounts;
        mDailyStudyGoal = dailyStudyGoal;

        this.notifyDataSetChanged();
    }

    private static class DateViewModel {

        boolean isSelected;
        long dateTimestamp;

        DateViewModel(long dateTimestamp) {
            this.dateTimestamp = dateTimestamp;
        }
    }
}
