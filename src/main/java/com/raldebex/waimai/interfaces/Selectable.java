/*
 * Contract for tracking selected Photo objects: toggle, clear, count, list and membership test.
 */
package com.raldebex.waimai.interfaces;

import com.raldebex.waimai.model.Photo;

import java.util.List;

public interface Selectable {

    void toggleSelection(Photo photo);

    void clearSelection();

    int getSelectedItemCount();

    List<Photo> getSelectedPhotos();

    boolean isSelected(Photo photo);
}
