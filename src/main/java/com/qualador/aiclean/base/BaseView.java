/*
 * View contract: a loading indicator shown and hidden, an error shown.
 */
package com.qualador.aiclean.base;

public interface BaseView {
    void showLoading();

    void hideLoading();

    void showError(String msg);
}
