/*
 * Sends the entered petty-cash amount and the current shop id to the start-shifts endpoint through
 * CommonUtil.makeThreadGetForUI and reduces the response to a boolean. The anonymous HttpCallBack
 * keeps that flag between its two callbacks: back records the data field, and updateUI passes on
 * whatever flag is held at that moment.
 */
package net.meldarix.app.shop.shifttask.model

import net.meldarix.app.shop.http.HttpCallBack
import net.meldarix.app.shop.manager.UserInfoManager
import net.meldarix.app.shop.shifttask.contract.IPettyCashContarct
import net.meldarix.app.shop.utils.CommonUtil

import org.json.JSONObject

class PettyCashModel : IPettyCashContarct.IPettyCashModel {


    override fun startShift(value: String, startShiftResult: IPettyCashContarct.StartShiftResult) {
        val callBack = object : HttpCallBack {
            // Stays false unless a response with a data field arrives, so a null response or one
            // without data reports failure.
            var result = false

            override fun updateUI(code: Int, message: String?) {
                startShiftResult.onResult(result)
            }

            override fun back(info: JSONObject?, type: String?) {
                if (info != null && info!!.has("data")) {
                    result = info!!.getBoolean("data")
                }
            }
        }

        // The amount is appended exactly as typed, without parsing.
        CommonUtil.makeThreadGetForUI(callBack, "pos/Changeshifts/startShifts",
            "shopId=" + UserInfoManager.getInstance().shopId,
            "pettyCash=" + value)
    }


}
