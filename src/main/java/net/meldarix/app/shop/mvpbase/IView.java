package net.meldarix.app.shop.mvpbase;

/**
 * View of the mvpbase layer.
 */
public interface IView {
}
