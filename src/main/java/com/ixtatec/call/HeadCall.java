/*
 * Single no-argument callback, invoked for its side effect with no result.
 */
package com.ixtatec.call;

public interface HeadCall {
    void call();
}
