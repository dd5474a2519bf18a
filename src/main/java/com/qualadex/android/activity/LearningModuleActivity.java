/*
 * Loads a learning module by the navigation item's resource id and pages through its sections. A
 * section can take two pages: its content and then its completion page. onCreate builds two
 * parallel lists that the anonymous state pager adapter reads by position, making one
 * ModuleSectionFragment per page.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ModuleSectionFragment;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;

import java.util.ArrayList;

/**
 * Pages a learning module (resource id = module id): each section, followed by its completion
 * page when it has one.
 */
public class LearningModuleActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_pager;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation item must be in the extras, since it is read without a check; an unknown
        // module closes the screen before the pager is set up.
        LearningModuleAsset module = AssetHelper.loadLearningModuleAsset(getContentResolver(), mNavigationItemAsset.getResourceId());
        if (module == null) {
            finish();
            return;
        }
        setTitle(Html.fromHtml(module.getTitle()));

        // Both lists grow together, so they always share a length and an index; sections A (with
        // completion HTML) and B give the pages A, A-completion, B.
        ArrayList<ModuleSectionAsset> sections = new ArrayList<>();
        ArrayList<Boolean> completionPages = new ArrayList<>();
        for (ModuleSectionAsset section : module.getModuleSectionAssets()) {
            sections.add(section);
            completionPages.add(false);
            if (!TextUtils.isEmpty(section.getCompletionPageHtml())) {
                sections.add(section);
                completionPages.add(true);
            }
        }

        ViewPager viewPager = findViewById(R.id.view_pager);
        // Only the visible page is resumed; the state adapter may drop distant pages and rebuild
        // them through getItem.
        viewPager.setAdapter(new FragmentStatePagerAdapter(mFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return sections.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return ModuleSectionFragment.newInstance(sections.get(position), completionPages.get(position));
            }
        });
    }
}
