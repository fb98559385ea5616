/*
 * Runs a single device location fix through the AMap client and hands the result to registered
 * listeners. local starts the client if none exists and registers a listener; the client's
 * callback passes its result, or null on error, to CheckLocalTask, which on null asks the Baidu IP
 * location service and converts the point from Baidu coordinates. The task caches the result as
 * JSON in shared preferences, notifies each listener of success or failure, then destroys the
 * client and drops all listeners, so each listener hears at most one result per run. All state is
 * static and shared by callers; getLocationResultCache reads the stored JSON back, and
 * RegeocodeQuery starts a separate reverse-geocode search.
 */
package com.yd.kj.ebuy_u.help;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.netapi.HttpRequest;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.task.TaskCollection;

import java.util.ArrayList;
import java.util.List;

public class LocationHelp {

    /**
     * Non-null from the start of a run until CheckLocalTask ends it; its presence is what local
     * and isLocaling test.
     */
    private static AMapLocationClient      mAMapLocationManager = null;
    private static AMapLocationClientOption locationOption = null;
    /**
     * Created together with the client and set to null with it, so it is null between runs.
     */
    public static List<LocationListener>   mLocationListeners;
    private static int                     reLocationCount      = 0;

    /**
     * True from the call that starts the client until the task's onEnd destroys it.
     */
    public static boolean isLocaling() {
        return mAMapLocationManager != null;
    }

    /**
     * 初始化定位
     */
    private static void initOption() {
        // 设置定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否需要显示地址信息
        locationOption.setNeedAddress(true);
        /**
         * 设置是否优先返回GPS定位结果，如果30秒内GPS没有返回定位结果则进行网络定位
         * 注意：只有在高精度模式下的单次定位有效，其他方式无效
         */
        locationOption.setGpsFirst(false);
        // 设置是否单次定位
        locationOption.setOnceLocation(true);

    }

    /**
     * 未在定位时开始定位,并登记监听
     */

    public static void local(Context c, LocationListener mLocationListener) {
        // Only the first call of a run builds the client and the listener list; later calls during
        // the same run just add their listener to the existing list.
        if (mAMapLocationManager == null) {
            reLocationCount++;
            mAMapLocationManager = new AMapLocationClient(c);
            // Options must be built before setLocationOption, and the list must exist before
            // startLocation can lead to a callback that reads it.
            initOption();
            mAMapLocationManager.setLocationOption(locationOption);
            mLocationListeners = new ArrayList<LocationListener>();
            // The listener keeps the context so CheckLocalTask can reach the network and shared
            // preferences.
            mAMapLocationManager.setLocationListener(new MAMapLocationListener(c));
            mAMapLocationManager.startLocation();

        }
        // Null listeners and duplicates are ignored, so one listener is notified once per run.
        if (mLocationListener != null && !mLocationListeners.contains(mLocationListener))
            mLocationListeners.add(mLocationListener);
    }

    public static void removeLocal(LocationListener mLocationListener) {
        // Does nothing between runs, when the list is null.
        if (mLocationListeners != null && mLocationListener != null)
            mLocationListeners.remove(mLocationListener);
    }

    /**
     * Called at the end of every run, on success or failure; after it, the next local call starts
     * a fresh client.
     */
    private static void ondestroyMapLocation() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.onDestroy();
        }
        locationOption = null;
        mLocationListeners = null;
        mAMapLocationManager = null;
        reLocationCount = 0;
    }

    public interface LocationListener {
        /**
         * @param isSuccess 是否成功
         * @param result    定位结果
         */
        public void onLocationChanged(boolean isSuccess, LocationResult result);

    }

    /**
     * Reports failure with a null result to every non-null listener.
     */
    private static void onFail() {
        if (mLocationListeners != null)
            for (LocationListener l : mLocationListeners) {
                if (l != null)
                    l.onLocationChanged(false, null);
            }
    }

    /**
     * Location data in one shape for both sources, serialised with Gson for the cache, which is
     * why the fields carry SerializedName keys.
     */
    public static class LocationResult {

        @SerializedName("streetNumber")
        private StreetNumber streetNumber;
        @SerializedName("adCode")
        private String       adCode;
        @SerializedName("address")
        private String       address;
        @SerializedName("district")
        private String       district;
        @SerializedName("city")
        private String       city;
        @SerializedName("province")
        private String       province;
        @SerializedName("cityCode")
        private String       cityCode;

        /**
         * A null location leaves every string empty and the street part null, so getX and getY
         * then return 0.
         */
        LocationResult(AMapLocation mRegeocodeAddress) {
            adCode = mRegeocodeAddress == null ? "" : mRegeocodeAddress.getAdCode();
            address = mRegeocodeAddress == null ? "" : mRegeocodeAddress.getAddress();
            streetNumber = mRegeocodeAddress == null
                    ? null
                    : new StreetNumber(mRegeocodeAddress);
            district = mRegeocodeAddress == null ? "" : mRegeocodeAddress.getDistrict();
            city = mRegeocodeAddress == null ? "" : mRegeocodeAddress.getCity();
            cityCode = mRegeocodeAddress == null ? "" : mRegeocodeAddress.getCityCode();
            province = mRegeocodeAddress == null ? "" : mRegeocodeAddress.getProvince();
        }

        LocationResult(BaiduIpLocationTo mBaiduIpLocationTo) {
            // Nothing in the IP response fills adCode, so it stays empty.
            adCode = "";
            address = mBaiduIpLocationTo.content.address;
            district = mBaiduIpLocationTo.content.address_detail.district;
            city = mBaiduIpLocationTo.content.address_detail.city;
            String street = mBaiduIpLocationTo.content.address_detail.street;
            String number = mBaiduIpLocationTo.content.address_detail.street_number;
            // When street and number are both empty, the district takes the street's place, and if
            // that is empty too, the city does.
            if (StringUtils.isEmpty(street + number))
                street = district;
            if (StringUtils.isEmpty(street + number))
                street = city;
            // point.y goes in as longitude and point.x as latitude, after CheckLocalTask has
            // already converted them.
            streetNumber = new StreetNumber(
                    mBaiduIpLocationTo.content.point.y, mBaiduIpLocationTo.content.point.x,
                    street, number);
            cityCode = mBaiduIpLocationTo.content.address_detail.city;
            province = mBaiduIpLocationTo.content.address_detail.province;
        }

        /**
         * 经度
         */
        public Double getY() {
            // Returns longitude from the street part, or 0 when there is none.
            StreetNumber s = getStreet();
            return s == null ? 0d : s.getlongitude_y();
        }

        /**
         * 纬度
         */
        public Double getX() {
            // Returns latitude, with the same 0 fallback as getY.
            StreetNumber s = getStreet();
            return s == null ? 0d : s.getlatitude_x();
        }

        public String getAdCode() {
            return adCode;
        }

        public String getAddress() {
            return address;
        }

        public StreetNumber getStreet() {
            return streetNumber;
        }

        public String getDistrict() {
            return district;
        }

        public String getCity() {
            return city;
        }

        public String getCityCode() {
            return cityCode;
        }

        public String getProvince() {
            return province;
        }

        public String getCountry() {
            FXBM.D();
            return "中国";
        }

        /**
         * Holds coordinates plus a street and a detail name; from an AMap fix the road becomes the
         * street and the POI name becomes the number.
         */
        public static class StreetNumber {

            @SerializedName("longitude_y")
            private double longitude_y;
            @SerializedName("latitude_x")
            private double latitude_x;
            @SerializedName("street")
            private String street;
            @SerializedName("number")
            private String number;

            private StreetNumber(AMapLocation amapLocation) {
                longitude_y = amapLocation.getLongitude();
                latitude_x = amapLocation.getLatitude();
                number = amapLocation == null ? "" : amapLocation.getPoiName();
                street = amapLocation == null ? "" : amapLocation.getRoad();
            }

            private StreetNumber(Double longitude_y, Double latitude_x, String street, String number) {
                this.longitude_y = longitude_y;
                this.latitude_x = latitude_x;
                this.street = street;
                this.number = number;
            }

            /**
             * 经度
             */
            public Double getlongitude_y() {
                return longitude_y;
            }

            /**
             * 纬度
             */
            public Double getlatitude_x() {
                return latitude_x;
            }

            public String getNumber() {
                return number;
            }

            public String getStreet() {
                return street;
            }
        }
    }

    /**
     * 处理定位结果,定位失败时交由 {@link CheckLocalTask} 按 IP 定位
     */
    private static class MAMapLocationListener implements AMapLocationListener {
        private Context context;

        public MAMapLocationListener(Context context) {
            this.context = context;
        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            LocationResult mlocationResult = null;
            // An error code of 0 means a usable fix; anything else is passed on as null so the
            // task falls back to the IP lookup.
            if (location != null && location.getErrorCode() == 0) {
                mlocationResult = new LocationResult(location);
            }
            // A new task with no task collection is started for each callback.
            new CheckLocalTask(context, null).exec(mlocationResult);
        }

    }

    /**
     * Gson target for the IP location JSON; only content.address, the address_detail parts and
     * point are read.
     */
    private static class BaiduIpLocationTo {

        @SerializedName("status")
        public int     status;

        @SerializedName("content")
        public Content content;

        private static class Content {
            @SerializedName("address")
            public String         address;

            @SerializedName("address_detail")
            public Address_detail address_detail;

            @SerializedName("point")
            public Point          point;

            private static class Address_detail {
                @SerializedName("city_code")
                public int    city_code;
                @SerializedName("city")
                public String city;
                @SerializedName("district")
                public String district;
                @SerializedName("province")
                public String province;
                @SerializedName("street")
                public String street;
                @SerializedName("street_number")
                public String street_number;
            }

            private static class Point {
                @SerializedName("x")
                public Double x;
                @SerializedName("y")
                public Double y;
            }
        }
    }

    private static class CheckLocalTask extends ATask<Object[], Void, LocationResult> {

        public CheckLocalTask(Context c, TaskCollection mTaskCollection) {
            super(CheckLocalTask.class.getName(), c, mTaskCollection);
        }

        /**
         * Packs the context and the result in this order; onExecuting reads them back by the same
         * positions.
         */
        public int exec(LocationResult newLocationResult) {
            return super.execTask(new Object[] {
                    getContext(), newLocationResult,
            });
        }

        @Override
        public LocationResult onExecuting(Object[] param) {
            // ip starts at -1 and is pre-incremented, so the reads take index 0, then 1.
            int ip = -1;
            Context c = (Context) param[++ip];
            LocationResult newLocationResult = (LocationResult) param[++ip];
            // A null result from an AMap error triggers the IP fallback; any exception there, such
            // as a failed request or missing JSON fields, leaves the result null.
            if (newLocationResult == null)
                try {
                    Result re = HttpRequest
                            .getStringGet(c,
                                    "http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK&sn=YOUR_BAIDU_SN&coor=bd09ll",
                                    null, this);
                    BaiduIpLocationTo mBaiduIpLocationTo = new Gson().fromJson(re.content,
                            BaiduIpLocationTo.class);
                    // The Baidu point is converted through the AMap converter and written back
                    // into point before the result is built from it.
                    DPoint mPoint = new CoordinateConverter(c)
                            .coord(
                                    new DPoint(mBaiduIpLocationTo.content.point.y.doubleValue(),
                                            mBaiduIpLocationTo.content.point.x.doubleValue()))
                            .from(CoordinateConverter.CoordType.BAIDU).convert();
                    mBaiduIpLocationTo.content.point.y = mPoint.getLongitude();
                    mBaiduIpLocationTo.content.point.x = mPoint.getLatitude();
                    newLocationResult = new LocationResult(mBaiduIpLocationTo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // The result is stored as JSON under key data, replacing the previous entry, before it
            // goes on to onEnd.
            c.getSharedPreferences("LocationResultCache", Context.MODE_PRIVATE).edit()
                    .putString("data", new Gson().toJson(newLocationResult)).commit();
            return newLocationResult;
        }

        /**
         * Notifies success with the result or failure with null, then destroys the client in both
         * cases.
         */
        @Override
        public void onEnd(LocationResult r, boolean isCancel) {
            if (r == null)
                onFail();
            else if (mLocationListeners != null) {
                for (LocationListener l : mLocationListeners) {
                    if (l != null)
                        l.onLocationChanged(true, r);
                }
            }
            ondestroyMapLocation();
        }
    }

    /**
     * 读取缓存的定位结果
     */
    public static LocationResult getLocationResultCache(Context c) {
        // Returns null when nothing was stored or the stored text cannot be parsed.
        LocationResult oldLocationResult;
        try {
            oldLocationResult = new Gson().fromJson(
                    c.getSharedPreferences("LocationResultCache", Context.MODE_PRIVATE)
                            .getString("data",
                                    null),
                    LocationResult.class);
        } catch (Exception e) {
            oldLocationResult = null;
            e.printStackTrace();
        }
        return oldLocationResult;
    }

    /**
     * Starts an asynchronous reverse-geocode search within 200 metres of the point; results go to
     * the passed listener, and the search object is returned to the caller.
     */
    public static GeocodeSearch RegeocodeQuery(Context context, GeocodeSearch.OnGeocodeSearchListener mOnGeocodeSearchListener, Double latitude_x, Double longitude_y) {
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(mOnGeocodeSearchListener);
        LatLonPoint latLonPoint = new LatLonPoint(latitude_x, longitude_y);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f,
                "autonavi");// 逆地理编码查询,范围200米
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        return geocoderSearch;
    }
}
