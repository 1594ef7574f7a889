/*
 * Declares the interfaces for a credit search and submit flow: a model that runs search and submit
 * requests, a presenter with matching operations, callbacks that carry results back, and a view
 * that shows them. The callbacks may deliver null data with a message, while the view methods take
 * only non-null values.
 */
package net.meldarix.app.shop.credittask

import java.util.ArrayList

import net.meldarix.app.shop.base.BasePresenter
import net.meldarix.app.shop.base.BaseView
import net.meldarix.app.shop.entity.Credit

interface CreditContract{

    interface ICreditModel{
        /**
         * Results are not returned; each request reports back through the callback object it is
         * given.
         */
        fun sendSearchRequest(accountType: String,searchType:String, content:String, searchResultCall: ISearchResultCall)
        fun sendSubmitCreditRequest(accountType: String,oid:String, billId:String, personId:String, iSubmitResultCall: ISubmitResultCall)
    }

    interface ICreditPresenter:BasePresenter{
        fun optSearch(accountType: String,searchType:String, content:String)
        fun optSubmit(accountType: String,oid:String, billId:String, personId:String)

    }

    interface ISearchResultCall{
        fun returnCreditData(creditList:ArrayList<Credit>?,message:String?)
    }

    interface ISubmitResultCall{
        fun creditSubmit(credit: Credit?,message:String?)
    }

    interface ICreditView:BaseView{
        fun refreshAdapter(creditList:ArrayList<Credit>,accountType:String)

        fun creditSuccess(credit:Credit)
    }
}
