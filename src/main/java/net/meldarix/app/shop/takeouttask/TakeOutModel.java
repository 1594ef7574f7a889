/*
 * Fetches takeout orders from the backend and turns the JSON replies into DeliveryOrders and
 * ReturnDish lists for the contract's callbacks. Each request builds a fresh result holder that
 * its HttpCallBack captures: back parses the JSON into it, and updateUI passes it to the caller's
 * callback. httpRequest and httpSearch give a hint message when their list comes back empty. Those
 * two parse with local variables only. httpLastOrder and httpOrderDetail share praseOrder, which
 * writes the shared order field, so they lock the model around the parse and copy to keep one
 * request from taking another's order.
 */
package net.meldarix.app.shop.takeouttask;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.entity.DeliveryOrders;
import net.meldarix.app.shop.entity.ReturnDish;
import net.meldarix.app.shop.http.HttpCallBack;
import net.meldarix.app.shop.manager.DetailManager;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeOutModel implements TakeOutContract.Model {

    /**
     * Shared between httpLastOrder and httpOrderDetail: praseOrder fills it, and each back() copies
     * it into its own request's holder while locking this model, then sets it to null.
     */
    DeliveryOrders order;

    /**
     * Queries orders between stime and etime for the current shop and type. The times are
     * integer-divided by 1000 before sending, so 1700000000999 is sent as 1700000000.
     */
    @Override
    public void httpRequest(int type,long stime,long etime,final RequestCallBack requestCallBack) {
        final List<DeliveryOrders> mDeliveryOrderses=new ArrayList<DeliveryOrders>();


		CommonUtil.makeThreadGetForUI(new HttpCallBack() {
			@Override
			public void updateUI(int returnCode, String requestString) {
				// The list can be empty because there were no rows, the reply was null, or parsing
				// failed before the first row was added. It still reaches deliveryDatas, after the
				// hint.
				if (mDeliveryOrderses.size()<=0){
					requestCallBack.hintMessage("没有查到数据");
				}
				requestCallBack.deliveryDatas(mDeliveryOrderses);
			}

			@Override
			public void back(JSONObject jsonObj, String requestString) {
				try {
					if (jsonObj != null) {
						// getJSONArray throws when "list" is missing, and the catch below turns
						// that into an empty result.
						JSONArray jsonArray = jsonObj.getJSONArray("list");

						for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
							JSONObject jobj = jsonArray.getJSONObject(i);
							// Each row gets its own DeliveryOrders and only keys that are present
							// are copied, so absent keys leave the entity's defaults.
							DeliveryOrders order = new DeliveryOrders();
							if (jobj.has("createTime")) {
								order.setTime(jobj.getString("createTime"));
							}
							if (jobj.has("name")) {
								order.setName(jobj.getString("name"));
							}
							if (jobj.has("oid")) {
								order.setOid(jobj.getString("oid"));
							}
							if (jobj.has("price")) {
								order.setPrice(jobj.getDouble("price"));
							}
							if (jobj.has("tableName")) {
								order.setTableName(jobj.getString("tableName"));
							}
							if (jobj.has("tableId")) {
								order.setTableId(jobj.getString("tableId"));
							}
							if (jobj.has("type")) {
								order.setType(jobj.getInt("type"));
							}

							// If a later row throws JSONException, the rows already added stay in
							// the list and the remaining rows are skipped.
							mDeliveryOrderses.add(order);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},"pos/Order/showWechatOrderList","shopId=" + UserInfoManager.getInstance().getShopId(),"startTime="+stime/1000,"endTime="+etime/1000,"type="+type);
    }

    /**
     * Looks up one order by the oid typed into editText. The reply is a single order object, so
     * the list ends up with zero or one entry.
     */
    @Override
    public void httpSearch(final EditText editText, final SearchCallBack searchCallBack) {
		final  List<DeliveryOrders> mDeliveryOrderses=new ArrayList<DeliveryOrders>();
		CommonUtil.makeThreadPostForUI(new HttpCallBack() {
			@Override
			public void updateUI(int returnCode, String requestString) {
				if (mDeliveryOrderses.size()<=0){
					searchCallBack.hintMessage("未查找到该订单!");
				}
				searchCallBack.deliveryDatas(mDeliveryOrderses);
				// The same EditText is handed back so the caller can act on the search field once
				// results are shown.
				searchCallBack.getEditText(editText);
			}

			@Override
			public void back(JSONObject jsonObject, String requestString) {
				try {
					if (jsonObject != null) {
						DeliveryOrders order = new DeliveryOrders();
						if (jsonObject.has("createTime")) {
							order.setTime(jsonObject.getString("createTime"));
						}
						if (jsonObject.has("name")) {
							System.out.println(jsonObject.getString("name")==null);
							order.setName(jsonObject.getString("name"));
						}
						if (jsonObject.has("oid")) {
							order.setOid(jsonObject.getString("oid"));
						}
						if (jsonObject.has("price")) {
							order.setPrice(jsonObject.getDouble("price"));
						}
						if (jsonObject.has("tableName")) {
							order.setTableName(jsonObject.getString("tableName"));
						}
						if (jsonObject.has("tableId")) {
							order.setTableId(jsonObject.getString("tableId"));
						}
						if (jsonObject.has("type")) {
							order.setType(jsonObject.getInt("type"));
						}
						mDeliveryOrderses.add(order);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},"pos/order/showWctDetail","shopId=" + UserInfoManager.getInstance().getShopId(),"oid="+editText.getText().toString().toString());
    }

	/**
	 * Fetches the shop's newest order with its goods. result is a one-slot array so the anonymous
	 * callback can assign it while the local reference stays final.
	 */
	@Override
	public void httpLastOrder(final LastOrderCallBack lastOrderCallBack) {
		final List<ReturnDish> goods = new ArrayList<>();
		final DeliveryOrders[] result = new DeliveryOrders[1];

		CommonUtil.makeThreadPostForUI(new HttpCallBack() {
			@Override
			public void updateUI(int returnCode, String requestString) {
				// result[0] is null when the reply was null, and goods is then empty.
				lastOrderCallBack.jsonData(result[0],goods);
			}

			@Override
			public void back(JSONObject jsonObject, String requestString) {
				// Parsing, copying and clearing run under one lock. Without it, a concurrent
				// httpOrderDetail parse could overwrite order between praseOrder and the copy.
				synchronized (TakeOutModel.this) {
					praseOrder(goods, jsonObject);
					result[0] = order;
					// Clearing order means a later null reply, for which praseOrder writes
					// nothing, yields null rather than a stale order.
					order = null;
				}
			}
		},"pos/Order/showNewestWechatOrder","shopId=" + UserInfoManager.getInstance().getShopId());

	}

	/**
	 * Same flow as httpLastOrder, but for the order with the given oid, on the detail endpoint
	 * that httpSearch also uses.
	 */
	@Override
	public void httpOrderDetail(String oid, final OrderDetailCallBack orderDetailCallBack) {
		final List<ReturnDish> goods = new ArrayList<>();
		final DeliveryOrders[] result = new DeliveryOrders[1];

		CommonUtil.makeThreadPostForUI(new HttpCallBack() {
			@Override
			public void updateUI(int returnCode, String requestString) {
				orderDetailCallBack.jsonData(result[0],goods);
			}

			@Override
			public void back(JSONObject jsonObject, String requestString) {
				synchronized (TakeOutModel.this) {
					praseOrder(goods, jsonObject);
					result[0] = order;
					order = null;
				}
			}
		},"pos/order/showWctDetail","shopId=" + UserInfoManager.getInstance().getShopId(),"oid="+oid);
	}


	/**
	 * Builds a new DeliveryOrders into the shared order field and appends the order's dishes to
	 * goods. Callers must hold the model's lock and take order right after the call. On a null
	 * jsonObject nothing is written, so order stays as the caller last left it.
	 */
	private void praseOrder(List<ReturnDish> goods,JSONObject jsonObject){
		if (jsonObject != null) {
			order = new DeliveryOrders();
			try {
				if (jsonObject.has("oid")) {
					order.setOid(jsonObject.getString("oid"));
				}
				if (jsonObject.has("tableId")) {
					order.setTableId(jsonObject.getString("tableId"));
				}
				if (jsonObject.has("status")) {
					order.setStatus(jsonObject.getInt("status"));
				}
				if (jsonObject.has("originalPrice")) {
					order.setOriginalPrice(jsonObject.getString("originalPrice"));
				}
				if (jsonObject.has("phone")) {
					order.setPhone(jsonObject.getString("phone"));
				}
				if (jsonObject.has("invoiceHeader")) {
					order.setInvolicHeader(jsonObject.getString("invoiceHeader"));
				}
				if (jsonObject.has("name")) {
					order.setName(jsonObject.getString("name"));
				}
				if (jsonObject.has("tableName")) {
					order.setTableName(jsonObject.getString("tableName"));
				}
				if (jsonObject.has("remark")) {
					order.setRemark(jsonObject.getString("remark"));
				}
				if (jsonObject.has("type")) {
					order.setType(jsonObject.getInt("type"));
				}
				if (jsonObject.has("typeName")) {
					order.setTypeName(jsonObject.getString("typeName"));
				}
				if (jsonObject.has("itin")) {
					order.setItin(jsonObject.getString("itin"));
				}
				// moveFee and type are read before price because the price step below reads both.
				// Moving this step after price would drop the fee.
				if (jsonObject.has("moveFee")) {
					order.setMoveFee(jsonObject.getDouble("moveFee"));
				}

				if (jsonObject.has("getTime")) {
					order.setGetTime(jsonObject.getString("getTime"));
				}
				if (jsonObject.has("price")) {
					// For type 2 or 4, the stored price is the "price" value plus moveFee; for other
					// types it is the raw "price" value.
					if (order.getType()==2||order.getType()==4){
						// For example, price 20.0 with moveFee 3.5 on a type 2 order stores 23.5.
						order.setPrice(jsonObject.getDouble("price")+order.getMoveFee());
					}else {
						order.setPrice(jsonObject.getDouble("price"));
					}
				}
				if (jsonObject.has("createTime")) {
					order.setCreateTime(jsonObject.getString("createTime"));
				}
				if (jsonObject.has("address")) {
					order.setAddress(jsonObject.getString("address"));
				}
				if(jsonObject.has("isSpecialOrder")) {
					order.setIsSpecialOrder(jsonObject.getInt("isSpecialOrder"));
				}

				// Regular goods are appended before package items, and both are converted with the
				// order's isSpecialOrder value.
				if (jsonObject.has("goodsData")) {
					JSONObject datail = jsonObject.getJSONObject("goodsData");

					if (datail.has("goods")) {
						ArrayList<ReturnDish> goodsList = DetailManager.parseDataReturnDishsforDatail(datail.getJSONArray("goods"),order!=null?order.getIsSpecialOrder():0);
						if (goodsList != null && goodsList.size() > 0) {
							if (goodsList != null && goodsList.size() > 0) {
								goods.addAll(goodsList);
							}
						}
					}

					if (datail.has("package")) {
						ArrayList<ReturnDish> packageGoodsList = DetailManager.packageReturnDishsForDetail(datail.getJSONArray("package"),order!=null?order.getIsSpecialOrder():0);
						if (packageGoodsList != null && packageGoodsList.size() > 0) {
							goods.addAll(packageGoodsList);
						}
					}
				}
			} catch (JSONException e) {
				// On a JSONException, order keeps only the fields set before the failing key, and
				// goods keeps any lists already appended. The caller still receives both.
				e.printStackTrace();
			}

		}
	}
}
