/*
 * Keeps an app-wide, bounded history of navigation Locations, each naming a fragment class plus an
 * optional argument, list start, scroll position, offset and property map. A single instance,
 * created on demand by getInstance, wraps a Stack whose push drops the oldest entry once the size
 * read from a resource is reached. Callers push on navigation, with an identical consecutive
 * Location skipped, and pop or peek when going back, getting null on an empty history. The reset
 * methods either replace the whole history or rewrite the scroll state of stored entries in place.
 */
package com.pritanix.core.common.util;

import android.text.TextUtils;

import com.pritanix.core.common.CommonApplication;
import com.pritanix.core.common.R;
import com.pritanix.core.common.log.L;

import java.util.HashMap;
import java.util.Stack;

public final class NavigationHelper {

    private static NavigationHelper instance;
    /**
     * Read from resources when the class loads, so CommonApplication.instance must already be set;
     * the cap applies to every push, including those from the reset and seed methods.
     */
    private static final int MAX_NAVIGATION_HISTORY = CommonApplication.instance.getResources().getInteger(R.integer.max_navigation_history);
    /**
     * Subclassed in the constructor so the size cap is enforced by the stack itself.
     */
    private final Stack<Location> stack;

    /**
     * equals and hashCode cover every mutable field, so changing a stored Location, as
     * resetForFragmentClass does, changes how it compares with later pushes.
     */
    public static class Location {
        private String arg;
        /**
         * -1 marks start and position as unset; offset starts at 0.
         */
        private long start = -1;
        private int position = -1;
        private int offset;
        private Class fragmentClass;
        private HashMap<String, Object> properties;

        public Location(Class fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public Class getFragmentClass() {
            return fragmentClass;
        }

        public String getArg() {
            return arg;
        }

        public void setArg(String arg) {
            this.arg = arg;
        }

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public HashMap<String, Object> getProperties() {
            return properties;
        }

        public void setProperties(HashMap<String, Object> properties) {
            this.properties = properties;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Location that = (Location) o;

            // Each field is compared null-safely; push relies on this to skip a location equal to
            // the top one.
            if (fragmentClass != null ? !fragmentClass.equals(that.fragmentClass) : that.fragmentClass != null) return false;
            if (arg != null ? !arg.equals(that.arg) : that.arg != null) return false;
            if (start != that.start) return false;
            if (position != that.position) return false;
            if (offset != that.offset) return false;
            if (properties != null ? !properties.equals(that.properties) : that.properties != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = fragmentClass != null ? fragmentClass.hashCode() : 0;
            result = 31 * result + (arg != null ? arg.hashCode() : 0);
            // Folds the 64-bit start into an int by XORing its high and low halves.
            result = 31 * result + (int) (start ^ (start >>> 32));
            result = 31 * result + position;
            result = 31 * result + offset;
            result = 31 * result + (properties != null ? properties.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Location{" +
                    "fragmentClass=" + fragmentClass +
                    ",arg=" + arg +
                    ",start=" + start +
                    ",position=" + position +
                    ",offset=" + offset +
                    ",properties=" + properties +
                    '}';
        }
    }

    private NavigationHelper() {
        this.stack = new Stack<Location>() {
            @Override
            public Location push(Location location) {
                // Example: with a cap of 10 and 10 entries, element 0 (the oldest, at the bottom)
                // is removed before adding, so the size stays 10.
                if (this.size() == MAX_NAVIGATION_HISTORY) {
                    // max history reached, clear one at bottom to make room at top
                    this.removeElementAt(0);
                }

                return super.push(location);
            }
        };
    }

    public void resetBackToInitialLocation(Location newInitialLocation) {
        // Clearing first leaves the given location as the only entry.
        this.stack.clear();
        this.stack.push(newInitialLocation);
    }

    public void seedInitialLocation(Location newInitialLocation) {
        // Seeds only an empty history; an existing one is left unchanged.
        if (this.stack.isEmpty()) {
            this.stack.push(newInitialLocation);
        }
    }

    public int resetForFragmentClass(Location defaultLocation) {
        // The default's fields serve as both match criteria and new values; its properties are not
        // used.
        return resetForFragmentClass(defaultLocation.fragmentClass,
                                     defaultLocation.arg,
                                     defaultLocation.start,
                                     defaultLocation.position,
                                     defaultLocation.offset);
    }

    public int resetForFragmentClass(Class fragmentClass, int position, int offset) {
        // Passes a null arg, so every entry of the class matches, and -1 as start.
        return resetForFragmentClass(fragmentClass, null, -1, position, offset);
    }

    public int resetForFragmentClass(Class fragmentClass, long start, int position, int offset) {
        return resetForFragmentClass(fragmentClass, null, start, position, offset);
    }

    /**
     * Returns how many entries were updated, 0 when fragmentClass is null or not in the history.
     */
    public int resetForFragmentClass(Class fragmentClass, String arg, long start, int position, int offset) {
        int count = 0;

        if (fragmentClass != null) {
            for (Location l: this.stack) {
                if (l.getFragmentClass().equals(fragmentClass)) {
                    // An empty or null arg matches every entry of the class; otherwise the arg
                    // must equal the entry's, e.g. arg "a" updates entries holding "a" but not
                    // those with null or "b".
                    if (TextUtils.isEmpty(arg) || (!TextUtils.isEmpty(arg) && arg.equals(l.getArg()))) {
                        // Entries are changed in place, so their order in the history stays the
                        // same.
                        l.setStart(start);
                        l.setPosition(position);
                        l.setOffset(offset);
                        count++;
                    }
                }
            }
        }

        return count;
    }

    public Location push(Location location) {
        // A null location is logged and returned without being pushed.
        if (location == null) {
            L.w(L.APP_TAG, "NavigationHelper.push - no location specified, ignore");
        } else if (this.isEmpty() || !this.peek().equals(location)) {
            // consecutive duplicate locations are silently ignored
            this.stack.push(location);
            L.d(L.APP_TAG, "NavigationHelper.push - +nav+ ###########");
            L.d(L.APP_TAG, "NavigationHelper.push - +nav+ pushed location: " + location);
            L.d(L.APP_TAG, "NavigationHelper.push - +nav+ stack: " + this.toString());
        }
        // Returns the argument whether it was pushed, skipped as a duplicate or null.
        return location;
    }

    public Location pop() {
        // Returns null instead of letting Stack throw EmptyStackException when the history is
        // empty.
        return (!this.stack.isEmpty()) ? this.stack.pop(): null;
    }

    public Location peek() {
        // Same empty-history rule as pop, without removing the entry.
        return (!this.stack.isEmpty()) ? this.stack.peek(): null;
    }

    public boolean isEmpty() { return this.stack.isEmpty(); }

    public int size() { return this.stack.size(); }

    public void clear() { this.stack.clear(); }

    @Override
    public String toString() {
        return "NavigationHelper{" +
                "stack size=" + this.size() +
                ",stack=" + this.stack +
                '}';
    }

    /**
     * Synchronized so concurrent first calls still create just one instance.
     */
    public static synchronized NavigationHelper getInstance() {
        if (instance == null) {
            instance = new NavigationHelper();
        }
        return instance;
    }
}
