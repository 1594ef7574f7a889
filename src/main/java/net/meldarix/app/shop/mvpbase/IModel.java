package net.meldarix.app.shop.mvpbase;

/**
 * Model of the mvpbase layer; onDestroy releases what the model holds.
 */
public interface IModel {
    /**
     * Implementations release here whatever the model holds.
     */
    void onDestroy();
}
