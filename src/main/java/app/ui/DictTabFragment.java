/*
 * Tab fragment for one dictionary group that inflates the dict_tab layout. It keeps the group, its
 * index, the chosen ids and their check boxes in public fields for other code to fill. Each resume
 * passes a fresh DictTabResumeCallback to whenActivityReady. dictGroup must be set before
 * getDisplayTitle is called, or reading its name fails.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import beidanci.api.model.DictGroupVo;

import com.google.android.material.tabs.TabLayout;
import com.nn.nnbdc.android.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Tab for one dictionary group. The title shows how many dict ids are in selectedDictIds;
 * textColor and accentColor are read from the theme in onViewCreated.
 */
public class DictTabFragment extends BaseTabFragment {

    /**
     * Fixed at 0 by the static initializer below.
     */
    public static final int INITIAL_TAB;

    public DictGroupVo dictGroup;
    public int groupIndex;
    /**
     * Starts empty, so a new tab's title is just the group name until ids are added.
     */
    public ArrayList<Integer> selectedDictIds = new ArrayList<>();
    public ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    public TabLayout tabLayout;
    public int textColor;
    public int accentColor;

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, and each time creates a new callback.
        whenActivityReady(new DictTabResumeCallback(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws if getContext() returns null, so onViewCreated cannot continue without a context.
        Context context = getContext();
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        // The style argument is the data field of a fresh TypedValue, which is 0, so the attribute
        // is resolved from the context's theme. getColor returns 0 if the attribute is absent, and
        // recycle releases the array once the colour is read.
        TypedArray textColorArray = context.obtainStyledAttributes(new TypedValue().data, new int[]{android.R.attr.textColorPrimary});
        Intrinsics.checkNotNull(textColorArray, "context.obtainStyledAttr\u2026R.attr.textColorPrimary))");
        int textColorPrimary = textColorArray.getColor(0, 0);
        textColorArray.recycle();
        this.textColor = textColorPrimary;
        Context context2 = getContext();
        if (context2 == null) {
            Intrinsics.checkNotNullParameter(context2, "context");
            throw null;
        }
        // Same lookup for colorAccent. Each TypedArray is recycled before the next one is
        // obtained.
        TypedArray accentColorArray = context2.obtainStyledAttributes(new TypedValue().data, new int[]{android.R.attr.colorAccent});
        Intrinsics.checkNotNull(accentColorArray, "context.obtainStyledAttr\u2026ayOf(R.attr.colorAccent))");
        int colorAccent = accentColorArray.getColor(0, 0);
        accentColorArray.recycle();
        this.accentColor = colorAccent;
    }

    public DictTabFragment(String name, boolean showActionBar, boolean showTabMenu) {
        super(null, showActionBar, showTabMenu);
    }

    public String getDisplayTitle() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.dictGroup.getName());
        // Example: a group named "Core" with three selected ids gives "Core(3)"; with no ids it
        // gives "Core" with no brackets.
        sb.append(this.selectedDictIds.size() == 0 ? "" : new StringBuilder("(").append(this.selectedDictIds.size()).append(")").toString());
        return sb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.dict_tab, container, false);
    }

    static {
        INITIAL_TAB = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFragmentSwitch(BaseTabFragment from, BaseTabFragment to) {
    }
}
