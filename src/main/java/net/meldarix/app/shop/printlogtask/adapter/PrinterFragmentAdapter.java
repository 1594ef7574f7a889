/*
 * Serves a fixed set of print-status fragments to a view pager. It copies the given list once, and
 * a null list gives no pages. Each page position indexes straight into that copy, and the page
 * count is its size.
 */
package net.meldarix.app.shop.printlogtask.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.printlogtask.view.PrinterStatusFragment;

public class PrinterFragmentAdapter extends FragmentPagerAdapter {

    private List<PrinterStatusFragment> printerStatusFragments = new ArrayList<>();

    public PrinterFragmentAdapter(FragmentManager fm, List<PrinterStatusFragment> printerStatusFragments) {
        super(fm);
        if (printerStatusFragments != null) {
            this.printerStatusFragments.addAll(printerStatusFragments);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below getCount, since it indexes the list directly.
        return printerStatusFragments.get(position);
    }

    @Override
    public int getCount() {
        return printerStatusFragments.size();
    }
}
