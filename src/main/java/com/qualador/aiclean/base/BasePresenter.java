/*
 * Presenter contract: a view of type V is attached, later detached.
 */
package com.qualador.aiclean.base;

public interface BasePresenter<V> {
    void attachView(V view);

    void detachView();
}
