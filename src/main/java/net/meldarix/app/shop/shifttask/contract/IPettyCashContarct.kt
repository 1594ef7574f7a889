/*
 * Declares the view, model and presenter roles for setting petty cash at shift start, plus the
 * callback the model uses to report success to the presenter.
 */
package net.meldarix.app.shop.shifttask.contract

import net.meldarix.app.shop.base.BasePresenter
import net.meldarix.app.shop.base.BaseView

interface IPettyCashContarct {
    interface IPettyCashView : BaseView {

        fun finishActivity()
    }

    interface IPettyCashModel {
        fun startShift(value: String, startShiftResult: StartShiftResult)
    }

    interface IPettyCashPersenter : BasePresenter {
        fun optStartShift(value: String)
    }

    interface StartShiftResult {
        fun onResult(result: Boolean)
    }
}
