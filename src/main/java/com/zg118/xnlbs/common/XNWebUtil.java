/*
 * Turns each server call into a URL from XNGlobal's API builders plus "&name=value" pairs, fetches
 * it through XNTool.getWebData and reads the JSON envelope in getAnswer. getObject and getArray
 * cut the answer down to its data part. loadFields then copies matching public String fields into
 * the XNCommon holders by reflection, and the non-String values (booleans, ints, points) are set
 * by hand afterwards. Failures are reported to the user inside getAnswer, so the public methods
 * only turn them into null, false or an empty list. Login also publishes the user, the device and
 * the server's message through XNGlobal for later calls.
 */
package com.zg118.xnlbs.common;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zg118.dytechtracking.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the tracking server's web API. Every answer is one envelope:
 * {"success":"true"|"false","msg":"server text","data":object or array}; inside data the names
 * are the field names of the XNCommon holders. A network failure shows webutil_networkfailure; a
 * "false" answer shows the server's msg, or the call's own message when msg is empty.
 */
public class XNWebUtil {

	// ---------------------------------------- 服务器与登录
	/**
	 * The server list, never null.
	 */
	public static List<XNCommon.XNVerData> getServers() {
		// The loop checks tmpArray for null on every pass, so a failed read returns an empty list
		// rather than null.
		List<XNCommon.XNVerData> retValue = new ArrayList<XNCommon.XNVerData>();
		JSONArray tmpArray = getArray(XNGlobal.getDefURLAPI("getServers"), R.string.string_webutil_readfailed);
		for (int i = 0; tmpArray != null && i < tmpArray.length(); i++) {
			XNCommon.XNVerData tmpData = new XNCommon.XNVerData();
			loadFields(tmpData, tmpArray.optJSONObject(i));
			retValue.add(tmpData);
		}
		return retValue;
	}

	public static void getSrvType() {
		List<String> tmpTypes = new ArrayList<String>();
		JSONArray tmpArray = getArray(XNGlobal.getURLAPI("getSrvType"), R.string.string_webutil_readfailed);
		for (int i = 0; tmpArray != null && i < tmpArray.length(); i++) {
			tmpTypes.add(tmpArray.optString(i));
		}
		// This is stored even when the read failed, in which case the stored type list is empty.
		XNGlobal.setUserType(tmpTypes);
	}

	/**
	 * data: {"User":{user fields},"Device":{device fields}}. The given Name and Password stay;
	 * without "Device" the current device is an empty one. msg is the text showMsgCC shows.
	 */
	public static boolean Login(XNCommon.XNUserData aUser) {
		// On failure getAnswer has already shown the network message, the server's msg or the
		// login-failed text.
		JSONObject tmpAnswer = getAnswer(XNGlobal.getURLAPI("Login", aUser), R.string.string_xnloginfragment_failed);
		if (tmpAnswer == null) {
			return false;
		}
		JSONObject tmpData = tmpAnswer.optJSONObject("data");
		// These are set aside before loadUser because loadFields overwrites every public String
		// field the answer names, so the answer's values would replace what was typed.
		String tmpName = aUser.Name;
		String tmpPassword = aUser.Password;
		if (tmpData != null) {
			loadUser(aUser, tmpData.optJSONObject("User"));
		}
		aUser.Name = tmpName;
		aUser.Password = tmpPassword;
		XNGlobal.setUser(aUser);
		// A missing data object gives an empty device, and so does a data object without "Device",
		// since toDevice returns a blank record for null.
		XNGlobal.setDevice(tmpData == null ? new XNCommon.XNDeviceData() : toDevice(tmpData.optJSONObject("Device")));
		// This is stored even when empty, so the text from an earlier login never lingers.
		XNGlobal.setShareObject("Message", tmpAnswer.optString("msg", ""));
		return true;
	}

	public static Boolean saveUser(XNCommon.XNUserData aUser) {
		// param prepends "&", so the URL from getURLAPI must already carry a query string for
		// these pairs to join it; null fields are sent as empty values.
		String tmpUrl = XNGlobal.getURLAPI("saveUser", aUser) + param("trade", aUser.Trade)
				+ param("deptname", aUser.Deptname) + param("tel", aUser.Tel) + param("addr", aUser.Addr)
				+ param("province", aUser.Province) + param("city", aUser.City)
				+ param("district", aUser.District) + param("lat", aUser.Lat) + param("lng", aUser.Lng);
		// With 0, a "false" answer without msg shows nothing, but a network failure and a server
		// msg are still shown.
		return getAnswer(tmpUrl, 0) != null;
	}

	public static List<XNCommon.XNUserData> getOnlineUsers() {
		List<XNCommon.XNUserData> retValue = new ArrayList<XNCommon.XNUserData>();
		JSONArray tmpArray = getArray(XNGlobal.getURLAPI("getOnlineUsers"), R.string.string_webutil_readfailed);
		for (int i = 0; tmpArray != null && i < tmpArray.length(); i++) {
			XNCommon.XNUserData tmpUser = new XNCommon.XNUserData();
			loadUser(tmpUser, tmpArray.optJSONObject(i));
			retValue.add(tmpUser);
		}
		return retValue;
	}

	public static boolean setProblem(String aText) {
		return getAnswer(XNGlobal.getURLAPI("setUserMsgs") + param("content", aText), 0) != null;
	}

	// ---------------------------------------- 设备与定位
	public static List<XNCommon.XNDeviceData> getDevices() {
		List<XNCommon.XNDeviceData> retValue = new ArrayList<XNCommon.XNDeviceData>();
		JSONArray tmpArray = getArray(XNGlobal.getURLAPI("getDevices"), R.string.string_webutil_readfailed);
		for (int i = 0; tmpArray != null && i < tmpArray.length(); i++) {
			// toDevice turns a null row into a blank device, so every array slot yields one entry.
			retValue.add(toDevice(tmpArray.optJSONObject(i)));
		}
		return retValue;
	}

	public static boolean setGPSState(boolean aOn) {
		return getAnswer(XNGlobal.getURLAPI("setGPSState") + param("gpson", aOn ? "1" : "0"),
				R.string.string_webutil_failed) != null;
	}

	public static XNCommon.XNLocationData getLocation() {
		// getObject gives null both on failure and when a successful answer has no data object, so
		// callers see null in either case.
		JSONObject tmpData = getObject(XNGlobal.getURLAPI("getLocation"), R.string.string_webutil_readfailed);
		return tmpData == null ? null : toLocation(tmpData);
	}

	/**
	 * aBegin and aEnd are "yyyy-MM-dd H:m". Null when the read fails.
	 */
	public static ArrayList<XNCommon.XNLocationData> getHistory(String aBegin, String aEnd) {
		JSONArray tmpArray = getArray(XNGlobal.getURLAPI("getHistory") + param("begin", aBegin) + param("end", aEnd),
				R.string.string_webutil_readfailed);
		// getArray gives an empty array for a successful answer without data. Null here therefore
		// means only that the request failed, and an empty list means there are no points in the
		// span.
		if (tmpArray == null) {
			return null;
		}
		ArrayList<XNCommon.XNLocationData> retValue = new ArrayList<XNCommon.XNLocationData>();
		for (int i = 0; i < tmpArray.length(); i++) {
			// Rows that are not objects become blank location records rather than being skipped.
			retValue.add(toLocation(tmpArray.optJSONObject(i)));
		}
		return retValue;
	}

	public static List<XNCommon.XNStrokeData> strokeStatic(int aPage) {
		List<XNCommon.XNStrokeData> retValue = new ArrayList<XNCommon.XNStrokeData>();
		JSONArray tmpArray = getArray(XNGlobal.getURLAPI("strokeStatic") + param("page", String.valueOf(aPage)),
				R.string.string_webutil_readfailed);
		for (int i = 0; tmpArray != null && i < tmpArray.length(); i++) {
			XNCommon.XNStrokeData tmpStroke = new XNCommon.XNStrokeData();
			loadFields(tmpStroke, tmpArray.optJSONObject(i));
			retValue.add(tmpStroke);
		}
		return retValue;
	}

	/**
	 * data: {"Health":score,"Items":[{"obdcode","obdcodestr","obddescription"}]}. Row 0 carries
	 * the score in obddescription; the items follow.
	 */
	public static List<XNCommon.XNOBDData> getCarHardware() {
		List<XNCommon.XNOBDData> retValue = new ArrayList<XNCommon.XNOBDData>();
		JSONObject tmpData = getObject(XNGlobal.getURLAPI("getCarHardware"), R.string.string_webutil_readfailed);
		if (tmpData != null) {
			// Health defaults to "0" when the server leaves it out, so a successful answer always
			// yields at least this row.
			retValue.add(new XNCommon.XNOBDData("Health", tmpData.optString("Health", "0")));
			JSONArray tmpArray = tmpData.optJSONArray("Items");
			for (int i = 0; tmpArray != null && i < tmpArray.length(); i++) {
				JSONObject tmpObj = tmpArray.optJSONObject(i);
				XNCommon.XNOBDData tmpItem = new XNCommon.XNOBDData(tmpObj.optString("obdcode"),
						tmpObj.optString("obddescription"));
				// obdcodestr is not a constructor argument, so it is set after construction.
				tmpItem.obdcodestr = tmpObj.optString("obdcodestr");
				retValue.add(tmpItem);
			}
		}
		return retValue;
	}

	/**
	 * Never null: a failed read gives an empty record.
	 */
	public static XNCommon.XNCarData getVehicleInfo() {
		XNCommon.XNCarData retValue = new XNCommon.XNCarData();
		// loadFields returns at once on null, so a failed read leaves the fresh record with its
		// defaults.
		loadFields(retValue, getObject(XNGlobal.getURLAPI("getVehicleInfo"), R.string.string_webutil_readfailed));
		return retValue;
	}

	public static Boolean PerfectInfo(XNCommon.XNCarData aCar) {
		String tmpUrl = XNGlobal.getURLAPI("PerfectInfo") + param("id", aCar.id) + param("city", aCar.city)
				+ param("type", aCar.type) + param("registno", aCar.registno)
				+ param("engineNumber", aCar.engineNumber) + param("platenumber", aCar.platenumber)
				+ param("classno", aCar.classno);
		return getAnswer(tmpUrl, 0) != null;
	}

	// ---------------------------------------- 控制与围栏
	public static XNCommon.XNFenceData getFence() {
		JSONObject tmpData = getObject(XNGlobal.getURLAPI("getFence"), R.string.string_webutil_readfailed);
		if (tmpData == null) {
			return null;
		}
		// Lat and Lon stay text and default to "0.0"; a missing Rad gives 0 and a missing Status
		// gives false.
		XNCommon.XNFenceData retValue = new XNCommon.XNFenceData(tmpData.optString("Lat", "0.0"),
				tmpData.optString("Lon", "0.0"), tmpData.optInt("Rad"), tmpData.optBoolean("Status"));
		retValue.Addr = tmpData.optString("Addr");
		return retValue;
	}

	public static Boolean setProtect(boolean aOn) {
		// Commands go to the getURLCMDAPI address rather than getURLAPI. They report failure only
		// through getAnswer's network or server message.
		return sendCommand(XNGlobal.getURLCMDAPI("protect") + param("state", aOn ? "1" : "0"));
	}

	public static Boolean setRelay(boolean aOn) {
		return sendCommand(XNGlobal.getURLCMDAPI("relay") + param("state", aOn ? "1" : "0"));
	}

	public static Boolean setFence(XNCommon.XNFenceData aFence) {
		String tmpUrl = XNGlobal.getURLCMDAPI("fence") + param("lat", aFence.Lat) + param("lon", aFence.Lon)
				+ param("rad", String.valueOf(aFence.Rad)) + param("state", aFence.Status ? "1" : "0");
		return sendCommand(tmpUrl);
	}

	// ---------------------------------------- 报警与消息
	/**
	 * At most aCount alarms; aClassify "" means every kind.
	 */
	public static List<XNCommon.XNAlarmData> getAlarm(int aCount, String aClassify) {
		List<XNCommon.XNAlarmData> retValue = new ArrayList<XNCommon.XNAlarmData>();
		// An empty aClassify is still sent, as an empty classify parameter.
		JSONArray tmpArray = getArray(XNGlobal.getURLAPI("getAlarm") + param("count", String.valueOf(aCount))
				+ param("classify", aClassify), R.string.string_webutil_readfailed);
		for (int i = 0; tmpArray != null && i < tmpArray.length(); i++) {
			JSONObject tmpObj = tmpArray.optJSONObject(i);
			XNCommon.XNAlarmData tmpAlarm = new XNCommon.XNAlarmData();
			loadFields(tmpAlarm, tmpObj);
			// visited is a boolean, which loadFields skips, so it is read here; a missing value
			// gives false.
			tmpAlarm.visited = tmpObj.optBoolean("visited");
			retValue.add(tmpAlarm);
		}
		return retValue;
	}

	/**
	 * Marks one alarm read; "" and "" clear them all.
	 */
	public static boolean setAlarmStatus(String aId, String aClassify) {
		return getAnswer(XNGlobal.getURLAPI("setAlarmStatus") + param("id", aId) + param("classify", aClassify),
				R.string.string_webutil_failed) != null;
	}

	public static List<XNCommon.XNCenterData> getUserMsgs() {
		List<XNCommon.XNCenterData> retValue = new ArrayList<XNCommon.XNCenterData>();
		JSONArray tmpArray = getArray(XNGlobal.getURLAPI("getUserMsgs"), R.string.string_webutil_readfailed);
		for (int i = 0; tmpArray != null && i < tmpArray.length(); i++) {
			JSONObject tmpObj = tmpArray.optJSONObject(i);
			// The constructor takes SendTime and Content, then loadFields copies them again along
			// with every other matching String field. Status is an int and is read separately,
			// giving 0 when absent.
			XNCommon.XNCenterData tmpMsg = new XNCommon.XNCenterData(tmpObj.optString("SendTime"),
					tmpObj.optString("Content"));
			loadFields(tmpMsg, tmpObj);
			tmpMsg.Status = tmpObj.optInt("Status");
			retValue.add(tmpMsg);
		}
		return retValue;
	}

	public static Boolean delUserMsgs(String aId) {
		return getAnswer(XNGlobal.getURLAPI("delUserMsgs") + param("id", aId), 0) != null;
	}

	// ---------------------------------------- 服务与违章
	/**
	 * Service points of type aType near aPoint; the distance from aPoint is worked out here.
	 */
	public static List<XNCommon.XNServiceData> getService(String aType, LatLng aPoint) {
		List<XNCommon.XNServiceData> retValue = new ArrayList<XNCommon.XNServiceData>();
		String tmpUrl = XNGlobal.getURLAPI("getService") + param("type", aType);
		// Without aPoint no coordinates are sent and no distance is worked out.
		if (aPoint != null) {
			tmpUrl += param("lat", String.valueOf(aPoint.latitude)) + param("lng", String.valueOf(aPoint.longitude));
		}
		JSONArray tmpArray = getArray(tmpUrl, R.string.string_webutil_readfailed);
		for (int i = 0; tmpArray != null && i < tmpArray.length(); i++) {
			JSONObject tmpObj = tmpArray.optJSONObject(i);
			XNCommon.XNServiceData tmpService = new XNCommon.XNServiceData();
			loadFields(tmpService, tmpObj);
			// setLocation must run before the distance below, which reads the mLocation it sets.
			tmpService.setLocation(tmpObj.optString("lat"), tmpObj.optString("lng"));
			if (aPoint != null) {
				// DistanceUtil gives metres, divided by 1000 for kilometres: 2500.0 m becomes
				// "2.5" inside the global_distance text.
				tmpService.mDistance = String.format(XNGlobal.getString(R.string.global_distance),
						String.valueOf(DistanceUtil.getDistance(aPoint, tmpService.mLocation) / 1000.0));
			}
			retValue.add(tmpService);
		}
		return retValue;
	}

	/**
	 * Null when the query fails.
	 */
	public static ArrayList<XNCommon.XNViolate> getViolate(String aCity, String aPlate, String aEngine, String aFrame) {
		JSONArray tmpArray = getArray(XNGlobal.getURLAPI("getViolate") + param("city", aCity) + param("plate", aPlate)
				+ param("engine", aEngine) + param("frame", aFrame), R.string.string_webutil_readfailed);
		// The same split as in getHistory: null only for a failed request, an empty list for no
		// results.
		if (tmpArray == null) {
			return null;
		}
		ArrayList<XNCommon.XNViolate> retValue = new ArrayList<XNCommon.XNViolate>();
		for (int i = 0; i < tmpArray.length(); i++) {
			XNCommon.XNViolate tmpViolate = new XNCommon.XNViolate();
			loadFields(tmpViolate, tmpArray.optJSONObject(i));
			retValue.add(tmpViolate);
		}
		return retValue;
	}

	// ---------------------------------------- 内部处理
	private static String param(String aName, String aValue) {
		// Null values become "", so a missing field still sends "name=" rather than failing.
		return "&" + aName + "=" + XNGlobal.encode(aValue == null ? "" : aValue);
	}

	/**
	 * The answer when success is "true", else null after showing why: the network failure, the
	 * server's msg, or aFailed (0 shows nothing, for callers that show their own text).
	 */
	private static JSONObject getAnswer(String aUrl, int aFailed) {
		// XNTool.getWebData returns "-1" for a network failure; anything else is taken as the
		// reply body.
		String tmpValue = XNTool.getWebData(aUrl);
		if (tmpValue.equals("-1")) {
			XNGlobal.show(R.string.webutil_networkfailure);
			return null;
		}
		String tmpMsg = "";
		try {
			// For an odd reply, nextValue may give an array or a plain value. The cast then
			// throws, the catch logs it, and since msg stays empty the caller's aFailed text is
			// shown.
			JSONObject tmpObj = (JSONObject) new JSONTokener(tmpValue.trim()).nextValue();
			// success is compared as text, so only an exact "true" counts.
			if (tmpObj.optString("success").equals("true")) {
				return tmpObj;
			}
			tmpMsg = tmpObj.optString("msg", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A server msg wins over aFailed, even when aFailed is 0.
		if (!tmpMsg.isEmpty()) {
			XNGlobal.show(tmpMsg);
		} else if (aFailed != 0) {
			XNGlobal.show(aFailed);
		}
		return null;
	}

	private static JSONObject getObject(String aUrl, int aFailed) {
		JSONObject tmpAnswer = getAnswer(aUrl, aFailed);
		// A successful answer whose data is missing or is not an object also gives null.
		return tmpAnswer == null ? null : tmpAnswer.optJSONObject("data");
	}

	private static JSONArray getArray(String aUrl, int aFailed) {
		JSONObject tmpAnswer = getAnswer(aUrl, aFailed);
		if (tmpAnswer == null) {
			return null;
		}
		JSONArray retValue = tmpAnswer.optJSONArray("data");
		// A successful answer without an array in data becomes an empty array, so null from here
		// always means the request failed.
		return retValue == null ? new JSONArray() : retValue;
	}

	private static Boolean sendCommand(String aUrl) {
		// Passing 0 means a refused command shows only the server's msg, if there is one.
		return getAnswer(aUrl, 0) != null;
	}

	/**
	 * Copies each JSON value whose name is a public String field of aObj; other fields are left to
	 * the caller.
	 */
	private static void loadFields(Object aObj, JSONObject aData) {
		if (aData == null) {
			return;
		}
		// getFields lists public fields only, inherited ones included, so non-public fields are
		// never filled.
		for (Field tmpField : aObj.getClass().getFields()) {
			// Absent names and JSON null leave the field as it was, so defaults and constructor
			// values survive. Numbers and booleans are copied as their text, so 12.5 becomes
			// "12.5".
			if (tmpField.getType() == String.class && aData.has(tmpField.getName()) && !aData.isNull(tmpField.getName())) {
				try {
					tmpField.set(aObj, aData.optString(tmpField.getName()));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void loadUser(XNCommon.XNUserData aUser, JSONObject aData) {
		if (aData != null) {
			loadFields(aUser, aData);
			// The current Type is the default, so an answer without "Type" keeps it.
			aUser.Type = aData.optBoolean("Type", aUser.Type);
		}
	}

	private static XNCommon.XNDeviceData toDevice(JSONObject aData) {
		XNCommon.XNDeviceData retValue = new XNCommon.XNDeviceData();
		if (aData != null) {
			loadFields(retValue, aData);
			// A missing GpsOn gives false.
			retValue.GpsOn = aData.optBoolean("GpsOn");
		}
		return retValue;
	}

	private static XNCommon.XNLocationData toLocation(JSONObject aData) {
		XNCommon.XNLocationData retValue = new XNCommon.XNLocationData();
		if (aData != null) {
			loadFields(retValue, aData);
			// The point, direction and speed are passed as text to the setters, which run after
			// loadFields; a missing value arrives as "".
			retValue.setPoint(aData.optString("lat"), aData.optString("lng"));
			retValue.setDir(aData.optString("direction"));
			retValue.setSpeed(aData.optString("speed"));
		}
		return retValue;
	}
}
