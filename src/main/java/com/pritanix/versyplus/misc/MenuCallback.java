/*
 * Receives the action code and arguments of a menu item chosen in MenuDialog.
 */
package com.pritanix.versyplus.misc;

public interface MenuCallback {
    public void onMenuOptionSelected(int action, Object... args);
}
