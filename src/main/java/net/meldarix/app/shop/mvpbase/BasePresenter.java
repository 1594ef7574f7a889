package net.meldarix.app.shop.mvpbase;

/**
 * Presenter holding its model and view.
 */
public class BasePresenter<M extends IModel, V extends IView> {
    protected M mModel;
    protected V mView;

    /**
     * Both are kept as given, with no null check.
     */
    public BasePresenter(M model, V view) {
        this.mModel = model;
        this.mView = view;
    }
}
