/*
 * Shows an order's delivery track on an AMap map. The hosting activity builds OrderTrackFragment
 * from the order_sn and store_id extras. The fragment forwards its lifecycle to the MapView and
 * starts loading as soon as its view exists. onExecuting fetches the track through
 * Api.get_order_track, patches the JSON so an empty courier entry still parses, and maps it to
 * OrderTrackTo. onExecutEndSucess then turns the store, courier and user positions into three
 * points and hands them to MapUtils.drawTraceThree.
 */
package com.yd.kj.ebuy_u.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.MapUtils;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.OrderTrackTo;

import java.util.ArrayList;
import java.util.List;

public class OrderTrackActivity extends BaseFragmentWrapActivity {

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return OrderTrackFragment.getInstance(
                getIntent().getStringExtra("order_sn"),
                getIntent().getStringExtra("store_id")
        );
    }

    public static class OrderTrackFragment extends
            LoadFragmentNormal<Object[]> implements TitleBarView.TitlebarBC, AMap.OnMapLoadedListener {

        private String order_sn;
        private String store_id;
        /**
         * The three points are fields, so each stays null until a response supplies that part, and
         * a later load without it keeps the earlier point.
         */
        private LatLng startLatLng = null;
        private LatLng goLatLng = null;
        private LatLng endLatLng;
        MapView mapview;
        List<LatLng> list;

        public static OrderTrackFragment getInstance(String order_sn, String store_id) {
            OrderTrackFragment instance = new OrderTrackFragment();
            Bundle b = new Bundle();
            b.putString("order_sn", order_sn);
            b.putString("store_id", store_id);
            instance.setArguments(b);
            return instance;
        }

        @Override
        protected void initData() {
            super.initData();
            order_sn = getArguments().getString("order_sn");
            store_id = getArguments().getString("store_id");
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.fragment_order_track;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TitleBarView.initfrom(this);
            mapview = (MapView) view.findViewById(R.id.main_mapView);
            // The MapView is created here with the fragment's saved state, before getMap is called
            // on the next line; onSaveInstanceState below feeds that state back.
            mapview.onCreate(savedInstanceState);
            mapview.getMap().setOnMapLoadedListener(this);
            list = new ArrayList<LatLng>();
            // Loading starts only after the map and its listener are set up, so the drawing step
            // in onExecutEndSucess finds mapview ready.
            LoadData();
        }

        // MapView follows the fragment's lifecycle, so its map is paused and released with it.
        @Override
        public void onResume() {
            super.onResume();
            mapview.onResume();
        }

        @Override
        public void onPause() {
            mapview.onPause();
            super.onPause();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            mapview.onSaveInstanceState(outState);
        }

        @Override
        public void onDestroy() {
            mapview.onDestroy();
            super.onDestroy();
        }

        @Override
        protected ResponEntityAbs<Object> onExecuting(Object[] params,
                                                      StopAble sas) {
            // Slots follow getParam: 0 context, 1 order_sn, 2 store_id.
            int i = -1;
            Context context = (Context) params[++i];
            String order_sns = (String) params[++i];
            String store_ids = (String) params[++i];
            Result result = Api.get_order_track(context, order_sns, store_ids, sas);
            // An empty courier array is turned into an empty object so it parses into dm_info
            if (result != null && result.content != null) {
                // Only the exact text "dm_info":[] with no spaces is matched; for example
                // {"dm_info":[]} becomes {"dm_info":{}}, while a non-empty array is left as is.
                result.content = result.content.replace("\"dm_info\":[]",
                        "\"dm_info\":{}");
            }
            return ResponEntity.fromJson(
                    result,
                    OrderTrackTo.class);
        }

        @Override
        protected boolean isDataNull() {
            return false;
        }

        @Override
        protected Object[] getParam() {
            return new Object[]{
                    getActivity().getApplicationContext(), order_sn, store_id
            };
        }

        @Override
        protected void onExecutEndSucess(Object result) {
            OrderTrackTo ott = (OrderTrackTo) result;
            if (ott != null) {
                if (ott.store_location != null) {
                    // Store and user locations pass location_x as latitude and location_y as
                    // longitude, matching LatLng's (latitude, longitude) order; the courier uses
                    // dm_lat and dm_lng.
                    startLatLng = new LatLng(ott.store_location.location_x, ott.store_location.location_y);
                }
                if (ott.dm_info != null) {
                    goLatLng = new LatLng(ott.dm_info.dm_lat, ott.dm_info.dm_lng);
                }
                if (ott.user_location != null) {
                    endLatLng = new LatLng(ott.user_location.location_x, ott.user_location.location_y);
                }
            }
            /**
             * 传入三个坐标  启动  出发  终点
             */
            MapUtils.drawTraceThree(mapview, startLatLng, goLatLng, endLatLng, true);
        }

        @Override
        public void onClickLeft(View v) {
            // The title bar's left button acts like the system back key.
            getActivity().onBackPressed();
        }

        @Override
        public void onClickRight(View v) {

        }

        @Override
        public void onMapLoaded() {
        }
    }

}
