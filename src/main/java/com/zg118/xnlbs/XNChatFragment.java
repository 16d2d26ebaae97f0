/*
 * Shows a chat with one partner and sends typed text and held-down voice recordings to that
 * partner. The partner is mParam when it is given, otherwise a fixed default target, and the same
 * choice is used for loading the history, sending text and recording. Sent text is appended to the
 * shown list before it goes to the service, and a handler message with a non-null object only
 * refreshes the view of that same list.
 */
package com.zg118.xnlbs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zg118.dytechtracking.R;
import com.zg118.service.XNProtocolMessage;
import com.zg118.xnlbs.common.XNBaseFragment;
import com.zg118.xnlbs.common.XNChatAdapter;
import com.zg118.xnlbs.common.XNGlobal;

import java.util.Date;
import java.util.List;

/**
 * Chat
 */
public class XNChatFragment extends XNBaseFragment implements View.OnTouchListener {
    private ListView chatListView = null;
    private EditText contentEditText = null;
    private List<XNProtocolMessage.XNMessageData> chatList = null;
    private XNChatAdapter chatAdapter = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_chat, container, false);
        contentEditText = (EditText)mView.findViewById(R.id.et_content);
        mView.findViewById(R.id.btn_send).setOnClickListener(this);
        mView.findViewById(R.id.btn_voice).setOnTouchListener(this);
        chatListView = (ListView)mView.findViewById(R.id.listview);
        return mView;
    }
    @Override
    public void onResume(){
        super.onResume();
        XNGlobal.setShareObject("ChatFragment",this);
        // mParam is the chat partner's name and also becomes the title. Without it, the list is
        // the chat with the default target that sending uses.
        if(mParam != null){
            TextView tmpText = (TextView)getActivity().findViewById(R.id.main_title);
            tmpText.setText((String)mParam);
        }
        // The list and adapter are rebuilt on every resume, so the view reflects the stored chat
        // each time the screen returns.
        chatList = XNGlobal.getChats((mParam == null) ? "S64swdesn" : (String)mParam);
        chatAdapter = new XNChatAdapter(chatList, getActivity());
        chatListView.setAdapter(chatAdapter);
    }
    @Override
    public void onClick(View v) {
        //发送按钮事件
        if(v.getId() == R.id.btn_send){
            // Only an exactly empty text is rejected; text made of spaces is still sent.
            if (!contentEditText.getText().toString().equals(""))
            {
                XNProtocolMessage.XNMessageData chatData = new XNProtocolMessage.XNMessageData();
                chatData.Command = 3;
                // Source reads "V4.", then the server prefix, a dot and the user name, converted
                // with the platform default charset, as the target and the text are.
                chatData.Source = ("V4." + XNGlobal.getAPPData().ServerPrefix + "." + XNGlobal.getUserName()).getBytes();
                chatData.Target = (mParam == null) ? "S64swdesn".getBytes() : ((String)mParam).getBytes();
                chatData.Message = contentEditText.getText().toString().getBytes();
                chatData.MakeDate = new Date();
                // The message is shown locally at once and the list is scrolled to it, before the
                // service is asked to send it.
                chatList.add(chatData);
                chatAdapter.notifyDataSetChanged();
                chatListView.setSelection(chatList.size() - 1);

                contentEditText.setText("");
                XNGlobal.getXNGlobal().sendService(XNGlobal.CONST_APP_SENDMESSAGE,chatData);

                InputMethodManager tmpImm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard closes after each send.
                tmpImm.hideSoftInputFromWindow(contentEditText.getWindowToken(),0);
            }
            else{
                XNGlobal.show("Content is empty");
            }
            return;
        }
        ((ImageView)v).setImageResource((v.getTag() == "0") ? R.drawable.skin_qzone_edit_jp_nor : R.drawable.qav_video_btn_icon_mic_a);
        v.setTag((v.getTag() == "0") ? "1" : "0");
    }
    @Override
    protected void onHandleMessage(Message msg) {
        if(msg.obj != null) {
            // The object itself is not read; the adapter already holds chatList, so notifying and
            // scrolling to the last row shows any entries added to it.
            chatAdapter.notifyDataSetChanged();
            chatListView.setSelection(chatList.size()-1);
        }
    }
    @Override
    protected void onRunnable() {
        // Runs on a worker thread started by pressing the voice button. Releasing the button, or a
        // cancelled touch, stops the recording.
        XNGlobal.StartAudioRecorder(false, (mParam == null) ? "S64swdesn" : (String)mParam);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case  MotionEvent.ACTION_DOWN:
                (new Thread(mRunnable)).start();
                // Returning true on press keeps the button receiving the release or cancel that
                // stops the recording.
                return true;
            case  MotionEvent.ACTION_UP:
            case  MotionEvent.ACTION_CANCEL:
                XNGlobal.StopAudioRecorder();
                return true;
            default:
                return false;
        }
    }
}
