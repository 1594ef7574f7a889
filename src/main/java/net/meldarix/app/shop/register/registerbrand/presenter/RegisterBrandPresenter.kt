/*
 * Coordinates brand registration between the view and RegisterBrandModel. Image uploads must
 * finish first: their results are cached in logoUrl or brandUrl, and addBrand later copies them
 * into the form map before posting, refusing to post without a logo.
 */
package net.meldarix.app.shop.register.registerbrand.presenter

import com.renmenex.thor.okhttputils.builder.PostFileBuilder
import net.meldarix.app.shop.base.BasePresenter
import net.meldarix.app.shop.register.registerbrand.contract.RegisterBrandContract
import net.meldarix.app.shop.register.registerbrand.model.RegisterBrandModel

class RegisterBrandPresenter : BasePresenter {

    var mModel: RegisterBrandContract.Model? = null
    var mView: RegisterBrandContract.View? = null

    /**
     * Set from uploads with type "8"; null until one succeeds, and reset to null when one fails.
     */
    var logoUrl: String? = null
    /**
     * Filled by uploads of any other type; optional for registration.
     */
    var brandUrl: String? = null

    constructor(view: RegisterBrandContract.View) {
        mView = view
        mModel = RegisterBrandModel()
    }

    override fun removeView() {

    }

    override fun start() {

    }

    /**
     * 上传图片
     */
    fun uploadImage(type: String, files: List<PostFileBuilder.FileInput>){
        if (mModel != null) {
            mModel!!.uploadImage(type, files, object : RegisterBrandContract.ResultCallBack {
                override fun onResult(value: Boolean, message: String?) {
                    if (value) {
                        if (type == "8") {
                            logoUrl = message
                        } else {
                            brandUrl = message
                        }
                    } else {
                        if (type == "8") {
                            logoUrl = null
                        } else {
                            brandUrl = null
                        }
                    }
                }
            })
        }
    }

    /**
     * 品牌分销商注册
     */
    fun addBrand(parms : HashMap<String, String>, token: String){
        // A missing logo stops registration and tells the view through setLogoTip(false).
        if (null == logoUrl){
            mView?.setLogoTip(false)
            return
        }
        parms["logoImage"] = logoUrl!!
        // license is only added after a non-logo image upload has succeeded.
        if (null != brandUrl){
            parms.put("license", brandUrl!!)
        }

        if(mModel != null ){

            mModel!!.addBrand(parms, token, object : RegisterBrandContract.ResultCallBack{
                override fun onResult(value: Boolean, message: String?) {
                    // Failures are ignored here, so the view is not notified.
                    if (value){ // 品牌注册成功
                        mView?.gotoSuccess()
                    }
                }
            })
        }
    }
}
