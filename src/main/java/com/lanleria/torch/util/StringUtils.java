package com.lanleria.torch.util;

import com.lanleria.torch.TorchApplication;
import com.solsavia.chat.R;

public class StringUtils {

    /** Text highlight colour hex code without alpha e.g. #FF0000 */
    private static final String textHighlightColour = "#" + Integer.toHexString(TorchApplication.instance.getResources().getColor(R.color.torch_text_hightlight)).substring(Integer.toHexString(TorchApplication.instance.getResources().getColor(R.color.torch_text_hightlight)).length() == 8 ? 2 : 0);

    /**
     * Highlights a string within a string using HTML
     * 
     * @param string - string to search in
     * @param searchString - string to highlight
     * @return highlighted string
     */
    public static String highlightString(String string, CharSequence searchString) {
        if (!isNullOrEmpty(string) && !isNullOrEmpty(searchString) && string.length() >= searchString.length()) {
            // Matching ignores case, but only the first hit decides which substring text is
            // highlighted.
            int indexOfSearchString = string.toLowerCase().indexOf(searchString.toString().toLowerCase());

            if (indexOfSearchString >= 0) {
                String substring = string.substring(indexOfSearchString, searchString.length() + indexOfSearchString);
                // replace() then wraps every exact-case occurrence of that substring, not just the
                // first; other case variants stay plain.
                string = string.replace(substring, "<b><font color='" + textHighlightColour + "'>" + substring + "</font></b>");
            }
        }

        return string;
    }

    /**
     * Returns whether the string is null or empty
     * 
     * @param string - string to check
     * @return true if null or empty
     */
    public static boolean isNullOrEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }

    /**
     * Returns whether the string is null or empty
     * 
     * @param string - string to check
     * @return true if null or empty
     */
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Returns whether the string is null, empty or is all spaces
     *
     * @param string - string to check
     * @return true if null or empty or all spaces
     */
    public static boolean isNullOrEmptyOrAllSpaces(CharSequence string) {
        // Whitespace includes tabs and new lines, not only spaces.
        return isNullOrEmpty(string) || string.toString().replaceAll("\\s+", "").isEmpty();
    }
}
