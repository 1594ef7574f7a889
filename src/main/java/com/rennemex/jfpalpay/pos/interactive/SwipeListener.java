/*
 * Turns the raw UIStateListener card-read callback into a JSON string and channel code passed to
 * the abstract complete(cardInfo, channel). The type stored by updateUIForSCType sets devType and
 * channel, so it counts only if it arrives before the raw complete call. Any exception while
 * building is reported through error with an empty code.
 */
package com.rennemex.jfpalpay.pos.interactive;

import com.rennemex.jfpalpay.pos.tlv.TlvParser;

import org.json.JSONObject;

public abstract class SwipeListener implements UIStateListener {

    protected final String TYPE_MAG = "Mag Card";
    private final String TYPE_NFC = "QuickPass";
    private final String TYPE_IC = "IC Card";
    /**
     * Defaults to IC, so a read with no type update is treated as IC: devType MI, channel 1.
     */
    private String SCType = TYPE_IC;

    public abstract void complete(String cardInfo, String channel);

    @Override
    public void error(String errCode, String errMsg) {

    }

    @Override
    public void updateUIForWaitSwipeCard() {

    }

    public void updateCardNumber(String cardNumber) {

    }

    @Override
    public void updateUIForSCType(String type) {
        this.SCType = type;
    }


    @Override
    public void complete(String cardWithoutEncryption, String terminalInfo, String trkData, String rndNum, String icData, String icTlv) {
        try {
            String channel = "1";//IC Card
            updateCardNumber(cardWithoutEncryption);
            JSONObject jo = new JSONObject();

            // terminalInfo needs at least 20 characters: terminalCode takes characters 0–19 and
            // snCode the overlapping 4–19; a shorter or null value throws and ends in error.
            jo.put("terminalCode", terminalInfo.substring(0, 20).toUpperCase());
            jo.put("snCode", terminalInfo.substring(4, 20).toUpperCase());
            jo.put("trkData", trkData.toUpperCase());
            jo.put("rndNum", rndNum.toUpperCase());


            String devType = "";
            // Any type other than the three constants adds no devType key and keeps channel 1.
            if (SCType.equals(TYPE_IC) || SCType.equals(TYPE_NFC)) {
                devType = "MI";  //IC Card
                jo.put("devType", devType);
            } else if (SCType.equals(TYPE_MAG)) {
                channel = "1";  //magnetic stripe Card
                devType = "MF";  //magnetic stripe Card
                jo.put("devType", devType);
            }
            if (SCType.equals(TYPE_NFC)) {
                channel = "2";  //contactless card
            }

            jo.put("icData", "");
            jo.put("icRand", "");
            jo.put("icRemark", "");

            // The last 8 characters become icRand and the rest icData; e.g. 12 characters
            // AAAABBBBCCCC give icData AAAA and icRand BBBBCCCC.
            if (icData != null && !"".equals(icData) && icData.length() > 8) {
                icData = icData.toUpperCase();
                String icDataString = icData.substring(0, icData.length() - 8);
                jo.put("icData", icDataString);

                String icRand = "";
                if (!"".equals(icData) && icData.length() > 8) {
                    icRand = icData.substring(icData.length() - 8, icData.length());
                }
                jo.put("icRand", icRand);

                //selected EMV tags of the IC card
                JSONObject panObj = TlvParser.extractCardData(icTlv);
                jo.put("icRemark", panObj);
            }

            String str = jo.toString();
            complete(str, channel);

        } catch (Exception exception) {
            exception.printStackTrace();

            error("", "刷卡失败，请重试");
        }

    }

}
