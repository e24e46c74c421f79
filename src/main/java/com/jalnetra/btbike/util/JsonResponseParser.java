/*
 * Parses server replies that share one envelope: a boolean "status" plus an "info" object that
 * holds either the payload or an "error" string. Each static parser builds a JSONObject from the
 * text and reads status. On success it copies fields into a bean, a map, a list or String[][]
 * tables of key/value rows. On a false status some parsers record the error text, and others
 * return a result holding at most the status flag. Any JSONException from a missing key, a wrong
 * type or bad text is printed and makes the whole result null.
 */
package com.jalnetra.btbike.util;

import com.jalnetra.btbike.bean.ConnectInfo;
import com.jalnetra.btbike.bean.CountInfo;
import com.jalnetra.btbike.bean.OrderDetail;
import com.jalnetra.btbike.bean.OrderResponse;
import com.jalnetra.btbike.bean.ResultInfo;
import com.jalnetra.btbike.bean.ReturnInfo;
import com.jalnetra.btbike.bean.ShopInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser {

	/**
	 * On a true status the code comes from info.verifycode; on false only the flag is set and the
	 * code is left unset.
	 */
	public static ReturnInfo parseVerifyCode(String jsonString) {
		ReturnInfo jsonInfo = new ReturnInfo();
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			Boolean flag = json.getBoolean("status");
			jsonInfo.setFlag(flag);
			if(flag){
				JSONObject data = json.getJSONObject("info");
				jsonInfo.setCode(data.getString("verifycode"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsonInfo = null;
		}
		return jsonInfo;
	}
	
	/**
	 * Each preorder key is stored in the OrderDetail property of the same name (package→PackageValue).
	 * A false status returns an empty OrderDetail.
	 */
	public static OrderDetail parsePrePay(String jsonString) {
	    OrderDetail prePay = new OrderDetail();
	    try {
          JSONObject json = new JSONObject(jsonString);
	      Boolean flag = json.getBoolean("status");
            if(flag){
                JSONObject data = json.getJSONObject("info");
                prePay.setOrderId(data.getString("orderid"));
                // All seven preorder keys are required; a single missing key discards the whole
                // OrderDetail, orderid included, and returns null.
                JSONObject pre = data.getJSONObject("preorder");
                prePay.setPackageValue(pre.getString("package"));
                prePay.setTimeStamp(pre.getString("timestamp"));
                prePay.setSign(pre.getString("sign"));
                prePay.setPartnerId(pre.getString("partnerid"));
                prePay.setAppId(pre.getString("appid"));
                prePay.setPrepayId(pre.getString("prepayid"));
                prePay.setNonceStr(pre.getString("noncestr"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            prePay = null;
        }
        return prePay;
    }
	
	/**
	 * The status is copied into success, and on success the message field carries the order id:
	 * {"status":true,"info":{"orderid":"A1"}} gives success=true and message "A1".
	 */
	public static ResultInfo parseOrder(String jsonString) {
        ResultInfo jsonInfo = new ResultInfo();
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
            Boolean flag = json.getBoolean("status");
            jsonInfo.setSuccess(flag);
            if(flag){
                JSONObject data = json.getJSONObject("info");
                jsonInfo.setMessage(data.getString("orderid"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonInfo = null;
        }
        return jsonInfo;
    }
	
	/**
	 * Flattens info.order into a map of string values next to a "status" Boolean, or stores
	 * "status" plus "error" on failure. Order keys share the map with "status", so an order key
	 * named status would replace the Boolean.
	 */
	public static Map<String,Object> parseOrderDetail(String jsonString) {
	    Map<String,Object> jsonInfo = new HashMap<String,Object>();
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
            Boolean flag = json.getBoolean("status"); 
            jsonInfo.put("status", flag);
            if(flag){
                //order
                String [][] orderItem;
                JSONObject info = json.getJSONObject("info");
                JSONObject jdata1 = info.getJSONObject("order");
                JSONObject jdata2 = info.getJSONObject("order");
                orderItem = new String[jdata1.length()][2];
                for (int pm = 0; pm < jdata1.length(); pm++) {
                    // Each pass starts a new iterator and uses only its first key. With keys a, b,
                    // c: pass 1 reads a and moves it behind c, pass 2 reads b, and pass 3 reads c,
                    // so the loop count jdata1.length() covers each key once.
                    Iterator key = jdata2.keys();
                    orderItem[pm][0] = key.next().toString();
                    orderItem[pm][1] = jdata1.getString(orderItem[pm][0]);
                      // re-insert the read key at the end so keys() yields the next one
                      jdata2.remove(orderItem[pm][0]);
                      jdata2.put(orderItem[pm][0], orderItem[pm][1]);
                      jsonInfo.put(orderItem[pm][0], orderItem[pm][1]);
                }
            }else{
                // On failure info.error is required; without it the exception path returns null
                // rather than a map.
                jsonInfo.put("error", json.getJSONObject("info").getString("error"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonInfo = null;
        }
        return jsonInfo;
    }
	
	/**
	 * Maps passport loginname→Uname and _id→Uid; the other fields keep their names.
	 */
	public static ShopInfo parsePassport(String jsonString) {
		ShopInfo jsonInfo = new ShopInfo();
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			if(json!=null){
			  Boolean flag = json.getBoolean("status");
			  jsonInfo.setFlag(flag);
			  // On success all five passport strings are required. menuids is optional, and each
			  // of its elements is appended through toString, so numeric ids arrive as strings.
			  if(flag){
			      JSONObject info = json.getJSONObject("info");
			      JSONObject data = info.getJSONObject("passport");
			      jsonInfo.setUname(data.getString("loginname"));
			      jsonInfo.setUid(data.getString("_id"));
			      jsonInfo.setDeposit(data.getString("deposit"));
			      jsonInfo.setAccountType(data.getString("account_type"));
			      jsonInfo.setAddon(data.getString("addon"));
			      
			      // isNull is true both for a missing key and for a JSON null, and in either case
			      // no menu ids are added.
			      if (!info.isNull("menuids")) {
			    	  JSONArray allkey = info.getJSONArray("menuids");
			    	  for (int i = 0; i < allkey.length(); i++) {
			    	      jsonInfo.addMenuid(allkey.get(i).toString());  
			    	  }
			      }
			  }
			}else{
				jsonInfo = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsonInfo = null;
		}
		return jsonInfo;
	}
	
	
    /**
     * Builds three tables from info. "ask" holds [key, value, matched value] rows from
     * appshow_key_field, "askm" holds the same kind of rows from appshow_key_modify, and "askv"
     * holds [key, value] rows from appshow_key_value. A runorder entry in appshow_key_value is
     * lifted out into "runorder" rows, and its _id is stored as "runorderid". A false status
     * returns an empty map, or null when info.error is absent.
     */
    public static Map parseAppShow(String jsonString) {
	    Map jsonInfo = new HashMap();
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			Boolean flag = json.getBoolean("status"); 
			if(flag){
				String [][] jsonItem1;
				String [][] jsonItem2;
				String [][] jsonItem3;
				JSONObject info = json.getJSONObject("info");
				JSONArray jdata1 = info.getJSONArray("appshow_key_field");
				jsonItem1 = new String[jdata1.length()][3];
				for (int pm = 0; pm < jdata1.length(); pm++) {
					// Only the first name of each array element is read as its key, so any extra
					// names in an element are ignored.
					jsonItem1[pm][0] = jdata1.getJSONObject(pm).names().getString(0);
					jsonItem1[pm][1] = jdata1.getJSONObject(pm).getString(jsonItem1[pm][0]);
				}
				
				JSONArray jdata3 = info.getJSONArray("appshow_key_modify");
				jsonItem3 = new String[jdata3.length()][3];
				for (int ps = 0; ps < jdata3.length(); ps++) {
				    jsonItem3[ps][0] = jdata3.getJSONObject(ps).names().getString(0);
				    jsonItem3[ps][1] = jdata3.getJSONObject(ps).getString(jsonItem3[ps][0]);
	            }
				
				JSONObject jdata4 = info.getJSONObject("appshow_key_value");
                // Sized for every key, so the row at runorder's position keeps two null cells in
                // askv.
                jsonItem2 = new String[jdata4.length()][2];
                
                for (int i = 0; i < jdata4.length(); i++) {
                    if(jdata4.names().getString(i).equals("runorder")){
                        String [][] runorderItem;
                        JSONObject jdata5 = jdata4.getJSONObject("runorder");
                        runorderItem = new String[jdata5.length()][2];
                        for (int pm = 0; pm < jdata5.length(); pm++) {
                            runorderItem[pm][0] = jdata5.names().getString(pm);
                            runorderItem[pm][1] = jdata5.getString(runorderItem[pm][0]);
                        }
                        
                      jsonInfo.put("runorder", runorderItem);
                      // get("_id") throws when runorder has no _id, and that turns the whole
                      // result into null.
                      jsonInfo.put("runorderid", jdata5.get("_id"));
                    }else{
    					jsonItem2[i][0] = jdata4.names().getString(i);
    					jsonItem2[i][1] = jdata4.getString(jsonItem2[i][0]);
    					
    					// Every ask row whose key equals this key receives the value in column 2,
    					// and rows with no match keep null there. For example, the row
    					// ["speed","Speed",null] with speed=20 becomes ["speed","Speed","20"].
    					for (int dm = 0; dm < jsonItem1.length; dm++) {
    						if(jsonItem1[dm][0].equals(jsonItem2[i][0])){
    							jsonItem1[dm][2] = jsonItem2[i][1];
    						}
    					}
    					
    					for (int dm = 0; dm < jsonItem3.length; dm++) {
                            if(jsonItem3[dm][0].equals(jsonItem2[i][0])){
                                jsonItem3[dm][2] = jsonItem2[i][1];
                            }
                        }	
                    }
                }
				
                jsonInfo.put("ask", jsonItem1);
                jsonInfo.put("askv", jsonItem2);
                jsonInfo.put("askm", jsonItem3);
			}else{
			  JSONObject data = json.getJSONObject("info");
			  // The error text is read only to require that it exists; it is then discarded, so
			  // the caller gets an empty map.
			  data.getString("error");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsonInfo = null;
		}
		return jsonInfo;
	}
	
	
	/**
	 * Works like parseAppShow without the modify table or runorder handling. Every
	 * appshow_key_value entry becomes an askv row and fills column 2 of the ask rows with the same
	 * key.
	 */
	public static Map parseAppShowWithValues(String jsonString) {
        Map m =new HashMap();
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
            Boolean flag = json.getBoolean("status"); 
            if(flag){
                String [][] jsonItem1;
                String [][] jsonItem2;
                JSONObject info = json.getJSONObject("info");
                JSONArray jdata1 = info.getJSONArray("appshow_key_field");
                jsonItem1 = new String[jdata1.length()][3];
                for (int pm = 0; pm < jdata1.length(); pm++) {
                    jsonItem1[pm][0] = jdata1.getJSONObject(pm).names().getString(0);
                    jsonItem1[pm][1] = jdata1.getJSONObject(pm).getString(jsonItem1[pm][0]);
                }
                JSONObject jdata4 = info.getJSONObject("appshow_key_value");
                jsonItem2 = new String[jdata4.length()][2];
                for (int i = 0; i < jdata4.length(); i++) {
                    jsonItem2[i][0] = jdata4.names().getString(i);
                    jsonItem2[i][1] = jdata4.getString(jsonItem2[i][0]);
                    // copy the value into the matching field entry
                    for (int dm = 0; dm < jsonItem1.length; dm++) {
                        if (jsonItem1[dm][0].equals(jsonItem2[i][0])) {
                            jsonItem1[dm][2] = jsonItem2[i][1];
                        }
                    }
                }
                m.put("ask", jsonItem1);
                m.put("askv", jsonItem2);
            }else{
              JSONObject data = json.getJSONObject("info");
              data.getString("error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            m = null;
        }
        return m;
    }
	
	
	/**
	 * On success returns "count" as an Integer and "data" as a List with one [name, value]
	 * String[][] table per element. count is copied from the server, not from the number of
	 * elements. A false status returns an empty map.
	 */
	public static Map parseDataList(String jsonString) {
	    List jsonInfo1 = new ArrayList();
    	Map jsonInfo = new HashMap();
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			Boolean flag = json.getBoolean("status");
			if(flag){
				// count
				JSONObject info = json.getJSONObject("info");
				Integer jcount = info.getInt("count");
				jsonInfo.put("count", jcount);
				
				JSONArray allkey = info.getJSONArray("data");
				for (int i = 0; i < allkey.length(); i++) {
					String [][] jsoncolumn;
					// The cast throws ClassCastException for an element that is not an object, and
					// the catch below does not handle it.
					JSONObject jdata = (JSONObject) allkey.get(i);
					jsoncolumn = new String[jdata.length()][2];
					for (int pm = 0; pm < jdata.length(); pm++) {
						jsoncolumn[pm][0] = jdata.names().getString(pm);
						jsoncolumn[pm][1] = jdata.getString(jsoncolumn[pm][0]);
					}
					jsonInfo1.add(jsoncolumn);	
				}
				jsonInfo.put("data", jsonInfo1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsonInfo = null;
		}
		return jsonInfo;
	}
	
    /**
     * Performs the same preorder extraction as parsePrePay but without orderid; a false status
     * gives an empty OrderDetail.
     */
    public static OrderDetail parsePrePayChecked(String jsonString) {
	    OrderDetail jsonInfo = new OrderDetail();
	    JSONObject json;
	    try {
	        json = new JSONObject(jsonString);
	        if(json!=null){
	          Boolean flag = json.getBoolean("status");
	          if(flag){
	              JSONObject info = json.getJSONObject("info");
	              JSONObject pre = info.getJSONObject("preorder");
	              jsonInfo.setPackageValue(pre.getString("package"));
	              jsonInfo.setTimeStamp(pre.getString("timestamp"));
	              jsonInfo.setSign(pre.getString("sign"));
	              jsonInfo.setPartnerId(pre.getString("partnerid"));
	              jsonInfo.setAppId(pre.getString("appid"));
	              jsonInfo.setPrepayId(pre.getString("prepayid"));
	              jsonInfo.setNonceStr(pre.getString("noncestr"));
	          }
	        }else{
	            jsonInfo = null;
	        }
	    } catch (JSONException e) {
	        e.printStackTrace();
	        jsonInfo = null;
	    }
	    return jsonInfo;
	}
	
	/**
	 * On success builds one OrderResponse per element of info.page_info.data, each flagged true
	 * and holding its full [name, value] table. When an element has weixin_prepay_kargs, that
	 * object's entries also go into a separate grid. A false status gives a one-element list with
	 * the error as its label.
	 */
	public static List<OrderResponse> parseItemList(String jsonString) {
		OrderResponse jsonInfo = null;
		List<OrderResponse> jsonGroup = new ArrayList<OrderResponse>();
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			Boolean flag = json.getBoolean("status"); 
			if(flag){
			  JSONObject info = json.getJSONObject("info");
			  JSONObject page_info = info.getJSONObject("page_info");
			  
			  // A count of zero or less gives an empty list without reading data; a positive count
			  // with data missing throws and makes the result null.
			  if(page_info.getInt("count")>0){
				  JSONArray allkey = page_info.getJSONArray("data");
				
				  for(int i=0; i<allkey.length(); i++){
					  jsonInfo = new OrderResponse();
					  jsonInfo.setFlag(flag);
					  String [][] muser;
					  JSONObject jdata =  (JSONObject) allkey.get(i);
					  muser = new String[jdata.length()][2];
					  for (int pm = 0; pm < jdata.length(); pm++) {
						  muser[pm][0] = jdata.names().getString(pm);
						  muser[pm][1] = jdata.getString(muser[pm][0]);
						  
						  // the nested prepay arguments are also kept as their own table
						  if(muser[pm][0].equals("weixin_prepay_kargs")){
						      String [][] weixin_prepay_kargs;
						      // getJSONObject requires the value to be an object; a string value
						      // here throws and makes the whole list null.
						      JSONObject wargs = jdata.getJSONObject(muser[pm][0]);
	
	                          weixin_prepay_kargs = new String[wargs.length()][2];
	                          for (int tn = 0; tn < wargs.length(); tn++) {
	                              weixin_prepay_kargs[tn][0] = wargs.names().getString(tn);
	                              weixin_prepay_kargs[tn][1] = wargs.getString(weixin_prepay_kargs[tn][0]);
	                          }
	                          jsonInfo.setGrid(weixin_prepay_kargs);
	                      }
					  }
					  jsonInfo.setTable(muser);
					  jsonGroup.add(jsonInfo);
				  }
				 
			  }
			}else{
				jsonInfo = new OrderResponse();
				jsonInfo.setFlag(flag);
				JSONObject data = json.getJSONObject("info");
				String error = data.getString("error");
				jsonInfo.setLabel(error);
				jsonGroup.add(jsonInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsonGroup = null;
		}
		return jsonGroup;
	}
	
    /**
     * Handles the envelope like parseItemList but reads no payload. Success and failure each add
     * exactly one OrderResponse, so the list has one element unless parsing fails and null is
     * returned.
     */
    public static List<OrderResponse> parseItemSingle(String jsonString) {
        OrderResponse jsonInfo = null;
        List<OrderResponse> jsonGroup = new ArrayList<OrderResponse>();
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
            Boolean flag = json.getBoolean("status");
            if(flag){
                jsonInfo = new OrderResponse();
                jsonInfo.setFlag(flag);
                jsonGroup.add(jsonInfo);
            }else{
                jsonInfo = new OrderResponse();
                jsonInfo.setFlag(flag);
                JSONObject data = json.getJSONObject("info");
                String error = data.getString("error");
                jsonInfo.setLabel(error);
                jsonGroup.add(jsonInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonGroup = null;
        }
        return jsonGroup;
    }
	
	
	/**
	 * info is required even on success, because it is fetched before the flag is checked; error is
	 * read from it only on failure.
	 */
	public static ConnectInfo parseResult(String jsonString) {
		JSONObject json;
		ConnectInfo jsonGroup;
		try {
			json = new JSONObject(jsonString);
			jsonGroup = new ConnectInfo();
			Boolean flag = json.getBoolean("status"); 
			jsonGroup.setFlag(flag);
			JSONObject data = json.getJSONObject("info");
			
			if(!flag){
			    jsonGroup.setLabel(data.getString("error"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsonGroup = null;
		}
		return jsonGroup;
	}
	
	
    /**
     * On success returns "list", with one HashMap of string values per info.data element, and
     * "statMap", the flattened stat_total object. A false status returns an empty map.
     */
    public static Map<String,Object> parseStatList(String jsonString) {
        List jsonInfo1 = new ArrayList();
        Map jsonInfo = new HashMap();   
        JSONObject json ;
        JSONArray allkey ;
        try {
            json = new JSONObject(jsonString);
            Boolean flag = json.getBoolean("status");
            if(flag){
                JSONObject info = json.getJSONObject("info");
                String [][] orderItem;
                allkey = info.getJSONArray("data");
                for (int i = 0; i < allkey.length(); i++) {
                    JSONObject jdata1 = allkey.getJSONObject(i);
                    orderItem = new String[jdata1.length()][2];
                    Map orderItem1 = new HashMap();
                    for (int pm = 0; pm < jdata1.length(); pm++) {
                        orderItem[pm][0] = jdata1.names().getString(pm);
                        orderItem[pm][1] = jdata1.getString(orderItem[pm][0]);
                        orderItem1.put(orderItem[pm][0], orderItem[pm][1]);
                    }
                    jsonInfo1.add(orderItem1);
                }
                
                // totals
                String [][] orderItem2;
                // stat_total is required, and its absence makes the result null even when data
                // parsed.
                JSONObject stat_total = info.getJSONObject("stat_total");
                orderItem2 = new String[stat_total.length()][2];
                Map jsonMap = new HashMap();
                for (int n = 0; n < stat_total.length(); n++) {
                    orderItem2[n][0] = stat_total.names().getString(n);
                    orderItem2[n][1] = stat_total.getString(orderItem2[n][0]);
                    jsonMap.put(orderItem2[n][0], orderItem2[n][1]);
                }
                
                jsonInfo.put("list", jsonInfo1);
                jsonInfo.put("statMap", jsonMap);
                
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonInfo = null;
        }
        return jsonInfo;
    }
	
	/**
	 * enabled copies status; on success info.vcode is read as an int and app_path as a string.
	 */
	public static CountInfo parseVcode(String jsonString) {
		JSONObject json;
		CountInfo jsonInfo;
		try {
			json = new JSONObject(jsonString);
			jsonInfo = new CountInfo();
			Boolean flag = json.getBoolean("status"); 
			jsonInfo.setEnabled(flag);
			if (flag) {
			  JSONObject data = json.getJSONObject("info");
			  int vcode = data.getInt("vcode");
			  String msg = data.getString("app_path");
			  jsonInfo.setVcode(vcode);
			  jsonInfo.setAppPath(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsonInfo = null;
		}
		return jsonInfo;
	}
	
	
}
