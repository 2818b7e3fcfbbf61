/*
 * Splits a list into pages of columns with a fixed row count, handing entries out in list order
 * through a cursor that getColumn advances. Counts such as getPagesLeft are computed from the
 * entries not yet taken, so they must be read before pages are consumed.
 */
package com.elnevel.dataexport;

import java.util.ArrayList;
import java.util.List;

public class ExportTableBreaker<T> {
    protected List<T> mEntries;
    
    protected int mColumnsOnPage;
    protected int mEntriesInColumn;
    protected int mTotalEntries;
    protected int mLeftEntries;
    protected int mCurrentIndex;
    protected boolean mPadding;
    
    public ExportTableBreaker(List<T> entries, int entriesInColumn, int columnsOnPage, boolean padding) {
        mEntries = entries;
        mColumnsOnPage = columnsOnPage;
        mEntriesInColumn = entriesInColumn;
        mTotalEntries = entries.size();
        mLeftEntries = entries.size();
        mCurrentIndex = 0;
        mPadding = padding;
    }
    
    public int getColumnsOnPage() {
        // Without padding, a short last page gets only the columns still left.
        return mPadding ? mColumnsOnPage : Math.min(getColumnsLeft(), mColumnsOnPage);
    }
    
    public int getEntriesLeft() {
        return mTotalEntries - mCurrentIndex;
    }
    
    public int getColumnsLeft() {
        // Ceiling division: 65 entries at 30 per column give 2 full columns plus a rest of 5, so 3
        // columns.
        int left = mLeftEntries / mEntriesInColumn;
        int rest = mLeftEntries % mEntriesInColumn;
        if (rest > 0)
            left++;
        
        return left;
    }
    
    /**
     * Ceiling of the columns over the columns per page: 7 columns at 5 per page give 2 pages.
     */
    public int getPagesLeft() {
        int columnsLeft = getColumnsLeft();        
        int left = columnsLeft / mColumnsOnPage;
        int rest = columnsLeft % mColumnsOnPage;
        if (rest > 0)
            left++;
        
        return left;            
    }
    
    /**
     * Takes up to mEntriesInColumn entries from the cursor, and returns an empty list once all are
     * taken.
     */
    public List<T> getColumn() {
        int size = Math.min(mEntriesInColumn, mLeftEntries);
        ArrayList<T> entries = new ArrayList<T>();
        
        for (int i = 0; i < size; i++) {
            entries.add(mEntries.get(mCurrentIndex));
            mCurrentIndex += 1;
            mLeftEntries -= 1;
        }
        
        return entries;
    }
    
    public List<List<T>> getPage() {
        // With padding the page holds mColumnsOnPage columns, so trailing columns may be empty;
        // without it only the columns left.
        int cols = mPadding ? mColumnsOnPage : getColumnsOnPage();
        ArrayList<List<T>> page = new ArrayList<List<T>>(cols);
        
        for (int i = 0; i < cols; i++) {
            page.add(getColumn());
        }
        
        return page;
    }
}
