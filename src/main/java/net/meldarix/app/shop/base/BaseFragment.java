/*
 * Fragment base class whose lifecycle overrides only defer to Fragment; it adds empty public hooks
 * that callers can invoke on any subclass, and these do nothing unless overridden.
 */
package net.meldarix.app.shop.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import net.meldarix.app.shop.entity.Reserve;
import net.meldarix.app.shop.entity.Table;

public class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Each hook here has an empty body; refreshTable has three overloads, taking nothing, a Table,
     * or a Table with a Reserve.
     */
    public void nfcAddGood(int id) {
    }

    public void outInputAddGood(String str) {
    }

    public void refreshGoodData() {
    }

    public void refreshTable() {
    }

    public void refreshTable(Table table, Reserve reserve) {
    }

    public void refreshTable(Table table) {
    }

    public void refreshAdapter() {
    }

    public void misOperation() {
    }

    public void refreshBooking() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
