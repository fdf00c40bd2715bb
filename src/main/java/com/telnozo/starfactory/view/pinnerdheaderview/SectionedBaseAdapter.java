/*
 * Flattens sections into one list in which each section takes one header row followed by its
 * getCountForSection rows, and maps every flat position back to a (section, position in section)
 * pair for the subclass. getCount, isSectionHeader, getSectionForPosition and
 * getPositionInSectionForPosition each walk the sections from the start, adding count + 1 per
 * section. Each lookup therefore costs time linear in the section count and calls
 * getCountForSection again. A header row has the in-section position -1, which getItem and
 * getItemId turn into null and -1. Two view types keep header and item views apart when ListView
 * recycles convertView.
 */
package com.telnozo.starfactory.view.pinnerdheaderview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的适配器：把“组头 + 组内各行”展开成一个平铺的列表。
 * 子类只需按 (组, 组内位置) 提供数据和视图。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter
        implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    /**
     * View type ids, which must stay in 0..getViewTypeCount()-1 as ListView requires.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            // The + 1 counts the header row: sections of 2 and 0 rows give 3 + 1 = 4 rows, so an
            // empty section still shows its header.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        // A header row maps to -1 here, so it has no item of its own.
        return inSection < 0 ? null : getItem(section, inSection);
    }

    @Override
    public final long getItemId(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? -1 : getItemId(section, inSection);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        // The header check comes first; for a position inside the list, the item branch then gets
        // an in-section index of 0 or more.
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public final int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final boolean isSectionHeader(int position) {
        // Walks the start position of each section: with counts 2 and 3 the headers sit at 0 and
        // 3. A position at or past getCount gives false.
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            if (position == start) {
                return true;
            }
            // start only grows, so a position below it lies among an earlier section's item rows.
            if (position < start) {
                return false;
            }
            start += getCountForSection(i) + 1;
        }
        return false;
    }

    /** 平铺位置所在的组 */
    @Override
    public final int getSectionForPosition(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int end = start + getCountForSection(i) + 1;
            // Section i covers [start, end): counts 2 and 3 give [0,3) and [3,7), so position 4
            // falls in section 1.
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        // A negative position or one at or past getCount falls back to the last section, or 0 when
        // there are no sections.
        return Math.max(0, sections - 1);
    }

    /** 平铺位置在组内的序号；组头返回 -1 */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                // The - 1 skips the header: in the example above, position 3 gives -1 (the header)
                // and position 4 gives 0.
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }
}
