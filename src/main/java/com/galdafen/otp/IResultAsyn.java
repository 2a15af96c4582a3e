/*
 * Declares a one-method callback that hands a single String result to its implementer.
 */
package com.galdafen.otp;

public interface IResultAsyn {
    void requestResult(String kq);
}
