/*
 * An adapter over both swipe listener interfaces, so a screen overrides only the events it needs.
 * Every callback is empty with three exceptions. onClickFrontView forwards to onItemClick. Both
 * swipe directions are allowed for every group. getFlatPosition returns its input unchanged, which
 * fits a list whose groups are its rows.
 */
package swipe;

import android.view.MotionEvent;
import android.view.View;

import com.fortysevendeg.swipelistview.SwipeListViewListener;

/**
 * Base listener for swipe lists: every event does nothing, rows may open both ways and positions
 * map one to one. A tap on a row's front view is reported as onItemClick.
 */
public class SwipeListener implements SwipeExpandableListViewListener, SwipeListViewListener {
    /**
     * A row was tapped.
     */
    public void onItemClick(int position) {
    }

    /**
     * A row starts opening; action is the swipe action, right whether it opens to the right.
     */
    public void onStartOpen(int position, int action, boolean right) {
    }

    public void onChoiceEnded() {
    }

    @Override
    public void onTouch(View view, MotionEvent event) {
    }

    @Override
    public void onChoiceChanged(int position, boolean checked) {
    }

    @Override
    public void onClickBackView(int position) {
    }

    @Override
    public void onClickFrontView(int position) {
        // A subclass that overrides onClickFrontView without calling super no longer gets
        // onItemClick.
        onItemClick(position);
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
    }

    @Override
    public void onItemChecked(int position, boolean checked) {
    }

    @Override
    public void onItemChoice(int groupPosition, int childPosition, boolean checked) {
    }

    @Override
    public void onClosed(int position, boolean fromRight) {
    }

    @Override
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onListClosed() {
    }

    @Override
    public void onListOpened() {
    }

    @Override
    public void onMove(int position, float x) {
    }

    @Override
    public void onStartClose() {
    }

    @Override
    public void onStartOpen() {
    }

    @Override
    public boolean canOpenBack(int groupPosition) {
        // Returning true for every group lets any row open; override this to lock rows.
        return true;
    }

    @Override
    public boolean canOpenFront(int groupPosition) {
        return true;
    }

    @Override
    public int getFlatPosition(int position) {
        // This is an identity mapping, so group 3 is flat position 3. An expandable list with open
        // groups needs its own mapping, because children take flat positions too.
        return position;
    }
}
