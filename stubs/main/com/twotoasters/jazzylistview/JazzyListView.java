// Stand-in for the JazzyListView library, which no registry here serves: a small working
// replacement with only the members this app calls. Rows that come into view are animated by the
// transition effect.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.twotoasters.jazzylistview.effects.ZipperEffect;

public class JazzyListView extends ListView implements AbsListView.OnScrollListener {
    private ZipperEffect effect;
    private int firstShown;
    private int lastShown = -1;

    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself as the scroll listener, so a later setOnScrollListener call replaces it
        // and stops the effect. The real JazzyListView forwards to the added listener instead.
        setOnScrollListener(this);
    }

    public void setTransitionEffect(ZipperEffect effect) {
        this.effect = effect;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        int lastVisible = firstVisible + visibleCount - 1;
        if (effect != null) {
            for (int position = firstVisible; position <= lastVisible; position++) {
                if (position < firstShown || position > lastShown) {
                    effect.animate(getChildAt(position - firstVisible), position);
                }
            }
        }
        firstShown = firstVisible;
        lastShown = lastVisible;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
