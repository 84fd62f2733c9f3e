/*
 * Flattens a list of sections into the single position space that BaseAdapter expects. Subclasses
 * supply section and item counts and per-section views. getCount, getItem, getItemId and getView
 * translate a flat position into a section and an index by walking the sections from the start, so
 * each lookup takes time linear in the section count. A header maps to index -1.
 */
package com.brivevel.waimai.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of sections, each a header row followed by its item rows. Flat positions run
 * [header0, items0..., header1, items1...]. Headers and items are separate view types, so a
 * recycled view always comes back to a row of its own kind.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public SectionedBaseAdapter() {
    }

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // Each section adds one header row to its items: sections of 2 and 3 items give a
            // count of 7.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSection(position);
        // Header rows have no item, so they yield null here and an id of -1 in getItemId.
        return positionInSection < 0 ? null : getItem(section, positionInSection);
    }

    @Override
    public long getItemId(int position) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSection(position);
        return positionInSection < 0 ? -1 : getItemId(section, positionInSection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSection(position);
        if (positionInSection < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, positionInSection, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSection(position) < 0;
    }

    public int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            start += getCountForSection(i) + 1;
            if (position < start) {
                return i;
            }
        }
        // Positions past the last row fall back to section 0.
        return 0;
    }

    /** The item index within its section, or -1 for a header row. */
    private int getPositionInSection(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // end is one past the section's last row. With sections of 2 and 3 items, section 0
            // spans positions 0 to 2 and section 1 spans 3 to 6, so position 4 gives 4 - 3 - 1 =
            // 0, the first item of section 1, and position 3 gives -1, its header.
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }
}
