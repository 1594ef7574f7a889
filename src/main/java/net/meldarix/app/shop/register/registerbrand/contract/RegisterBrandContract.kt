/*
 * Declares the view, model and callback contracts for brand registration; the model reports each
 * request's outcome through ResultCallBack, which the presenter turns into view calls.
 */
package net.meldarix.app.shop.register.registerbrand.contract

import com.renmenex.thor.okhttputils.builder.PostFileBuilder

interface RegisterBrandContract {

    interface  View{

        // 显示Logo为空提示
        fun setLogoTip(value : Boolean)

        // 跳转到成功界面
        fun gotoSuccess()
    }

    interface Model{
        /**
         * 品牌分销商注册
         */
        fun addBrand(parms: java.util.HashMap<String, String>, token :String, result : ResultCallBack)

        /**
         * 上传图片
         */
        fun uploadImage(type: String, files: List<PostFileBuilder.FileInput>, result : ResultCallBack)
    }


    interface ResultCallBack{
        /**
         * message carries the error text, or the stored file name of an uploaded image.
         */
        fun onResult(value : Boolean, message : String?)
    }
}
