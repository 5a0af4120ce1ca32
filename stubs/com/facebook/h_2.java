// Stand-in for the Facebook SDK result callback: not the real SDK; cancel / error / success.
package com.facebook;

public interface h_2<T> {
    void a();

    void a(j error);

    void a(T result);
}
