/*
 * A mutable success-or-error holder. Each setter sets the flag and its own field, returns this,
 * and leaves the other field as it was.
 */
package com.netease.mpay.ps.codescanner.common.result;

public class ApiResult<T> {
    public boolean success;
    public T data;
    public String error;

    public ApiResult<T> success(T data) {
        this.success = true;
        this.data = data;
        return this;
    }

    public ApiResult<T> error(String message) {
        this.success = false;
        this.error = message;
        return this;
    }
}
