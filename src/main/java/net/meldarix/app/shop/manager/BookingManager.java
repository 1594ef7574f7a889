/*
 * Turns server JSON into Booking objects, copying each known key only when present.
 * parseBookingDetail reads the "list" array and keeps only entries with status 3 or 4. It returns
 * the entries whose time is not yet past the server time first, then the past ones, each group in
 * input order. parseBooking maps a single object the same way.
 */
package net.meldarix.app.shop.manager;

import java.util.ArrayList;

import net.meldarix.app.shop.entity.Booking;
import net.meldarix.app.shop.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingManager {
	/**
	 * 解析订座
	 *
	 */
	public static ArrayList<Booking> parseBookingDetail(JSONObject jsonObject){
		Booking booking = null;
		ArrayList<Booking> bookings = new ArrayList<Booking>();
		// Holds the entries whose time is already past; they are appended to bookings only after
		// the loop ends.
		ArrayList<Booking> bookings1 = new ArrayList<Booking>();
		try {
			// A missing "list" key throws, giving an empty result. A failure partway through
			// returns only the upcoming entries found so far, because the addAll below is skipped.
			JSONArray array = jsonObject.getJSONArray("list");
			for(int i = 0 ; i < array.length() ; i++){
				booking = new Booking();
				JSONObject object = array.getJSONObject(i);
				if(object.has("id")){
					booking.setId(object.getInt("id"));
				}
				if(object.has("name")){
					booking.setName(object.getString("name"));
				}
				if(object.has("mobile")){
					booking.setTelephone(object.getString("mobile"));
				}
				if(object.has("num")){
					booking.setPeople(object.getInt("num"));
				}
				if(object.has("time")){
					booking.setTime(object.getLong("time"));
				}
				if(object.has("status")){
					booking.setStatus(object.getInt("status"));
				}
				if(object.has("remark")){
					booking.setRemark(object.getString("remark"));
				}
				if(object.has("tableId")){
					booking.setTableId(object.getInt("tableId"));
				}
				// Entries with any other status are dropped.
				if(booking.getStatus() == 3||booking.getStatus() == 4){
					// For example, time 1000 against server time 2000 goes to bookings1; a time
					// equal to the server time stays with the upcoming entries.
					if(booking.getTime()<CommonUtil.getServerTime()){
						bookings1.add(booking);	
					}else{
						bookings.add(booking);
					}
				}
			}
			bookings.addAll(bookings1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookings;
	}
	
	/**
	 * 解析单个订座
	 *
	 */
	public static Booking parseBooking(JSONObject jsonObject){
		Booking booking = null;
		try {
			booking = new Booking();
			if(jsonObject.has("id")){
				booking.setId(jsonObject.getInt("id"));
			}
			if(jsonObject.has("name")){
				booking.setName(jsonObject.getString("name"));
			}
			if(jsonObject.has("mobile")){
				booking.setTelephone(jsonObject.getString("mobile"));
			}
			if(jsonObject.has("num")){
				booking.setPeople(jsonObject.getInt("num"));
			}
			if(jsonObject.has("time")){
				booking.setTime(jsonObject.getLong("time"));
			}
			if(jsonObject.has("status")){
				booking.setStatus(jsonObject.getInt("status"));
			}
			if(jsonObject.has("remark")){
				booking.setRemark(jsonObject.getString("remark"));
			}
			if(jsonObject.has("tableId")){
				booking.setTableId(jsonObject.getInt("tableId"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSON error yields null rather than a partly filled booking.
			return null;
		}
		return booking;
	}
}
