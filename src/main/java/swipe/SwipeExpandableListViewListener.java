/*
 * The callback contract between a swipeable expandable list and the code that uses it. The list
 * reports touches, opening and closing, clicks and checked state. It asks back through
 * canOpenBack, canOpenFront and getFlatPosition whether a group may swipe and where that group
 * sits.
 */
package swipe;

import android.view.MotionEvent;
import android.view.View;

/**
 * Events of a list whose rows swipe open to show a back view, as SwipeExpandableListView reports
 * them. Positions are flat list positions unless named group/child.
 */
public interface SwipeExpandableListViewListener {
    void onTouch(View view, MotionEvent event);

    void onChoiceChanged(int position, boolean checked);

    void onClickBackView(int position);

    void onClickFrontView(int position);

    /**
     * Positions arrive largest first, so removing rows in that order leaves the smaller positions
     * still valid.
     */
    void onDismiss(int[] reverseSortedPositions);

    void onItemChecked(int position, boolean checked);

    void onItemChoice(int groupPosition, int childPosition, boolean checked);

    void onClosed(int position, boolean fromRight);

    void onOpened(int position, boolean toRight);

    void onListChanged();

    void onListClosed();

    void onListOpened();

    void onMove(int position, float x);

    void onStartClose();

    void onStartOpen();

    boolean canOpenBack(int groupPosition);

    boolean canOpenFront(int groupPosition);

    /**
     * Maps a group position to the flat list position.
     */
    int getFlatPosition(int position);
}
