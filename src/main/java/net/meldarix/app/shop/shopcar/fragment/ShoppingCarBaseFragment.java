/*
 * Base for cart-screen fragments: holds the latest trolley response plus the table, table id,
 * order id and dropped goods that the host sets before use. refreshResponse stores a new response
 * and then calls the subclass's onRefreshData.
 */
package net.meldarix.app.shop.shopcar.fragment;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.requestCollection.response.Trolley.DroppedGoods;
import net.meldarix.app.shop.requestCollection.response.Trolley.GetOrderTrolleyResponseBean;

public abstract class ShoppingCarBaseFragment extends Fragment {

    protected GetOrderTrolleyResponseBean responseBean;
    protected int tableId;
    protected Table table;
    protected String oid;
    protected List<DroppedGoods> droppedGoods;

    public ShoppingCarBaseFragment(GetOrderTrolleyResponseBean trolleyResponseBean) {
        this.responseBean = trolleyResponseBean;
    }

    /**
     * Stores the response without calling onRefreshData, unlike refreshResponse.
     */
    public void setResponseBean(GetOrderTrolleyResponseBean responseBean) {
        this.responseBean = responseBean;
    }

    public void refreshResponse(GetOrderTrolleyResponseBean responseBean){
        this.responseBean = responseBean;
        // Called after the field is updated, so the subclass reads the new response.
        onRefreshData();
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setDroppedGoods(List<DroppedGoods> droppedGoods) {
        this.droppedGoods = droppedGoods;
    }

    /**
     * 继承者实现刷新数据
     */
    public abstract void onRefreshData();

    public void setTable(Table table) {
        this.table = table;
    }
}
