// Stand-in for the Facebook SDK result callback: not the real SDK; cancel / error / success.
package com.facebook;

public interface FacebookCallback<T> {
    void onCancel();

    void onError(FacebookException error);

    void onSuccess(T result);
}
