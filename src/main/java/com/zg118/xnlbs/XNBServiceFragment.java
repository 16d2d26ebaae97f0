/*
 * Shows nearby services for a chosen user type, either on the Baidu map or as a list, with the
 * host activity's swap button toggling between the two views. A UI event starts mRunnable on a new
 * thread, onRunnable fetches services for the current type at mPoint, and the result returns
 * through mHandler to onHandleMessage, which fills the list and centres the map. The first fetch
 * waits for the shared location, which sets mPoint. Baidu POI results posted to the same handler
 * are appended to the list.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNCommon;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNServiceAdapter;
import com.zg118.xnlbs.common.XNUserTypeAdapter;
import com.zg118.xnlbs.common.XNWebUtil;

import java.util.ArrayList;
import java.util.List;

public class XNBServiceFragment extends XNBMapFragment implements AdapterView.OnItemClickListener, View.OnTouchListener {
    private static final int MSG_SERVER_DATA = 100;
    private static final int MSG_MAPDRAW_LOCATE = 101;

    private LatLng mPoint;
    private List<String> mUserType;
    private ListView mUserList;
    private TextView mTypeButtion;
    /**
     * True while the map is shown and the list hidden; it starts false, so the first
     * setMAPMode(true) call actually switches the views.
     */
    private boolean mMAPMode;
    /**
     * Index into mUserType of the selected type; onCreateView sets it to -1, and back to 0 only
     * when the copied list has entries.
     */
    private int mType = 0;
    private ListView mMapList;
    private XNServiceAdapter mServiceAdapter;
    private List<XNCommon.XNServiceData> mLocationData = new ArrayList<XNCommon.XNServiceData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //屏蔽下面控件
        mType = -1;
        mUserType = new ArrayList<String>();
        //防止修改AppCatalog
        mUserType.addAll(XNGlobal.getUserType());
        // The first entry of the copy is dropped, so the picker and the service query only use the
        // later types.
        if (mUserType.size() >0 ) mUserType.remove(0);

        mView.findViewById(R.id.locate_history).setVisibility(View.GONE);
        mView.findViewById(R.id.locate_bottomplayback).setVisibility(View.GONE);
        // mMapList must be assigned before setMAPMode runs below, since that call changes its
        // visibility.
        mMapList = (ListView)mView.findViewById(R.id.map_list);
        mMapList.setOnItemClickListener(this);

        //显示切换按钮
        setMAPMode(true);
        // The swap, type and list controls belong to the host activity, not to mView, which is why
        // onDestroy hides the swap button again.
        getActivity().findViewById(R.id.main_swap).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.main_swap).setOnClickListener(this);
        getActivity().findViewById(R.id.main_swap).setTag(0);

        mTypeButtion = (TextView)getActivity().findViewById(R.id.main_plate);
        mTypeButtion.setOnClickListener(this);
        if (null != mUserType && mUserType.size() > 0) {
            mType = 0;
            mTypeButtion.setText(mUserType.get(mType));
            mTypeButtion.setTag(mType);
        }
        mUserList = (ListView)getActivity().findViewById(R.id.main_list);
        mUserList.setOnItemClickListener(this);
        mUserList.setAdapter(new XNUserTypeAdapter(mUserType,getActivity()));

        mMapView.setOnTouchListener(this);
        // The location is posted as a message instead of being handled here; onHandleMessage casts
        // it to BDLocation and does nothing when it is null, so no fetch starts without a
        // location.
        mHandler.sendMessage(Message.obtain(null, MSG_MAPDRAW_LOCATE, XNGlobal.getShareObject("location")));

        return mView;
    }
    public void setMAPMode(boolean value){
        // Acts only on a change, so repeated calls with the same value leave both views as they
        // are.
        if(this.mMAPMode != value) {
            this.mMAPMode = value;
            mMapList.setVisibility(this.mMAPMode ? View.GONE : View.VISIBLE);
            mMapView.setVisibility(this.mMAPMode ? View.VISIBLE : View.GONE);
        }
    }
    @Override
    public void onDestroy() {
        // The swap button lives in the activity and would otherwise stay visible after this
        // fragment is gone.
        getActivity().findViewById(R.id.main_swap).setVisibility(View.GONE);
        mLocationData.clear();
        mLocationData = null;
        super.onDestroy();
    }

    private String getTypeValue(){
        // Falls back to "" when mType is past the end, for example mType 3 with three types.
        return (null != mUserType && mUserType.size() > mType) ? mUserType.get(mType) : "";
    }

    public void onRunnable(){
        // Runs on the worker thread: the web call blocks here, then its list is posted as
        // MSG_SERVER_DATA for the handler to display.
        mHandler.sendMessage(Message.obtain(mHandler, MSG_SERVER_DATA, XNWebUtil.getService(getTypeValue(),mPoint)));
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().findViewById(R.id.main_plate).setOnClickListener(this);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // An exception in any branch, such as a failed cast of msg.obj, is printed and the message
        // is dropped.
        try {
            switch (msg.what) {
                case MSG_SERVER_DATA:
                    //列表视图 根据服务器实时获得
                    mLocationData = (List<XNCommon.XNServiceData>) msg.obj;
                    // The adapter is rebuilt around the new list each time, and the map centres on
                    // the first service when there is one.
                    mServiceAdapter = new XNServiceAdapter(mLocationData, getActivity());
                    mMapList.setAdapter(mServiceAdapter);
                    mServiceAdapter.notifyDataSetChanged();
                    if(mLocationData.size() > 0){
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mLocationData.get(0).mLocation));
                    }
                    break;
                case MSG_MAPDRAW_LOCATE:
                    BDLocation tmpData = (BDLocation)msg.obj;
                    if(tmpData != null){
                        // The user's point is kept for later fetches and for POI distances, and
                        // the type resets to the first one before the fetch.
                        mPoint = new LatLng(tmpData.getLatitude(),tmpData.getLongitude());
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mPoint));
                        mType = 0;
                        (new Thread(mRunnable)).start();
                    }
                    break;
                case XNGlobal.MSG_MAPRESTULT_POI:
                    //转发百度poi搜索事件
                    PoiResult tmpResult = (PoiResult)msg.obj;
                    if (tmpResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        // Overlays are cleared only when the search succeeded; a failed search
                        // leaves both the map and the list untouched.
                        mBaiduMap.clear();
                        //获取POI检索结果
                        List<PoiInfo> tmpInfos = tmpResult.getAllPoi();
                        if(tmpInfos != null){
                            // The adapter wraps the same mLocationData that the loop below appends
                            // to, so it shows the server rows followed by the POIs.
                            mServiceAdapter = new XNServiceAdapter(mLocationData, getActivity());
                            for(PoiInfo tmpInfo : tmpInfos){
                                XNCommon.XNServiceData tmpLocation = new XNCommon.XNServiceData(tmpInfo.location);
                                tmpLocation.mTitle = tmpInfo.name;
                                tmpLocation.mPhone = tmpInfo.phoneNum;
                                tmpLocation.mAddr = tmpInfo.address;
                                // DistanceUtil gives metres; dividing by 1000.0 gives kilometres,
                                // so 2500 m becomes "2.5", which is placed into the
                                // global_distance format.
                                tmpLocation.mDistance = String.format(XNGlobal.getString(R.string.global_distance),String.valueOf(DistanceUtil.getDistance(mPoint, tmpLocation.mLocation) / 1000.0));
                                mLocationData.add(tmpLocation);
                            }
                            mMapList.setAdapter(mServiceAdapter);
                            mServiceAdapter.notifyDataSetChanged();

                            if(mLocationData.size() > 0){
                                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mLocationData.get(0).mLocation));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_swap:
                setMAPMode(!this.mMAPMode);
                break;
            case R.id.main_plate:
                // Shows the type picker; it is hidden again on a pick, or when a touch on the map
                // ends.
                mUserList.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a service row only returns to the map; the row's position is not used.
        if (parent.getId() == R.id.map_list) {
            //列表视图 切换到地图模式
            setMAPMode(true);
        } else {
            //用户过滤视图处理
            String tmpUser = (String) ((XNUserTypeAdapter)parent.getAdapter()).getItem(position);
            mTypeButtion.setText(tmpUser);

            mUserList.setVisibility(View.GONE);
            // The picked position becomes the index that getTypeValue reads, and the new worker
            // fetches services for that type at mPoint.
            mType = position;
            (new Thread(mRunnable)).start();
        }

    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                //按下松开按钮
                if(getActivity().findViewById(R.id.main_list) != null) {
                    getActivity().findViewById(R.id.main_list).setVisibility(View.GONE);
                }
                break;
        }
        // Returning false leaves the touch to the map's own handling.
        return false;
    }
}
