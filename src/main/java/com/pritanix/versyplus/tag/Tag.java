/*
 * Plain holder for one chip's text and flags; the text is fixed at construction while the flags
 * can change. TagView reads only the text and isSelected when drawing, so the private and
 * category-input flags travel with the tag.
 */
package com.pritanix.versyplus.tag;

/**
 * One community name shown as a chip of a TagView. A selected tag is drawn in the followed look.
 */
public class Tag {

    private final String text;
    private boolean isSelected;
    private boolean isPrivate;
    private boolean isCategoryInput;

    public Tag(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * Marks a community created in this session, which the server does not know yet.
     */
    public void setIsCategoryInput(boolean isCategoryInput) {
        this.isCategoryInput = isCategoryInput;
    }

    @Override
    public String toString() {
        // Used in debug logging, the only place the private and category-input flags are read
        // back.
        return "Tag{text='" + text + "', isSelected=" + isSelected + ", isPrivate=" + isPrivate
                + ", isCategoryInput=" + isCategoryInput + "}";
    }
}
