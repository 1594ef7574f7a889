/*
 * Supplies the member cards for a ViewPager. Each page is inflated from vip_card and filled from
 * one VipMember with a name, a stored amount and points. Every live page view is kept in a map
 * keyed by the view, and setPrimaryItem walks that map to give the current page the selected
 * background and every other page the plain one. destroyItem drops a view from the map, so only
 * pages that are still attached get recoloured.
 */
package net.meldarix.app.shop.viptask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.List;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.entity.VipMember;

public class VipCardAdapter extends PagerAdapter {

    /**
     * Stays null when the constructor is given null, and getCount then returns 0, so the pager has
     * no pages.
     */
    private List<VipMember> vipMembers;
    private Context mContext;

    public VipCardAdapter(Context mContext, List<VipMember> vipMembers) {
        this.mContext = mContext;
        if (vipMembers != null) {
            this.vipMembers = vipMembers;
        }
    }

    @Override
    public int getCount() {
        if (vipMembers == null) {
            return 0;
        }
        return vipMembers.size();
    }

    /**
     * Maps each page view to the member it shows. It is filled in instantiateItem, read in
     * setPrimaryItem and emptied in destroyItem.
     */
    private HashMap<View,VipMember> map = new HashMap<>();

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vip_card, container, false);

        TextView vip_name = (TextView) view.findViewById(R.id.vip_card_name);
        // Type 1 members show the card type name; any other type shows the level name.
        if (vipMembers.get(position).getMemberType() == 1) {
            vip_name.setText(vipMembers.get(position).getCardTypeName());
        } else {
            vip_name.setText(vipMembers.get(position).getLevelName());
        }
        TextView vip_stored = (TextView) view.findViewById(R.id.vip_card_stored);
        String string = vipMembers.get(position).getTotalAmount();
        vip_stored.setText(string);
        // Long values get a smaller font. For example, an amount of "12345678.90" has 11
        // characters, so it is drawn at 22 instead of 26. A null amount keeps 26.
        if (string != null &&  string.length() > 10) {
            vip_stored.setTextSize(22f);
        } else {
            vip_stored.setTextSize(26f);
        }
        TextView vip_integral = (TextView) view.findViewById(R.id.vip_card_integral);
        String string2 = vipMembers.get(position).getPoint();
        vip_integral.setText(string2);
        // Points use a lower cutoff: 10 or more characters drop the size to 21.
        if (string2 != null &&  string2.length() > 9) {
            vip_integral.setTextSize(21f);
        } else {
            vip_integral.setTextSize(26f);
        }
        // Registered so that setPrimaryItem can recolour this page later.
        map.put(view, vipMembers.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        //当前子item被选中时，改变它背景色
        View item = (View) object;
        // Every tracked page is repainted on each call, not only the new one, so the previously
        // selected page loses its highlight. Member type 0 uses the entity card images and any
        // other type uses the electron card images.
        for (View view : map.keySet()) {
            LinearLayout vip_card = (LinearLayout) view.findViewById(R.id.vip_card);
            VipMember vipMember = map.get(view);
            if (vipMember != null) {
                if (view == item) {
                    if (vipMember.getMemberType() == 0) {
                        vip_card.setBackgroundResource(R.mipmap.ic_entity_card_select);
                    } else {
                        vip_card.setBackgroundResource(R.mipmap.ic_electron_card_select);
                    }
                } else {
                    if (vipMember.getMemberType() == 0) {
                        vip_card.setBackgroundResource(R.mipmap.ic_entity_card);
                    } else {
                        vip_card.setBackgroundResource(R.mipmap.ic_electron_card);
                    }
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        map.remove((View) object);
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every item as gone makes notifyDataSetChanged destroy and rebuild all pages,
        // so changed member data is redrawn.
        return POSITION_NONE;
    }
}
