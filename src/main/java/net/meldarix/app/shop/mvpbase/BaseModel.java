package net.meldarix.app.shop.mvpbase;

/**
 * Base of the mvpbase models; holds nothing, so onDestroy has nothing to release.
 */
public class BaseModel implements IModel {

    @Override
    public void onDestroy() {
    }
}
