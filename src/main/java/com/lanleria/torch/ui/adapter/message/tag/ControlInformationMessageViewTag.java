/*
 * A subclass that adds no members, so it inherits the date-header layout and populate unchanged.
 */
package com.lanleria.torch.ui.adapter.message.tag;

public class ControlInformationMessageViewTag extends InformationMessageViewTag {
}
