/*
 * Serializable pair of public, mutable strings; the no-argument constructor leaves both null.
 */
package com.torrivia.c4wsdk;

import java.io.Serializable;

public class KeyValue implements Serializable {
    public String key;
    public String value;

    public KeyValue() {
    }

    public KeyValue(String key, String value){
        this.key = key;
        this.value = value;
    }
}
