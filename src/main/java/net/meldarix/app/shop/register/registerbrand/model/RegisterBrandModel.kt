/*
 * Sends the brand registration network calls through OkHttpUtils: a multipart image upload and a
 * form post that creates the brand. Each call adds its own common parameters and maps the JSON
 * reply to one ResultCallBack.onResult call; a null reply produces no callback.
 */
package net.meldarix.app.shop.register.registerbrand.model

import com.renmenex.thor.okhttputils.OkHttpUtils
import com.renmenex.thor.okhttputils.builder.PostFileBuilder
import com.renmenex.thor.okhttputils.builder.PostFormBuilder
import com.renmenex.thor.okhttputils.request.OkHttpRequest
import net.meldarix.app.shop.network.OkHttpCallback
import net.meldarix.app.shop.register.registerbrand.contract.RegisterBrandContract
import org.json.JSONObject

class RegisterBrandModel : RegisterBrandContract.Model {


    override fun uploadImage(type: String, files: List<PostFileBuilder.FileInput>, result: RegisterBrandContract.ResultCallBack) {
        // The upload always sends shopId "1" alongside the caller's type.
        val postFile = OkHttpUtils.postFile().url("shop/Image/uploadImageJson").addParam("type", type)
                .addParam("shopId", "1").isShowToast(true).isShowDialog(true) as PostFileBuilder
        postFile.files(files).build().execute(object : OkHttpCallback() {

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                result?.onResult(false, errorMessage)
            }

            override fun onResponse(code: Int, response: Any?, id: Int) {
                super.onResponse(code, response, id)
                if (null != response) {
                    if (response is JSONObject) {
                        // Success requires the JSON reply to have relativeName, and that value
                        // becomes the message.
                        if (response.has("relativeName")) {
                            val fileName = response.getString("relativeName")
                            result?.onResult(true, fileName)
                        } else {
                            result?.onResult(false, "")
                        }
                    } else {
                        // A non-JSON reply is reported as success with an empty message, so the
                        // presenter stores an empty path.
                        result?.onResult(true, "")
                    }
                }
            }

            // Extra common parameters for the upload are format json and source 1, with no token,
            // unlike addBrand.
            override fun addChangeCommonParameters(): MutableMap<String, String> {
                val map = HashMap<String, String>()
                map["format"] = "json"
                map["source"] = "1"
                return map
            }
        })
    }

    override fun addBrand(parms: java.util.HashMap<String, String>, token: String, result: RegisterBrandContract.ResultCallBack) {
        // Posts the caller's map as form fields; the presenter has already put logoImage, and
        // license if present, into it.
        val post = OkHttpUtils.post().url("shop/Brand/addBrand") as PostFormBuilder
        post.params(parms).isShowDialog(true).isShowToast(true).build().execute(object : OkHttpCallback() {

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                result.onResult(false, errorMessage)
            }

            override fun onResponse(code: Int, response: Any?, id: Int) {
                super.onResponse(code, response, id)
                if (null != response) {
                    if (response is JSONObject) {
                        // Registration counts as successful only when the JSON reply has an id;
                        // the id itself is not passed on.
                        if (response.has("id")) {
                            result.onResult(true, "")
                        } else {
                            result.onResult(false, "")
                        }
                    } else {
                        // Unlike uploadImage, a non-JSON reply here is a failure.
                        result.onResult(false, "")
                    }
                }
            }

            override fun addChangeCommonParameters(): MutableMap<String, String> {
                val map = HashMap<String, String>()
                map["format"] = "json"
                // The token travels as a common parameter rather than in the form map.
                map["token"] = token
                map["source"] = "1"
                return map
            }
        })
    }
}
