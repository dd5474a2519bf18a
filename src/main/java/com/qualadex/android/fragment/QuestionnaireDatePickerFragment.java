/*
 * Shows a single date question with the question text, a tappable date field that opens a date
 * picker dialog, and a submit button. A Calendar is created when the view is built and starts at
 * the current time. Each date the dialog submits overwrites it, and the field then shows that date
 * in the first answer's date pattern. Submit sends the calendar to the questionnaire callbacks as
 * an ISO 8601 string. The same pattern decides which of the dialog's year, month and day spinners
 * stay visible.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.text.DateFormat;
import java.util.Calendar;

import org.apache.commons.lang3.time.DateFormatUtils;

public class QuestionnaireDatePickerFragment extends QuestionnaireBaseFragment {

    /**
     * Taken from the questionnaire's current question in onCreate. When there is no question it
     * stays null and onCreateView returns the inflated layout without wiring any views.
     */
    private FlashcardAsset mFlashcardAsset;
    private TextView mDateInput;
    private Button mSubmit;

    /**
     * Assigned after the date field's click listener is set. That listener reads this field only
     * when the field is tapped, and by then onCreateView has assigned it.
     */
    private DatePickerDialog mDatePickerDialog;

    public QuestionnaireDatePickerFragment() {
        // Required empty public constructor
    }

    public static QuestionnaireDatePickerFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);

        QuestionnaireDatePickerFragment fragment = new QuestionnaireDatePickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mQuestionnaire.getQuestion() != null) {
            this.mFlashcardAsset = mQuestionnaire.getQuestion().getFlashcardAsset();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_questionnaire_date_picker, container, false);

        if (mFlashcardAsset != null) {
            final Calendar calendar = Calendar.getInstance();
            // The display pattern is read from the first answer, so the question is expected to
            // carry at least one answer. The same pattern later chooses which spinners are hidden.
            final String dateFormat = ((AnswerAsset) mFlashcardAsset.getAnswers().get(0)).getAnswerAsDateFormat();

            // Question.
            ContentSmartView contentSmartView = mView.findViewById(R.id.question);
            contentSmartView.setTextTypeFace(Typeface.BOLD);
            contentSmartView.setContent(null, mFlashcardAsset.getQuestion());

            mDateInput = mView.findViewById(R.id.date_input);
            mDateInput.setOnClickListener(v -> mDatePickerDialog.show());

            mSubmit = mView.findViewById(R.id.button_submit);
            mSubmit.setSelected(true);
            mSubmit.setOnClickListener(v -> {
                if (mQuestionnaireCallbacks != null) {
                    // The calendar keeps the time the view was built until the dialog submits a
                    // date, so this sends the last picked date or, before any pick, that creation
                    // time.
                    String dateAnswer = Utils.formatCalendarAsISO8601(calendar, false, true);
                    mQuestionnaireCallbacks.onStartNextQuestion(dateAnswer);
                }
            });

            mDatePickerDialog = new DatePickerDialog(mContext);
            mDatePickerDialog.setOnSubmitListener((dialog, which) -> {
                try {
                    Debug.v("Selected date: Day: %s; Month: %s; Year: %s", mDatePickerDialog.getDayOfMonth(), mDatePickerDialog.getMonth(), mDatePickerDialog.getYear());
                    // Only year, month and day are replaced. The hour, minute and second stay as
                    // they were when the calendar was created.
                    calendar.set(mDatePickerDialog.getYear(), mDatePickerDialog.getMonth(), mDatePickerDialog.getDayOfMonth());
                    // Without a pattern the locale's default date style is shown. An invalid
                    // pattern makes format throw. The catch shows a toast and skips enabling submit.
                    mDateInput.setText(dateFormat != null
                            ? DateFormatUtils.format(calendar, dateFormat)
                            : DateFormat.getDateInstance().format(calendar.getTime()));

                    mSubmit.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }
            });

            // Hide spinner fields that are not part of the date format.
            // NOTE: Code assumes a simple date format.
            if (dateFormat != null) {
                // Example: the pattern "MM/yyyy" has no 'd', so only the day spinner is hidden,
                // yet the dialog still returns a day that set() writes into the calendar. The
                // checks are case-sensitive, so a lowercase 'm' does not keep the month spinner.
                if (!dateFormat.contains("y")) {
                    mDatePickerDialog.hideSpinnerField("year");
                }

                if (!dateFormat.contains("M")) {
                    mDatePickerDialog.hideSpinnerField("month");
                }

                if (!dateFormat.contains("d")) {
                    mDatePickerDialog.hideSpinnerField("day");
                }
            }
        }
        return mView;
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String errorText) {
        super.updateLoadingUi(isLoading, errorText);
        // Stops taps on submit while loading is shown, so another answer is not sent during that
        // time.
        mSubmit.setClickable(!isLoading);
    }
}
