/*
 * Presenter contract with a start step and a removeView step.
 */
package net.meldarix.app.shop.base;

public interface BasePresenter {

    void start();

    void removeView();
}
