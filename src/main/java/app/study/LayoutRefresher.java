/*
 * Activity-ready callback that first gives each listener in owner.listeners the words list's
 * current child count and owner.wordCount. It then appends taggedWord's item to that list.
 * Listeners are notified before the append, so they see the size without the new item.
 */
package app.study;

import android.widget.LinearLayout;

import com.nn.nnbdc.android.MainActivity;

import app.ui.BaseTabFragment;
import kotlin.jvm.internal.Intrinsics;

/**
 * Tells each pinyin listener the current list size, then appends taggedWord's word item.
 */
public final class LayoutRefresher implements BaseTabFragment.ActivityCallback {
    public final WordListRender owner;
    public final TaggedWord taggedWord;
    
    @Override
    public void onActivityReady(MainActivity mainActivity) {
        if (mainActivity == null) {
            Intrinsics.checkNotNullParameter(mainActivity, "activity");
            throw null;
        }
        
        // The list is fetched again for each listener, and a null list throws
        // NullPointerException. With no listeners the loop is skipped, but the append below still
        // checks for null.
        for (PinyinListener pinyinListener : this.owner.listeners) {
            LinearLayout linearLayout = this.owner.getWordsList();
            if (linearLayout == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            
            int size = linearLayout.getChildCount();
            int wordCount = this.owner.wordCount;
            pinyinListener.onScrollRange(size, wordCount);
        }
        
        LinearLayout linearLayout = this.owner.getWordsList();
        
        if (linearLayout == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        
        this.owner.addWordItem(linearLayout, this.taggedWord, true);
    }
    
    public LayoutRefresher(
        WordListRender owner,
        TaggedWord taggedWord
    ) {
        this.owner = owner;
        this.taggedWord = taggedWord;
    }
}
