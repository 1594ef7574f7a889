/*
 * Sends the credit-account search and credit-submit GET requests through
 * CommonUtil.makeThreadGetForUI and turns the JSON replies into Credit objects. Each request
 * builds an anonymous HttpCallBack: back() parses dataInfo into a field of that callback object,
 * and updateUI() hands that field and the message to the contract callback the caller supplied.
 * The search reply's data array goes through parseCreditContactor. The submit reply yields a
 * Credit only when the server flags success and returns bill info. Both requests carry the shop id
 * read from UserInfoManager.
 */
package net.meldarix.app.shop.credittask.model

import java.util.ArrayList

import net.meldarix.app.shop.credittask.CreditContract
import net.meldarix.app.shop.entity.Credit
import net.meldarix.app.shop.http.HttpCallBack
import net.meldarix.app.shop.manager.UserInfoManager
import net.meldarix.app.shop.utils.CommonUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CreditModel : CreditContract.ICreditModel {
    /**
     * Builds one Credit per array element. Any key missing from an element leaves the matching
     * field at its default, so a partial object still reaches the list. An empty array gives an
     * empty list.
     */
    private fun parseCreditContactor(jsonArray: JSONArray): ArrayList<Credit> {
        val creditContactorList = ArrayList<Credit>()
        val len = jsonArray.length()
        for (i in 0 until len) {
            val jsonObject = jsonArray.getJSONObject(i)
            val credit = Credit()
            if (jsonObject.has("billId")) {
                credit.billId = jsonObject.getString("billId")
            }
            if (jsonObject.has("name")) {
                credit.name = jsonObject.getString("name")
            }
            if (jsonObject.has("type")) {
                credit.type = jsonObject.getString("type")
            }
            if (jsonObject.has("contactMan")) {
                credit.contactMan = jsonObject.getString("contactMan")
            }
            if (jsonObject.has("mobile")) {
                credit.mobile = jsonObject.getString("mobile")
            }
            if (jsonObject.has("singlePrice")) {
                credit.singlePrice = jsonObject.getString("singlePrice")
            }
            // Nested payers become CreditPerson entries. When billPerson is absent,
            // creditPersonList is left untouched.
            if (jsonObject.has("billPerson")) {
                val billPersonArray = jsonObject.getJSONArray("billPerson")
                val billPersonList = ArrayList<Credit.CreditPerson>()
                val len2 = billPersonArray.length()
                for (j in 0 until len2) {
                    val billPersonObj = billPersonArray.getJSONObject(j)
                    // CreditPerson is an inner class, so each one is made through a fresh Credit
                    // instance rather than through credit. Every entry gets type "2" whatever the
                    // server sends.
                    val billPersonEntity = Credit().CreditPerson()
                    billPersonEntity.type = "2"
                    if (billPersonObj.has("personId")) {
                        billPersonEntity.personId = billPersonObj.getString("personId")
                    }
                    if (billPersonObj.has("name")) {
                        billPersonEntity.name = billPersonObj.getString("name")
                    }
                    if (billPersonObj.has("mobile")) {
                        billPersonEntity.mobile = billPersonObj.getString("mobile")
                    }
                    if (billPersonObj.has("billId")) {
                        billPersonEntity.billId = billPersonObj.getString("billId")
                    }
                    billPersonList.add(billPersonEntity)
                }
                credit.creditPersonList= billPersonList
            }

            creditContactorList.add(credit)
        }

        return creditContactorList
    }
    override fun sendSearchRequest(accountType: String, searchType: String, content: String, searchResultCall: CreditContract.ISearchResultCall) {
        val httpCallBack = object : HttpCallBack {
            // Filled by back() and read by updateUI(). It stays null when the reply is null or has
            // no data key, and the presenter reports that as no result.
            var creditList: ArrayList<Credit>? = null
            override fun updateUI(code: Int, message: String?) {
                searchResultCall?.returnCreditData(creditList, message)
            }

            override fun back(dataInfo: JSONObject?, method: String?) {
                if (dataInfo != null) {
                    if (dataInfo.has("data")) {
                        val creditArray = dataInfo.getJSONArray("data")
                        creditList = parseCreditContactor(creditArray)
                    }
                }

            }

        }
        CommonUtil.makeThreadGetForUI(httpCallBack, "shop/Bill/billPosSelect", arrayOf("shopId=" + UserInfoManager.getInstance().shopId,
                "type=" + accountType, "selectType=" + searchType, "content=" + content))

    }

    override fun sendSubmitCreditRequest(accountType: String, oid: String, billId: String, personId: String, iSubmitResultCall: CreditContract.ISubmitResultCall) {
        val httpCallBack = object : HttpCallBack {
            // Remains null unless the reply says boolean true and billInfo holds billType,
            // accountName and personName. A null here is how the caller learns the submit failed.
            var account: Credit? = null
            override fun updateUI(code: Int, message: String?) {

                iSubmitResultCall?.creditSubmit(account, message)
            }

            override fun back(dataInfo: JSONObject?, method: String?) {
                if (dataInfo != null) {
                    if (dataInfo.has("boolean")) {
                        // A non-boolean value under the boolean key makes getBoolean throw. The
                        // catch logs it and leaves account null.
                        try {
                            val submitState = dataInfo.getBoolean("boolean")
                            if (submitState) {
                                if (dataInfo.has("billInfo")) {
                                    val billInfo = dataInfo.getJSONObject("billInfo")
                                    // All three keys are checked first, so the getString calls
                                    // below do not throw for a missing key. If any one is absent,
                                    // no Credit is built.
                                    if (billInfo.has("billType") && billInfo.has("accountName")
                                            && billInfo.has("personName")) {
                                        account= Credit()
                                        account?.let {
                                            it.type=billInfo.getString("billType")
                                            it.name=billInfo.getString("accountName")
                                            it.contactMan=billInfo.getString("personName")
                                        }
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }
            }

        }
        // personId is only sent for account type "2"
        CommonUtil.makeThreadGetForUI(httpCallBack, "pos/Order/bill", arrayOf("shopId=" + UserInfoManager.getInstance().shopId,
                "oid=" + oid, "billId=" + billId, if (accountType == "2") "personId=" + personId else ""))

    }

}
