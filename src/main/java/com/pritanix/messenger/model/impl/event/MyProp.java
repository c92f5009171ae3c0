/*
 * Bean holding one string value, null until set, with a getter and a setter.
 */
package com.pritanix.messenger.model.impl.event;

/**
 * The value MyEvent carries under its "myProp" attribute.
 */
public class MyProp {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
