/*
 * Wraps an OrderPresenter so that its orderGoodDataChange call can be handed around and run as a
 * Runnable.
 */
package net.meldarix.app.shop.ordertask.presenter;

class OrderGoodDataChangeRunnable implements Runnable{
    final OrderPresenter presenter;

    OrderGoodDataChangeRunnable(OrderPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.orderGoodDataChange();
    }
}
