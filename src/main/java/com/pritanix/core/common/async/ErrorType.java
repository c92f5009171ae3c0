/*
 * Value type naming an error category by a string; two instances are equal when their strings
 * match, including when both are null.
 */
package com.pritanix.core.common.async;

public class ErrorType {

    private final String errorType;

    public ErrorType(final String errorType) {
        this.errorType = errorType;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) { return false; }

        ErrorType other = (ErrorType) o;

        return errorType != null ? errorType.equals(other.errorType) : other.errorType == null;

    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, which keeps two null-named instances consistent with equals.
        return errorType != null ? errorType.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "{" + this.errorType + "}";
    }
}
