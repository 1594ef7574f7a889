/*
 * Base for all request beans. It holds a shopId and turns the bean's public fields into
 * "name=value" strings by reflection.
 */
package net.meldarix.app.shop.requestCollection.beans;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.manager.UserInfoManager;

/**
 * 所有参数的父类
 */

public class BaseRequestBean {
    public BaseRequestBean(){

    }

    /**
     * Set from UserInfoManager each time a bean is constructed; setShopId can override it
     * afterwards.
     */
    public String shopId = UserInfoManager.getInstance().getShopId();

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
    public String[] getRequestParams(){
        // getFields returns public fields, inherited ones included, so shopId appears alongside
        // the subclass fields.
        Field[] fields = this.getClass().getFields();
        List<String> params = new ArrayList<>();
        for (int i=0;i<fields.length;i++){
            try {
                // Null and "" values are skipped; for example, oid=null is dropped and
                // basketType="1" becomes "basketType=1". Values are not encoded here.
                if(fields[i].get(this)!=null && !fields[i].get(this).equals("")) {
                    params.add(fields[i].getName() + "=" + (fields[i].get(this)));
                    Log.e("BaseRequestBean","class = " + fields[i].getName()+"---"+fields[i].get(this));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        String[] realParams = new String[params.size()];
        for (int i=0;i< params.size();i++){
            realParams[i] = params.get(i);
        }
        return realParams;
    }
}
