/*
 * Stand-in for the exception class of the vendor's core SDK jar, which no registry serves. Sapa's
 * initialize throws it with a message and a code; only the message is read.
 */
package com.samsung.android.sdk;

public class a extends Exception {
    public a(String message, int code) {
        super(message);
    }
}
