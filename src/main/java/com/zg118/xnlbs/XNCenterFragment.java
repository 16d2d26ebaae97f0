/*
 * Lists the user's messages, opens one in a detail panel and deletes the opened one after the user
 * confirms. The list loads on a worker thread at creation and arrives as handler message 3; a
 * delete runs on its own thread and arrives as message 4. mIndex ties the steps together: the tap
 * that opens a message sets it, and both the delete call and the removal from mListInfo use it.
 */
package com.zg118.xnlbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zg118.dytechtracking.R;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNCenterAdapter;
import com.zg118.xnlbs.common.XNCommon;
import com.zg118.xnlbs.common.XNGlobal;
import com.zg118.xnlbs.common.XNWebUtil;

import java.util.List;

public class XNCenterFragment extends XNBaseFragment implements AdapterView.OnItemClickListener {

    private ListView mMessageList;
    private XNCenterAdapter mCenterAdapter;
    private List<XNCommon.XNCenterData> mListInfo;
    /**
     * Index in mListInfo of the last opened message; the delete acts on this entry.
     */
    private int mIndex = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_center, container, false);

        mMessageList = (ListView) mView.findViewById(R.id.list_view);
        // The header row takes position 0, which is why onItemClick works from the row id rather
        // than the position.
        mMessageList.addHeaderView(inflater.inflate(R.layout.item_center,null));

        mMessageList.setOnItemClickListener(this);
        ((TextView) mView.findViewById(R.id.list_message)).setText(XNGlobal.getString(R.string.device_notmessage));

        mView.findViewById(R.id.btnReturn).setOnClickListener(this);
        mView.findViewById(R.id.btnDel).setOnClickListener(this);
        (new Thread(this.mRunnable)).start();

        return mView;
    }

    public void onRunnable(){
        // Worker-thread side: the list from the blocking fetch is posted as message 3.
        mHandler.sendMessage(Message.obtain(null, 3, XNWebUtil.getUserMsgs()));
    }

    @Override
    public void onHandleMessage(Message msg) {
        try {
            // Message 4 carries the delete result; any other message is treated as a fresh list.
            if(msg.what == 4){
                if((Boolean)msg.obj){
                    // On success the row is dropped locally with no reload, and the panel switches
                    // back to the list.
                    this.mListInfo.remove(this.mIndex);
                    mCenterAdapter.notifyDataSetChanged();

                    mView.findViewById(R.id.textAD).setVisibility(View.GONE);
                    mView.findViewById(R.id.center_list).setVisibility(View.VISIBLE);
                }
                else {
                    XNGlobal.show(R.string.string_webutil_failed);
                }
            }
            else {
                this.mListInfo = (List<XNCommon.XNCenterData>) msg.obj;

                mView.findViewById(R.id.list_nomessage).setVisibility(
                        (this.mListInfo.size() > 0) ? View.GONE : View.VISIBLE);
                mCenterAdapter = new XNCenterAdapter(this.mListInfo, getActivity());
                mMessageList.setAdapter(mCenterAdapter);
                mCenterAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A ListView with a header gives header rows an id of -1, so taps on the header stop here.
        if (id <= -1) return;
        this.mIndex = (int) id;
        XNCommon.XNCenterData CenterData = (XNCommon.XNCenterData) parent.getItemAtPosition(position);
        // The list is hidden and the detail panel textAD is shown, filled from the tapped entry.
        mView.findViewById(R.id.center_list).setVisibility(View.GONE);
        mView.findViewById(R.id.textAD).setVisibility(View.VISIBLE);
        final TextView tmpAD1 = (TextView) mView.findViewById(R.id.textAD1);
        tmpAD1.setText(CenterData.SenderName);
        final TextView tmpAD2 = (TextView) mView.findViewById(R.id.textAD2);
        tmpAD2.setText(CenterData.SendTime);
        final TextView tmpAD3 = (TextView) mView.findViewById(R.id.textAD3);
        tmpAD3.setText(CenterData.Title);
        final TextView tmpAD4 = (TextView) mView.findViewById(R.id.textAD4);
        tmpAD4.setText(CenterData.Content);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnReturn:
                mView.findViewById(R.id.textAD).setVisibility(View.GONE);
                mView.findViewById(R.id.center_list).setVisibility(View.VISIBLE);
                break;
            case R.id.btnDel:
                //调用 删除信息
                AlertDialog.Builder builder = new AlertDialog.Builder(XNGlobal.getMainActivity());
                builder.setTitle("提示");
                // The delete runs only when the user confirms; cancelling closes the dialog
                // without changes.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /**用户点击确定时调用的方法*/
                        new Thread() {
                        @Override
                            public void run() {
                                // Reads the entry at mIndex on this thread, so it deletes
                                // whichever message was opened last.
                                XNCommon.XNCenterData CenterData = mListInfo.get(mIndex);
                                mHandler.sendMessage(Message.obtain(null, 4, XNWebUtil.delUserMsgs(CenterData.Id)));
                            }
                        }.start();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage("确定要删除信息吗？");
                builder.show();
                break;
            default:
                //未定义的啥也不做
                break;
        }
    }
}
