/*
 * Stores app settings in a preferences file named "SharedPreferencesUtil". Login and Wi-Fi device
 * history lists and other lists are kept there as Base64-serialized strings via SerializableUtil,
 * alongside plain int, string and boolean values. saveUserInfo and getUserInfo keep lists of maps
 * as JSON text in a separate "json" file. initSharedPreference must run once with a Context before
 * getInstance returns anything but null. The login list is cached in a static field after its
 * first read and kept in step by putList.
 */
package com.valrivio.mdvr.direct.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.valrivio.mdvr.direct.entity.LoginDeviceEntity;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesUtil {

	private static final String TAG = "SharedPreferencesUtil";
	public static final String KEY_DEVICELIST = "KEY_DEVICELIST";
	public static final String KEY_WIFI_HISTORY_LIST = "KEY_WIFI_HISTORY_LIST";
	// common
	private static SharedPreferencesUtil mSharedPreferencesUtil;

	/**
	 * Creates the single instance on the first call only; later calls keep the first Context's
	 * preferences.
	 */
	public synchronized static void initSharedPreference(Context context) {
		if (mSharedPreferencesUtil == null) {
			mSharedPreferencesUtil = new SharedPreferencesUtil(context);
		}
	}

	public synchronized static SharedPreferencesUtil getInstance() {
		return mSharedPreferencesUtil;
	}

	private SharedPreferences mSharedPreferences;
	/**
	 * Static cache of the login history list, filled by the first getList call and replaced by
	 * putList.
	 */
	private static List<LoginDeviceEntity> mList;
	private static List<LoginDeviceEntity> mWifiHistoryList;
	private static Set<String> mSet;

	public SharedPreferencesUtil(Context context) {
		this.mSharedPreferences = context.getSharedPreferences("SharedPreferencesUtil", Context.MODE_APPEND);
	}

	public SharedPreferences getSharedPref() {
		return mSharedPreferences;
	}

	/**
	 * 获取设备登录历史列表<br/>
	 * <font color='red'>注：属于设备登录历史列表，并非过程列表。</font>
	 * 
	 * @return List<LoginDeviceEntity>
	 */
	public synchronized List<LoginDeviceEntity> getList() {
		// Loads only once: afterwards the same list object is returned, so changes a caller makes
		// to it are seen by later callers but are not saved until putList.
		if (mList == null) {
			mList = new ArrayList<LoginDeviceEntity>();
			String st = mSharedPreferences.getString(KEY_DEVICELIST, "");
			try {
				// A missing key gives the empty string, which string2List rejects with an
				// IOException; the catch then leaves the empty list in place.
				List<LoginDeviceEntity> tempList = SerializableUtil.string2List(st);
				if (tempList != null) {
					mList = tempList;
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mList;
	}

	public synchronized void putList(List<LoginDeviceEntity> list) {
		Editor editor = mSharedPreferences.edit();
		// If serialization fails, the empty string is stored, and it later reads back as an empty
		// list.
		String str = "";
		try {
			str = SerializableUtil.list2String(list);
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.putString(KEY_DEVICELIST, str);
		editor.commit();
		mList = list;
	}

	/**
	 * 获取设备Wi-Fi历史列表<br/>
	 * <font color='red'>注：属于设备Wi-Fi历史列表，并非过程列表。</font>
	 * 
	 * @return List<LoginDeviceEntity>
	 */
	public synchronized List<LoginDeviceEntity> getWifiHistoryList() {
		// Unlike getList, this rereads and decodes the stored string on every call.
		mWifiHistoryList = new ArrayList<LoginDeviceEntity>();
		String st = mSharedPreferences.getString(KEY_WIFI_HISTORY_LIST, "");
		try {
			List<LoginDeviceEntity> tempList = SerializableUtil.string2List(st);
			if (tempList != null) {
				mWifiHistoryList = tempList;
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mWifiHistoryList;
	}

	public synchronized void putWifiHistoryList(List<LoginDeviceEntity> list) {
		Editor editor = mSharedPreferences.edit();
		String str = "";
		try {
			str = SerializableUtil.list2String(list);
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.putString(KEY_WIFI_HISTORY_LIST, str);
		editor.commit();
		mWifiHistoryList = list;
	}

	public synchronized List getCommonList(String key) {
		List list = new ArrayList();
		String st = mSharedPreferences.getString(key, "");
		try {
			// A missing key or unreadable value keeps the empty list. A value whose class cannot
			// be found makes string2List return null, and that null is returned.
			list = SerializableUtil.string2List(st);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	public synchronized void putCommonList(String key, List list) {
		Editor editor = mSharedPreferences.edit();
		String str = "";
		try {
			str = SerializableUtil.list2String(list);
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.putString(key, str);
		editor.commit();
	}

	/**
	 * Absent keys read as 0, "" and false in these typed getters.
	 */
	public synchronized int getSharedIntValue(String key) {
		return mSharedPreferences.getInt(key, 0);
	}

	public synchronized void setSharedIntValue(String key, int value) {
		// commit writes synchronously before returning, and its success result is not checked.
		Editor editor = mSharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public synchronized String getSharedStringValue(String key) {
		return mSharedPreferences.getString(key, "");
	}

	public synchronized void setSharedStringValue(String key, String value) {
		Editor editor = mSharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public synchronized boolean getSharedBooleanValue(String key) {
		return mSharedPreferences.getBoolean(key, false);
	}

	public synchronized void setSharedBooleanValue(String key, boolean value) {
		Editor editor = mSharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void removeSharedPreference(String key) {
		Editor editor = mSharedPreferences.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 
	 * 保存user信息
	 * 
	 * @param context
	 * @param key
	 * @param infos
	 */
	public void saveUserInfo(Context context, String key, List<Map<String, Object>> infos) {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < infos.size(); i++) {
			Map<String, Object> map = infos.get(i);
			Iterator<Entry<String, Object>> it = map.entrySet().iterator();
			JSONObject jsonObj = new JSONObject();
			while (it.hasNext()) {
				// An entry that JSONObject rejects is skipped, and the others in the map are kept.
				try {
					Entry<String, Object> entry = it.next();
					jsonObj.put(entry.getKey(), entry.getValue());
				} catch (JSONException ex) {
					// Ignore
				}
			}
			jsonArray.put(jsonObj);
		}

		// User info lives in a separate private preferences file named "json", apart from the file
		// used by the rest of this class.
		SharedPreferences sharedPreferences = context.getSharedPreferences("json", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(key, jsonArray.toString());
		editor.commit();

	}

	/**
	 * 
	 * 获取user信息
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public List<Map<String, Object>> getUserInfo(Context context, String key) {

		List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
		SharedPreferences sharedPreferences = context.getSharedPreferences("json", context.MODE_PRIVATE);
		String mJsonStr = sharedPreferences.getString(key, "");
		try {
			// An absent key gives the empty string, which fails to parse and yields an empty list;
			// a parse failure partway keeps the maps already added.
			JSONArray jsonArray = new JSONArray(mJsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				JSONArray jsonArray2 = jsonObject.names();
				if (jsonArray2 != null) {
					for (int j = 0; j < jsonArray2.length(); j++) {
						String name = jsonArray2.getString(j);
						// Every value comes back as a string, so a saved Integer 5 is returned as
						// "5".
						String value = jsonObject.getString(name);
						map.put(name, value);
					}
				}

				infos.add(map);
			}
		} catch (JSONException e) {

		}
		return infos;

	}
}
