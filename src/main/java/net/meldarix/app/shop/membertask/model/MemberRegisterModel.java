/*
 * Handles member registration against the shop's member endpoints. httpVerifiCationCode sends a
 * mobile number to the message endpoint and passes any codeToken in the reply back to the caller.
 * httpRegisterMember posts the member's details together with that token. Each call runs through
 * CommonUtil with an anonymous HttpCallBack whose back parses the response and whose updateUI
 * reports to the caller. The register result is kept in a field of the model rather than of the
 * callback.
 */
package net.meldarix.app.shop.membertask.model;

import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.membertask.MemberRegisterContract;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRegisterModel implements MemberRegisterContract.Model {
    /**
     * back sets this when the register response has data true, and updateUI resets it when it
     * reports success. It lives on the model, so overlapping registrations on one instance share
     * it.
     */
    private boolean registerSuccess = false;

    @Override
    public void httpVerifiCationCode(String number, VerifiCationCodeCallBack verifiCationCodeCallBack) {
        CommonUtil.makeThreadGetForUI(new HttpCallBack() {
                                          @Override
                                          public void updateUI(int resultCode, String resultString) {

                                              // Any non-empty resultString is shown, whether or
                                              // not a code token arrived. Null or empty text shows
                                              // nothing.
                                              if (resultString != null && resultString.length() > 0)
                                                  verifiCationCodeCallBack.hintMessage(resultString);
                                          }

                                          @Override
                                          public void back(JSONObject maps, String resultString) {
                                              if (maps != null) {
                                                  if (maps.has("codeToken")) {
                                                      try {
                                                          // The token goes to the caller directly from back,
                                                          // not from updateUI, and only when the key is
                                                          // present.
                                                          String codeToken = maps.getString("codeToken");
                                                          verifiCationCodeCallBack.CodeToken(codeToken);
                                                      } catch (JSONException e) {
                                                          e.printStackTrace();
                                                      }//获取到验证码

                                                  }
                                              }
                                          }
                                      }, "pos/Member/sendMessage", "shopId=" + UserInfoManager.getInstance().getShopId(),
                "mobile=" + number);
    }

    @Override
    public void httpRegisterMember(String number, int membergendar, String membername, String verificationcode, String membershipdate, String Codetoken, RegisterCallBack registerCallBack) {
        // The name is UTF-8 encoded through CommonUtil before sending, while the other fields,
        // including the birthday string and gender number, are sent as given.
        CommonUtil.makeThreadPostForUI(new HttpCallBack() {

                                           @Override
                                           public void updateUI(int resultCode, String resultString) {
                                               // The flag is reset before notifying, so the next
                                               // registration on this model starts from false.
                                               // Without success, an error is reported only if
                                               // resultString is non-null; otherwise neither
                                               // callback runs.
                                               if (registerSuccess) {
                                                   registerSuccess = false;
                                                   registerCallBack.registerSuccess();
                                               } else if (resultString != null) {
                                                   registerCallBack.registerError(resultString);
                                               }

                                           }

                                           @Override
                                           public void back(JSONObject maps, String resultString) {
                                               try {
                                                   if (maps != null) {

                                                       if (maps.has("data")) {
                                                           // getBoolean accepts a JSON boolean or the text
                                                           // "true" or "false". Any other value throws, and the
                                                           // exception is only logged, which leaves
                                                           // registerSuccess false.
                                                           if (maps.getBoolean("data")) {
                                                               registerSuccess = true;
                                                           }
                                                       }
                                                   }


                                               } catch (JSONException e) {
                                                   e.printStackTrace();
                                               }
                                           }
                                       }, "pos/Member/addMember", "shopId=" + UserInfoManager.getInstance().getShopId(),
                "mobile=" + number,
                "gender=" + membergendar,
                "name=" + CommonUtil.utf8Encode(membername),
                "code=" + verificationcode,
                "birthday=" + membershipdate,
                "codeToken=" + Codetoken);
    }
}
