/*
 * Loads the user's vehicle record into four fields and submits the edited record back. One worker
 * routine serves both jobs: while mInit is false it loads, and every later run submits. Each run
 * reports to the handler by message number: 102 means loaded, 100 carries the submit result, and
 * 101 re-enables the button.
 */
package com.zg118.xnlbs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNCommon;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNWebUtil;

public class XNCarInfoFragment extends XNBaseFragment {
    private EditText mClassno;//证号
    private EditText mEngineNumber;//机号
    private EditText mPlatenumber;//车牌号
    private EditText mCarRegNo;//车架号
    /**
     * Becomes true as soon as the first load starts, so every later run only submits.
     */
    private Boolean mInit;
    private XNCommon.XNCarData mCarInfo;
    @Override
    public void onClick(View v) {
        // Disabling the button first stops a second tap from starting another submit; message 101
        // enables it again.
        v.setEnabled(false);
        (new Thread(this.mRunnable)).start();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_carinfo, container, false);
        this.mClassno = (EditText) mView.findViewById(R.id.carinfo_classno);
        this.mEngineNumber = (EditText) mView.findViewById(R.id.carinfo_enginenumber);
        this.mPlatenumber = (EditText) mView.findViewById(R.id.carinfo_platenumber);
        this.mCarRegNo = (EditText) mView.findViewById(R.id.carinfo_carregno);
        mView.findViewById(R.id.carinfo_ok).setOnClickListener(this);
        // false makes the first worker run a load instead of a submit. The button waits for the
        // record (message 102), as a submit needs it.
        mView.findViewById(R.id.carinfo_ok).setEnabled(false);
        mInit = false;
        (new Thread(this.mRunnable)).start();
        return mView;
    }

    @Override
    public void onRunnable() {
        if(!mInit){
            mInit = true;
            mCarInfo = XNWebUtil.getVehicleInfo();
            this.mHandler.sendEmptyMessage(102);
        } else {
            try {
                // Edits are written into the loaded record, so fields the form does not show are
                // sent exactly as they were loaded. trim turns an entry of only spaces into an
                // empty one.
                mCarInfo.engineNumber = this.mEngineNumber.getText().toString().trim();
                mCarInfo.classno = this.mClassno.getText().toString().trim();
                mCarInfo.platenumber = this.mPlatenumber.getText().toString().trim();
                mCarInfo.registno = this.mCarRegNo.getText().toString().trim();
                // The checks run in this order and only the first missing value is reported; for
                // example, an empty engine and an empty plate show only the engine prompt.
                if (mCarInfo.engineNumber.isEmpty()) {
                    XNGlobal.show(R.string.enter_engineno);
                } else if (mCarInfo.registno.isEmpty()) {
                    XNGlobal.show(R.string.enter_frameno);
                } else if (mCarInfo.classno.isEmpty()) {
                    XNGlobal.show(R.string.enter_certificateno);
                } else if (mCarInfo.platenumber.isEmpty()) {
                    XNGlobal.show(R.string.enter_plateno);
                } else {
                    this.mHandler.sendMessage(Message.obtain(null, 100, XNWebUtil.PerfectInfo(mCarInfo)));
                }
            } finally {
                // Sent on every submit attempt, valid or not, so the button does not stay disabled
                // after a failed check or an exception.
                this.mHandler.sendEmptyMessage(101);
            }
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // msg.obj is the Boolean returned by PerfectInfo; on success the app returns to
                // the previous screen.
                if ((Boolean) msg.obj) {
                    XNGlobal.show(R.string.modif_ok);
                    XNGlobal.goBack();
                } else {
                    XNGlobal.show(R.string.modif_error);
                }
                break;
            case 101:
                mView.findViewById(R.id.carinfo_ok).setEnabled(true);
                break;
            case 102:
                this.mEngineNumber.setText(mCarInfo.engineNumber);
                this.mClassno.setText(mCarInfo.classno);
                this.mPlatenumber.setText(mCarInfo.platenumber);
                this.mCarRegNo.setText(mCarInfo.registno);
                mView.findViewById(R.id.carinfo_ok).setEnabled(true);
                break;
        }
    }
}
