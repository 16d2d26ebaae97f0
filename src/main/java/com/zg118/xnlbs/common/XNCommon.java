/*
 * Defines the plain data holders the tracking app passes between screens, adapters and network
 * parsing, plus two callback interfaces for XNWheelView. Most holders are public-field records
 * with no behavior. The user, trip, car and version holders also flatten themselves into one
 * comma-joined line with toString and rebuild from such a line with loadString. In each pair the
 * field positions match, so a value written by one is read back by the other. The location and
 * alarm holders turn numeric text into Baidu LatLng points, and XNVerData and XNLocationData call
 * XNGlobal for default names, a logo and a localized label.
 */
package com.zg118.xnlbs.common;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.baidu.mapapi.model.LatLng;
import com.zg118.dytechtracking.R;

/**
 * Acts only as a namespace: every nested type is static, so it can be created without an XNCommon
 * instance.
 */
public class XNCommon {

    // Wheel scrolled listener interface
    public static interface OnWheelScrollListener {
        void onScrollingStarted(XNWheelView wheel);
        void onScrollingFinished(XNWheelView wheel);
    }

    // Wheel changed listener interface
    public static interface OnWheelChangedListener {
        void onChanged(XNWheelView wheel, int oldValue, int newValue);
    }

    // 客户端应用信息
    public static class XNAPPData
    {
        public String Name;
        public String Title;

        public int Ver;
        public String API;//后台解析URL
        public int Main;

        public XNAPPData(String _name, String _title, int _ver, String _api, int _main) {
            Name = _name;
            Title = _title;
            Ver = _ver;
            API = _api;
            Main = _main;
        }
    }

    // 天气信息
    public static class XNWeather
    {
        public String date;
        public String weather;
        public String temperature;
        public String wind;
        /**
         * Holds a decoded image rather than text, while nightPictureUrl stays a String.
         */
        public Bitmap dayPictureUrl;
        public String nightPictureUrl;
    }

    // 用户信息
    public static class  XNUserData
    {
        public String Id = "";
        public Boolean Type = false;// true 是单位用户，false普通用户
        public String Trade = "";
        public String Deptname = "";// 部门名称
        public String Name = "";// 名字
        public String Tel = "";// 电话
        public String Parentid = "";
        public String Contact = "";// 联系人
        public String TotalMacCount = "";// 旗下设备总数
        public String Addr = "";// 地址
        public String Lat = "";// 纬度
        public String Lng = "";// 经度
        public String Imgname = "";// logo地址
        public String Province = "";// 省
        public String City = "";// 市
        public String District = "";// 县/区
        public String Plate = "";
        public String Password = "";// 密码

        /**
         * Fills fields from a comma-separated line in the order toString writes them, and a
         * position missing from the line leaves that field with its current value. Example:
         * "u1,,Dept" splits into three elements, so Id becomes "u1", Trade becomes "" and Deptname
         * becomes "Dept", while the other fifteen fields stay as they were. A null argument throws
         * NullPointerException, and a value containing a comma shifts every later field by one
         * position.
         */
        public void loadString(String _data) {
            String[] tmpValues = _data.split(",");
            if (tmpValues != null) {
                if (tmpValues.length > 0) { Id = tmpValues[0]; }
                if (tmpValues.length > 1) { Trade = tmpValues[1]; }
                if (tmpValues.length > 2) { Deptname = tmpValues[2]; }
                if (tmpValues.length > 3) { Tel = tmpValues[3]; }
                if (tmpValues.length > 4) { Contact = tmpValues[4]; }
                if (tmpValues.length > 5) { TotalMacCount = tmpValues[5]; }
                if (tmpValues.length > 6) { Addr = tmpValues[6]; }
                if (tmpValues.length > 7) { Lat = tmpValues[7]; }
                if (tmpValues.length > 8) { Lng = tmpValues[8]; }
                if (tmpValues.length > 9) { Imgname = tmpValues[9]; }
                if (tmpValues.length > 10) { Province = tmpValues[10]; }
                if (tmpValues.length > 11) { City = tmpValues[11]; }
                if (tmpValues.length > 12) { District = tmpValues[12]; }
                if (tmpValues.length > 13) { Parentid = tmpValues[13]; }
                if (tmpValues.length > 14) { Plate = tmpValues[14]; }
                if (tmpValues.length > 15) { Password = tmpValues[15]; }
                if (tmpValues.length > 16) { Name = tmpValues[16]; }
                // Only the exact text "0" marks Type true; "1" or any other text makes it false,
                // which mirrors toString writing "0" for true and "1" for false.
                if (tmpValues.length > 17) { Type = tmpValues[17].equals("0"); }
            }
        }

        /**
         * Writes all 18 fields in the order loadString reads them. The last field is always "0" or
         * "1" and never empty, so empty fields before it survive String.split and the pair
         * round-trips.
         */
        public String toString() {
            return this.Id+","+ this.Trade +","+ this.Deptname +","+ this.Tel +","
                    + this.Contact +","+ this.TotalMacCount+","+ this.Addr+","+
                    this.Lat +","+ this.Lng +","+ this.Imgname +","+
                    this.Province +","+ this.City +","+ this.District +","+
                    this.Parentid+","+this.Plate+","+this.Password+","+
                    this.Name+","+(this.Type?"0":"1");
        }
    }

    // 设备信息
    public static class  XNDeviceData
    {
        public  String Id = "";
        public  String Macid = "";
        public  String Password = "";
        public  String Sim = "";
        public  String Objico = "";// 车标
        public  String Platenumber = "";// 车牌号
        public  String Blockdate = "";// 到期日期
        public  String State = "0";// -1付款，-2过期，-4暂停
        public  Boolean GpsOn = false;//是否打开OBD信息 true:打开，false：关闭
        public  String Health = "0.0";
        public  String Habits = "0.0";
        public  String FullName = "";

        /**
         * Chains to the empty constructor; every field not passed in keeps its declared default,
         * such as State "0" and Health "0.0".
         */
        public XNDeviceData(String _id, String _macid, String _pwd) {
            this();
            this.Id = _id;
            this.Macid = _macid;
            this.Password = _pwd;
        }

        public XNDeviceData() { }
    }

    // 行程详情信息
    public static class  XNStrokeData {
        public  String id = "";
        public  String macid = "";
        public  String btime = "";
        public  String etime = "";
        public  String distance = "";
        public  String maxspeed = "";
        public  String totalSpeedoverSeconds = "";
        public  String brakeTimes = "";
        public  String emergencyBrakeTimes = "";
        public  String speedupTimes = "";
        public  String emergencySpeedupTimes = "";
        public  String speed = "";
        public  String maxTempc = "";
        public  String maxEngRPM = "";
        public  String powerv = "";
        public  String totalfuelUsed = "";
        public  String fuelHKM = "";
        public  String overtimeDriverMinutes = "";
        public  String fullName = "";

        /**
         * Joins the 19 trip fields in the order loadString reads them. When fullName is empty, the
         * line ends with a comma and String.split drops that final empty element, so loading the
         * line back leaves fullName at whatever value the target object already held.
         */
        public String toString() {
            return this.id+","+ this.macid +","+ this.btime +","+ this.etime +","
                    + this.distance +","+ this.maxspeed +","+ this.totalSpeedoverSeconds+","+
                    this.brakeTimes +","+ this.emergencyBrakeTimes +","+ this.speedupTimes +","+
                    this.emergencySpeedupTimes +","+ this.speed +","+ this.maxTempc +","+
                    this.maxEngRPM+","+this.powerv+","+this.totalfuelUsed+","+
                    this.fuelHKM+","+this.overtimeDriverMinutes+","+this.fullName;
        }

        /**
         * Assigns positions 0 to 18 to the trip fields; extra positions are ignored and absent
         * ones keep their current values. Example: "id1,mac1" sets id and macid and leaves btime
         * onward unchanged, and a null argument throws NullPointerException.
         */
        public void loadString(String _data) {
            String[] tmpValues = _data.split(",");
            if (tmpValues.length > 0) { id = tmpValues[0]; }
            if (tmpValues.length > 1) { macid = tmpValues[1]; }
            if (tmpValues.length > 2) { btime = tmpValues[2]; }
            if (tmpValues.length > 3) { etime = tmpValues[3]; }
            if (tmpValues.length > 4) { distance = tmpValues[4]; }
            if (tmpValues.length > 5) { maxspeed = tmpValues[5]; }
            if (tmpValues.length > 6) { totalSpeedoverSeconds = tmpValues[6]; }
            if (tmpValues.length > 7) { brakeTimes = tmpValues[7]; }
            if (tmpValues.length > 8) { emergencyBrakeTimes = tmpValues[8]; }
            if (tmpValues.length > 9) { speedupTimes = tmpValues[9]; }
            if (tmpValues.length > 10) { emergencySpeedupTimes = tmpValues[10]; }
            if (tmpValues.length > 11) { speed = tmpValues[11]; }
            if (tmpValues.length > 12) { maxTempc = tmpValues[12]; }
            if (tmpValues.length > 13) { maxEngRPM = tmpValues[13]; }
            if (tmpValues.length > 14) { powerv = tmpValues[14]; }
            if (tmpValues.length > 15) { totalfuelUsed = tmpValues[15]; }
            if (tmpValues.length > 16) { fuelHKM = tmpValues[16]; }
            if (tmpValues.length > 17) { overtimeDriverMinutes = tmpValues[17]; }
            if (tmpValues.length > 18) { fullName = tmpValues[18]; }
        }
    }

    // 车辆信息
    public static class XNCarData
    {
        public String id = "";
        public String macid = "";
        public String city = "";
        public String type = "";
        public String registno = "";
        public String engineNumber = "";
        public String platenumber = "";
        public String classno = "";

        /**
         * The order puts engineNumber before registno, unlike the field declarations. loadString
         * uses the same order, so the two stay compatible, and any other reader of this line must
         * follow it.
         */
        public String toString() {
            return this.id+","+ this.macid +","+ this.city +","+ this.type +","
                    + this.engineNumber +","+ this.registno +","+ this.platenumber+","+
                    this.classno ;
        }

        /**
         * Reads the eight positions toString writes. An empty string splits into one empty
         * element, so id becomes "" and the other fields keep their values.
         */
        public void loadString(String _data) {
            String[] tmpValues = _data.split(",");
            if (tmpValues != null) {
                if (tmpValues.length > 0) { id = tmpValues[0]; }
                if (tmpValues.length > 1) { macid = tmpValues[1]; }
                if (tmpValues.length > 2) { city = tmpValues[2]; }
                if (tmpValues.length > 3) { type = tmpValues[3]; }
                if (tmpValues.length > 4) { engineNumber = tmpValues[4]; }
                if (tmpValues.length > 5) { registno = tmpValues[5]; }
                if (tmpValues.length > 6) { platenumber = tmpValues[6]; }
                if (tmpValues.length > 7) { classno = tmpValues[7]; }
            }
        }
    }

    // 获取报警信息
    public static class XNAlarmData
    {
        public String date = "";// 时间
        public String classify = "";// 报警级别 XNAlarm
        public String addr = "";// 地址
        public String id = "";// id
        public String lng = "";// 经度
        public String lat = "";// 纬度
        public String classifyMsg = "";// 报警级别描述
        /**
         * Has no default, so it is null until assigned, unlike the other text fields.
         */
        public String speed;
        public Boolean select = false;// 用于是否选中
        public Boolean visited = false;// 标识是浏览过

        /**
         * Parses lat and lng on every call. Both start as empty strings, so calling this before
         * they hold numeric text throws NumberFormatException, and a null value throws
         * NullPointerException.
         */
        public LatLng getPoint() {
            return new LatLng(Double.valueOf(lat),Double.valueOf(lng));
        }
    }

    // 获取信息
    public static class XNServiceData
    {
        public String mTitle = "";
        public String mContact = "";
        public String mAddr = "";
        public String mPhone = "";
        public String mDistance = "";
        /**
         * Stays null after the no-argument constructor until setLocation or the other constructor
         * supplies a point.
         */
        public LatLng mLocation;

        public XNServiceData() { }
        public XNServiceData(LatLng _location) {
            this();
            this.mLocation = _location;
        }

        /**
         * Takes latitude first. Unlike XNLocationData.setPoint it does not catch parse errors:
         * non-numeric text throws NumberFormatException before the assignment, so mLocation keeps
         * its previous value.
         */
        public void setLocation(String _lat, String _lng) {
            mLocation = new LatLng(Double.parseDouble(_lat),Double.parseDouble(_lng));
        }
    }

    // 围栏信息
    public static class XNFenceData
    {
        public String Lat;
        public String Lon;
        public int Rad;
        public boolean Status;
        public String Addr;

        /**
         * The Boolean argument is unboxed into the primitive Status, so passing null throws
         * NullPointerException. Addr is not set here and stays null until assigned.
         */
        public XNFenceData(String _lat, String _lon, int _rad, Boolean _status) {
            Lat = _lat;
            Lon = _lon;
            Rad = _rad;
            Status = _status;
        }
    }

    // 运营中心信息
    public static class XNCenterData {
        public String Id = "";
        public int Status = 0;// 0 未读 1 已读
        public String Title = "";
        public String SendTime;
        public String Content;
        public String SenderName = "";

        /**
         * Takes only the send time and content; Id, Title and SenderName start empty and Status
         * starts at 0.
         */
        public XNCenterData(String _time, String _content) {
            this.SendTime = _time;
            this.Content = _content;
        }
    }

    // 燃油信息
    public static class XNFuelData
    {
        public String FuelSize;
        public String Oilperkm;
        public String FuelV;
        public String FuelPerHKM;

        public XNFuelData(String _size, String _perkm, String _fuelV, String _avg) {
            this.FuelSize = _size;
            this.Oilperkm = _perkm;
            this.FuelV = _fuelV;
            this.FuelPerHKM = _avg;
        }
    }

    public static class XNDeviceStatus
    {
        public String DefenceStatus;
        public String Oilperkm;
        public String GpsOnOff;

        public XNDeviceStatus() {
            DefenceStatus = "";
            Oilperkm = "";
            GpsOnOff = "";
        }

        /**
         * The parameter order is status, GPS, per-km, which differs from the field order, so
         * callers must pass the arguments in this order.
         */
        public XNDeviceStatus(String _status, String _gps, String _perkm) {
            DefenceStatus = _status;
            GpsOnOff = _gps;
            Oilperkm = _perkm;
        }
    }

    public static class XNHelpData
    {
        public String FactoryPhone;
        public String SafetyPhone;
        public String FirePhone;
        public String Ctel;

        public XNHelpData() {
            FactoryPhone = "";
            SafetyPhone = "";
            FirePhone = "";
            Ctel = "";
        }

        public XNHelpData(String _factory, String _safety, String _fire, String _ctel) {
            FactoryPhone = _factory;
            SafetyPhone = _safety;
            FirePhone = _fire;
            Ctel = _ctel;
        }
    }

    public static class XNVerData {
        public String LogoUrl = "";
        public String ServerPrefix = "";
        public String ApiUrl = "";
        /**
         * These initializers run on every construction, so each new instance asks XNGlobal for the
         * current default name and logo. loadString can replace the names but never the logo,
         * because the logo is not part of the string form.
         */
        public String DescEn = XNGlobal.getDefAppName();
        public String DescCn = XNGlobal.getDefAppName();
        public Bitmap LogoImage = XNGlobal.getDefLogo();

        /**
         * Puts ApiUrl first, matching the positions loadString expects; the values must not
         * contain commas, or later fields shift.
         */
        public String toString() {
            return ApiUrl+","+LogoUrl+","+ServerPrefix+","+DescEn+","+DescCn;
        }

        /**
         * A shorter line keeps the XNGlobal defaults for the missing descriptions. Example:
         * "api,logo,prefix" sets three fields and leaves DescEn and DescCn as the default app
         * name.
         */
        public void loadString(String _data) {
            String[] tmpValues = _data.split(",");
            if (tmpValues.length > 0) { ApiUrl = tmpValues[0]; }
            if (tmpValues.length > 1) { LogoUrl = tmpValues[1]; }
            if (tmpValues.length > 2) { ServerPrefix = tmpValues[2]; }
            if (tmpValues.length > 3) { DescEn = tmpValues[3]; }
            if (tmpValues.length > 4) { DescCn = tmpValues[4]; }
        }
    }

    public static class XNSerData
    {
        public String InsuranceDate;
        public String AnnualAuditDate;
        public String FactoryPhone;

        public String NextMantanceMil;
        public String NextMantanceDate;

        public XNSerData(String _insurance, String _audit, String _factory, String _nextmil, String _nextdate) {
            InsuranceDate = _insurance;
            AnnualAuditDate = _audit;
            FactoryPhone = _factory;
            NextMantanceMil = _nextmil;
            NextMantanceDate = _nextdate;
        }
    }

    /**
     * Pairs an arbitrary payload with a fragment; the payload's type is not checked here.
     */
    public static class XNFragmentExt
    {
        public Object data;
        public Fragment fragment;

        public XNFragmentExt(Object _data, Fragment _module) {
            data = _data;
            fragment = _module;
        }
    }

    /**
     * Bundles a title, two resource ids, a fragment class and an optional parameter. The class is
     * only stored and not instantiated.
     */
    public static class XNImageData {
        public int imageID;
        public int backgroundId;
        public String title;
        public Class<?> fragmentClass;
        public Object data = null;

        public XNImageData(String _title, int _id, int _backgroundId, Class<?> _fragmentClass, Object _param) {
            this.data = _param;
            this.title = _title;
            this.imageID = _id;
            this.backgroundId = _backgroundId;
            this.fragmentClass = _fragmentClass;
        }
    }

    public static class XNLocationData {
        public LatLng point;//实际坐标系
        public float direction;//方向
        public float speed;//车速
        public String accstate; //acc开关状态（1：开 , 0：关）
        public String visited;
        public String macid;//设备id
        public String height;//海拔高度

        public String classify;//报警类型，空或者null是0
        public String blockdate;//到期时间
        public String objico;//车标
        public String title;//车牌号
        public String gpstime;//到达时间
        public String updtime;//存储时间
        public String platenumber;//车牌号
        public String type;//设备品牌，暂时无意义
        public String classifymsg;//报警类型
        public String offline;
        public String pass;

        /**
         * Gives every field except visited and type a neutral value: point (0,0), zero direction
         * and speed, accstate "0", and empty strings. visited and type stay null until assigned.
         */
        public XNLocationData() {
            point = new LatLng(0,0);
            direction = 0;
            speed = 0;
            accstate = "0";
            macid = "";
            height = "";

            classify = "";
            blockdate = "";
            objico = "";
            title = "";
            gpstime = "";
            updtime = "";
            platenumber = "";
            classifymsg = "";
            offline = "";
            pass = "";
        }
        public XNLocationData(LatLng _point) {
            this();
            point = _point;
        }

        /**
         * Takes latitude first. On unparsable or null text the stack trace is printed and point
         * keeps its previous value, which after construction is (0,0).
         */
        public void setPoint(String _lat, String _lng) {
            try {
                this.point = new LatLng(Double.parseDouble(_lat), Double.parseDouble(_lng));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Takes longitude before latitude, the reverse of setPoint, and swaps them when calling
         * it. Bad direction or speed text leaves those values at 0.
         */
        public XNLocationData(String _lng, String _lat, String _dir, String _speed) {
            this();
            setPoint(_lat, _lng);
            setDir(_dir);
            setSpeed(_speed);
        }

        public LatLng getPoint() {return this.point;}
        /**
         * Parse failures are swallowed silently, so direction keeps its previous value.
         */
        public void setDir(String _value) {
            try {
                this.direction = Float.parseFloat(_value);
            } catch (Exception e) {
            }
        }

        /**
         * Returns Float text such as "90.0", not the string that was passed to setDir.
         */
        public String getDir() {
            return String.valueOf(this.direction);
        }

        public void setSpeed(String _value) {
            try {
                this.speed = Float.parseFloat(_value);
            } catch (Exception e) {
            }
        }

        /**
         * The test is strictly greater than 5, so a speed of 5.0 or less shows the localized still
         * label and 12.5 shows "12.5".
         */
        public String getSpeed() {
            return this.speed>5? String.valueOf(this.speed):XNGlobal.getString(R.string.common_still);
        }
    }

    public  static class XNViolate {
        public String location;// 违章地点
        public String points;//扣分
        public String lpn;// 车牌
        public String reason;// 违章内容
        public String time;// 时间
        public String penalty;// 罚款
    }

    public static class XNOBDData
    {
        public String obdcode;// OBD代码
        public String obdcodestr;// OBD码
        public String obddescription;// OBD详细描述

        /**
         * obdcodestr is always empty after construction; only the code and description are set.
         */
        public XNOBDData(String _code, String _dest) {
            obdcode = _code;
            obdcodestr = "";
            obddescription = _dest;
        }
    }
}// class XNCommon
