/*
 * Shows one package tag as a page: a header stating the tag name and how many portions may be
 * chosen, then a vertical list of that tag's goods through PacakageGoodAdapter. The layout manager
 * is set in onCreateView. initData runs from onActivityCreated, once the views exist, and needs
 * the "packageTag" and "isCustom" arguments.
 */
package net.meldarix.app.shop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.adapter.PacakageGoodAdapter;
import net.meldarix.app.shop.entity.PackageTag;

public class PackageFragment extends Fragment {

    private RecyclerView rv_package_good;

    private TextView tv_package_tip;

    private PackageTag packageTag;

    private boolean isCustom;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_package, container, false);
        rv_package_good = (RecyclerView) view.findViewById(R.id.rv_package_good);
        tv_package_tip = (TextView) view.findViewById(R.id.tv_package_tip);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_package_good.setLayoutManager(linearLayoutManager);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Each call reads the arguments again and sets a new adapter. The header joins name and count,
     * e.g. tag "A" with totalNum 2 reads "A可选2份".
     */
    public void initData() {
        Bundle bd = getArguments();
        packageTag = (PackageTag) bd.getSerializable("packageTag");
        isCustom = bd.getBoolean("isCustom");

        tv_package_tip.setText(packageTag.getTagName() + "可选" + packageTag.getTotalNum() + "份");

        // The adapter receives the fragment manager, the tag's goods, its totalNum, a false flag
        // and isCustom.
        PacakageGoodAdapter pacakageGoodAdapter = new PacakageGoodAdapter(getFragmentManager(), getContext(), packageTag.getGoodList(), packageTag.getTotalNum(), false, isCustom);
        rv_package_good.setAdapter(pacakageGoodAdapter);
    }


}
