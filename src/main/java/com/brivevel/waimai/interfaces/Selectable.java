/*
 * Contract for an adapter that keeps a set of selected Photo items, letting callers toggle, clear,
 * query and count them.
 */
package com.brivevel.waimai.interfaces;

import com.brivevel.waimai.model.Photo;

import java.util.List;

public interface Selectable {
    void toggleSelection(Photo photo);

    void clearSelection();

    List<Photo> getSelectedPhotos();

    boolean isSelected(Photo photo);

    int getSelectedItemCount();
}
