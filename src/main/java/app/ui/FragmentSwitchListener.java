/*
 * Receives the tab fragment being left and the one being switched to.
 */
package app.ui;

public interface FragmentSwitchListener {
    void onFragmentSwitch(BaseTabFragment from, BaseTabFragment to);
}
