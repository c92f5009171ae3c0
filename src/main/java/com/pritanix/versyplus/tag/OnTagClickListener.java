/*
 * Callback contract through which a TagView reports chip clicks to its owner.
 */
package com.pritanix.versyplus.tag;

/**
 * Told when a chip of a TagView is clicked, with the chip's position in the view.
 */
public interface OnTagClickListener {

    void onTagClick(Tag tag, int position);
}
