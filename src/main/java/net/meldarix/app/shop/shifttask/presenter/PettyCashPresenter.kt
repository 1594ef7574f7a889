/*
 * Connects the petty-cash screen to PettyCashModel. optStartShift forwards the entered amount to
 * the model. A true result closes the view and shows a success toast, while a false result only
 * shows a failure toast. The model is built in the constructor, and start and removeView do
 * nothing, so the view reference is kept for the presenter's whole lifetime.
 */
package net.meldarix.app.shop.shifttask.presenter

import net.meldarix.app.shop.shifttask.contract.IPettyCashContarct
import net.meldarix.app.shop.shifttask.model.PettyCashModel
import net.meldarix.app.shop.utils.CommonUtil

class PettyCashPresenter : IPettyCashContarct.IPettyCashPersenter {
    private var pettyCashModel: PettyCashModel? = null
    private var iPettyCashView: IPettyCashContarct.IPettyCashView? = null

    constructor(view: IPettyCashContarct.IPettyCashView) {
        pettyCashModel = PettyCashModel()
        this.iPettyCashView = view
    }

    override fun start() {
    }


    override fun optStartShift(value: String) {
        pettyCashModel?.let {
            pettyCashModel!!.startShift(value, object : IPettyCashContarct.StartShiftResult {
                override fun onResult(result: Boolean) {
                    // finishActivity runs before the toast. On failure the screen stays open, so
                    // the user can submit again.
                    if (result) {
                        iPettyCashView?.let {
                            iPettyCashView!!.finishActivity()
                        }
                        CommonUtil.showToast("备用金设置成功！")
                    } else {
                        CommonUtil.showToast("备用金设置失败！")
                    }
                }

            })
        }
    }

    override fun removeView() {
    }
}
