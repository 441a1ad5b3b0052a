// Stand-in for the JazzyListView library's zipper effect: a small working replacement. Even rows
// slide in from the left, odd rows from the right.
package com.twotoasters.jazzylistview.effects;

import android.view.View;

public class ZipperEffect {
    public void animate(View row, int position) {
        row.setTranslationX(position % 2 == 0 ? -row.getWidth() : row.getWidth());
        row.animate().translationX(0).setDuration(600);
    }
}
