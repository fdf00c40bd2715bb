/*
 * Each call builds a URL on the API host and sends it through the HTTP helper. It then turns the
 * parsed reply into what the screen needs: a two-text list for a buy, or the raw result for the
 * apply status.
 */
package com.telnozo.starfactory.user.logic;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.HttpHelperUtil;
import com.telnozo.starfactory.show.model.BaseResult;
import com.telnozo.starfactory.user.model.BaseResultEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Trading-hall calls. They block, so callers run them off the main thread.
 */
public class TradingHallUtils {

    /**
     * 买入资本份额
     * @return element 0 the status code ("200" bought, "600" balance too low), element 1 the message
     */
    public static List<String> BuyZhuZi(String cl_id, String unitPrice, String count, String fee, String uid) {
        String reqUri = Urls.HOST + "set-artcapital-buy";
        // Form fields sent by POST, in the server's parameter names.
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("cl_id", cl_id));
        dataList.add(new BasicNameValuePair("unitprice", unitPrice));
        dataList.add(new BasicNameValuePair("count", count));
        dataList.add(new BasicNameValuePair("fee", fee));
        dataList.add(new BasicNameValuePair("uid", uid));
        BaseResultEntry r = (BaseResultEntry) HttpHelperUtil.doPost(reqUri, dataList, BaseResultEntry.class);
        // The list always has two elements, so callers can read index 0 and 1 without checks.
        List<String> result = new ArrayList<String>();
        if (r != null) {
            result.add(String.valueOf(r.code));
            result.add(r.message);
        } else {
            // With no parsed reply, the code is empty and the message is the network-error text,
            // so an empty code tells a failed request from any server code.
            result.add("");
            result.add(AppApplication.getInstance().getString(R.string.st_network_error));
        }
        return result;
    }

    /**
     * 主播申请状态：code 200 时 data "1" 表示已申请
     */
    public static BaseResult GetApplyAnchorStatus(String uid) {
        // uid goes into the query string as given.
        String reqUri = Urls.HOST + "get-anchor-apply?uid=" + uid;
        return (BaseResult) HttpHelperUtil.doGet(reqUri, BaseResult.class);
    }
}
