/*
 * Runs each time the dictionary tab's activity is ready, rebuilding the tab's check boxes from its
 * dictionary group and keeping fragment.checkBoxes in the same order as the boxes.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import beidanci.api.model.DictVo;

import com.google.android.material.tabs.TabLayout;
import com.nn.nnbdc.android.MainActivity;
import com.nn.nnbdc.android.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fills a dictionary tab with one check box per dictionary of its group, checked when the user has
 * selected it. Ticking a box adds its id to selectedDictIds and unticking removes it; the tab title
 * then shows the new count.
 */
public final class DictTabResumeCallback implements BaseTabFragment.ActivityCallback {
    public final DictTabFragment fragment;

    public DictTabResumeCallback(DictTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityReady(MainActivity activity) {
        // A null activity fails Kotlin's non-null parameter check and throws.
        if (activity == null) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }
        View view = fragment.getView();
        if (view == null) {
            // A tab that has no view yet is left as it is.
            return;
        }
        // Each resume rebuilds the boxes from selectedDictIds, so no box is added twice.
        LinearLayout dictsLayout = view.findViewById(R.id.dicts);
        // The view list and checkBoxes are cleared together so that they stay in step.
        dictsLayout.removeAllViews();
        fragment.checkBoxes.clear();
        for (final DictVo dict : fragment.dictGroup.getDicts()) {
            CheckBox checkBox = new CheckBox(activity);
            // Example: a dictionary with short name CET4 and 4500 words is labelled "CET4
            // (4500词)".
            checkBox.setText(String.format("%s (%d词)", dict.getShortName(), dict.getWordCount()));
            checkBox.setTextColor(fragment.textColor);
            // The box is checked before its listener is set, so the initial state changes nothing
            // in selectedDictIds.
            checkBox.setChecked(fragment.selectedDictIds.contains(dict.getId()));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (checked) {
                        // The contains test keeps an id from being listed twice.
                        if (!fragment.selectedDictIds.contains(dict.getId())) {
                            fragment.selectedDictIds.add(dict.getId());
                        }
                    } else {
                        fragment.selectedDictIds.remove(dict.getId());
                    }
                    // groupIndex is this tab's index in tabLayout, and a missing tab is skipped.
                    TabLayout.Tab tab = fragment.tabLayout.getTabAt(fragment.groupIndex);
                    if (tab != null) {
                        tab.setText(fragment.getDisplayTitle());
                    }
                }
            });
            dictsLayout.addView(checkBox);
            fragment.checkBoxes.add(checkBox);
        }
    }
}
