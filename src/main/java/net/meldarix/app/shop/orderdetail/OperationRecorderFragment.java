/*
 * Shows an order's operation log as a vertical list with dividers. setData may arrive before or
 * after the view exists: before, the bean is only stored and onCreateView hands its orderLog to
 * the new adapter; after, the live adapter is updated directly.
 */
package net.meldarix.app.shop.orderdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.orderdetail.adapter.OperationRecorderAdapter;
import net.meldarix.app.shop.orderdetail.bean.OrderDetailResponseBean;

public class OperationRecorderFragment extends Fragment {
    private View root;
    private RecyclerView rcv;
    private OrderDetailResponseBean responseBean;
    OperationRecorderAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_opration_recorder, null);
        rcv = (RecyclerView) root.findViewById(R.id.rcv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rcv.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        rcv.addItemDecoration(dividerItemDecoration);

        adapter = new OperationRecorderAdapter(getContext());

        // A bean set before view creation is applied here; with none yet, the adapter gets null.
        adapter.setData(this.responseBean != null ? this.responseBean.orderLog : null, false);

        rcv.setAdapter(adapter);

        return root;
    }

    public void setData(OrderDetailResponseBean responseBean) {
        this.responseBean = responseBean;
        // adapter is null until onCreateView runs, so early calls only keep the bean for that
        // method to use.
        if (adapter != null) {
            adapter.setData(responseBean.orderLog);
        }
    }
}
