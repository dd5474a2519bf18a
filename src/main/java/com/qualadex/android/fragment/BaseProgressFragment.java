/*
 * Renders a category's performance summary: a progress ring plus four text counters that count up
 * from zero together. Subclasses first call setUpPerformanceSection to bind the views from mView,
 * then call updatePerformanceSection. That method derives percent correct, average time and the
 * answered totals from mCategoryInfoHolder, and the longest streak from mParentCategoryInfo or
 * AssetHelper. With no holder it writes zero values without animation. Each animator builder
 * reformats a string resource on every frame.
 */
package com.qualadex.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.ui.ProgressRing;

/**
 * This is meant to be a common fragment for others to extend to show progress for a category.
 */
abstract public class BaseProgressFragment extends BaseFragment {

    RecyclerView mRecyclerView;
    ProgressRing mProgressRing;
    TextView mPercentCorrect, mAnsweredCorrectly, mTime, mLongestStreak;

    /**
     * Source of the correct, incorrect and time totals; when null, updatePerformanceSection shows
     * zeros.
     */
    CategoryInfoHolder mCategoryInfoHolder;
    /**
     * Source of the longest streak; when null, the streak comes from AssetHelper with a null
     * argument.
     */
    CategoryInfo mParentCategoryInfo;

    @Override
    public void onClick(View v) {

    }

    /**
     * Must run after mView is inflated and before updatePerformanceSection, which uses all five
     * fields.
     */
    void setUpPerformanceSection() {
        mProgressRing = mView.findViewById(R.id.progress_ring);
        mPercentCorrect = mView.findViewById(R.id.percent_correct);
        mAnsweredCorrectly = mView.findViewById(R.id.answered_correctly);
        mTime = mView.findViewById(R.id.time);
        mLongestStreak = mView.findViewById(R.id.longest_streak);
    }

    void updatePerformanceSection() {
        if (mCategoryInfoHolder != null) {
            int correct = mCategoryInfoHolder.allCorrectTotal;
            int incorrect = mCategoryInfoHolder.allIncorrectTotal;
            int answered = correct + incorrect;
            // Rounded percentage: 7 correct of 10 gives 100/10*7 = 70, and 2 of 3 gives 66.67,
            // rounded to 67. The answered check avoids dividing by zero.
            int resultPercentCorrect = answered != 0 ? Math.round(100f / answered * correct) : 0;
            // Integer average per answer, which avgTimeAnimation treats as seconds. For example, a
            // total of 250 over 2 answers gives 125, shown as 2:05.
            int resultTime = answered != 0 ? (int) (mCategoryInfoHolder.allTime / answered) : 0;

            int streak = mParentCategoryInfo != null ?
                    mParentCategoryInfo.longestStreak :
                    AssetHelper.getLongestStreak(mContext, null);

            // The ring is set at once; only the text counters are animated.
            mProgressRing.setProgress(resultPercentCorrect);

            AnimatorSet animatorSet = new AnimatorSet();
            // All four animators start together and take the duration and interpolator set on the
            // set below.
            animatorSet.playTogether(
                    valueAnimator(mPercentCorrect, R.string.value_percent, resultPercentCorrect),
                    answeredCorrectAnimator(mCategoryInfoHolder.allCorrectTotal, answered),
                    avgTimeAnimation(resultTime),
                    valueAnimator(mLongestStreak, streak != 1 ? R.string.number_questions : R.string.single_question, streak)
            );

            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.setDuration(getResources().getInteger(R.integer.progress_animation_duration));
            animatorSet.start();
        } else {
            // Without a holder, the streak shows 0 using x_questions rather than the
            // singular/plural choice.
            mPercentCorrect.setText(getString(R.string.value_percent, 0));
            mAnsweredCorrectly.setText(getString(R.string.x_y_correct, 0, 0));
            mTime.setText(getString(R.string.time_format, 0, 0));
            mLongestStreak.setText(getString(R.string.x_questions, 0));
        }
    }

    /**
     * Returns a value animator that can be used to display a text view with a changing number.
     *
     * @param textView      - The text view to set the text to.
     * @param stringId      - The string id to use for formatting.
     * @param numberToCycle - The max number that will be cycled.
     * @return The animator that was just built.
     */
    Animator valueAnimator(@NonNull TextView textView, @StringRes int stringId, int numberToCycle) {

        // The format is resolved once. It must take one integer argument, because each frame
        // passes the animated Integer.
        String format = getString(stringId);
        // Counts from 0 to numberToCycle, so a negative target counts downward.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, numberToCycle);
        valueAnimator.addUpdateListener(animation -> {
            textView.setText(String.format(format, animation.getAnimatedValue()));
        });

        return valueAnimator;
    }

    private Animator answeredCorrectAnimator(int totalCorrect, int totalAnswered) {
        String format = getString(R.string.x_y_correct);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, totalAnswered);
        valueAnimator.addUpdateListener(animation -> {
            // Correct grows in step with answered and is truncated. For 7 correct of 10 at
            // fraction 0.5, this shows 3 correct of 5 answered.
            int correct = (int) (totalCorrect * animation.getAnimatedFraction());
            int answered = (int) animation.getAnimatedValue();
            mAnsweredCorrectly.setText(String.format(format, correct, answered));
        });
        return valueAnimator;
    }

    private Animator avgTimeAnimation(int avgTime) {
        String format = getString(R.string.time_format);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, avgTime);
        valueAnimator.addUpdateListener(animation -> {
            // Splits seconds into minutes and seconds, so 125 shows 2 and 5.
            int minutes = (int) animation.getAnimatedValue() / 60;
            int seconds = (int) animation.getAnimatedValue() % 60;
            mTime.setText(String.format(format, minutes, seconds));
        });
        return valueAnimator;
    }
}
