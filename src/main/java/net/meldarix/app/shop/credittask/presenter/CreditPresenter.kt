/*
 * Connects the credit screen to CreditModel. Each operation shows a loading dialog and runs the
 * model request, and its result callback dismisses the dialog before either updating the view or
 * showing a toast. start() must run before optSearch or optSubmit, because mICreditModel is
 * lateinit and is only assigned there.
 */
package net.meldarix.app.shop.credittask.presenter

import java.util.ArrayList

import net.meldarix.app.shop.R
import net.meldarix.app.shop.credittask.CreditContract
import net.meldarix.app.shop.credittask.model.CreditModel
import net.meldarix.app.shop.entity.Credit
import net.meldarix.app.shop.utils.CommonUtil

class CreditPresenter(val iCreditView: CreditContract.ICreditView) : CreditContract.ICreditPresenter {

    lateinit var mICreditModel: CreditContract.ICreditModel

    override fun start() {

        mICreditModel=CreditModel()
    }

    override fun removeView() {

    }

    override fun optSearch(accountType: String, searchType: String, content: String) {
        iCreditView.showLoadDialog(R.string.str_search_credit)
        mICreditModel.sendSearchRequest(accountType,searchType,content,object :CreditContract.ISearchResultCall{
            override fun returnCreditData(creditList: ArrayList<Credit>?, message: String?) {
                iCreditView.dismissLoadDialog()
                // Null and empty lists are handled the same way. For example, zero results with
                // message "" show the built-in not-found text, while a non-empty server message is
                // shown as is.
                if (creditList != null && creditList.size!=0){
                    iCreditView.refreshAdapter(creditList,accountType)
                }else{
                    CommonUtil.showToast(if ("" == message) "没有搜索到账户信息" else message)
                }
            }

        })
    }

    override fun optSubmit(accountType: String, oid: String, billId: String, personId: String) {
        iCreditView.showLoadDialog(R.string.str_credit_ing)
        mICreditModel.sendSubmitCreditRequest(accountType,oid,billId,personId,object :CreditContract.ISubmitResultCall{
            override fun creditSubmit(credit: Credit?, message: String?) {
                iCreditView.dismissLoadDialog()
                // A null Credit stands for any failure: the server rejecting the submit, missing
                // bill info, or a parse error in the model.
                if (credit == null) {
                    CommonUtil.showToast(if ("" == message) "挂账失败！" else message)
                } else {
                    iCreditView.creditSuccess(credit)

                }

            }

        })
    }


}
