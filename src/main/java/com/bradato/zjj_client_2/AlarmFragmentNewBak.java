/*
 * Shows per-level alarm counts and a pull-to-refresh list of event records fetched over TcpSocket.
 * Each resume, and each pull on the MsgListView, starts a LoadAlarmThread. That thread posts a
 * loading tip, a list reset and two requests to the main-thread handler, then sleeps 1.1 seconds
 * on its own thread and dismisses the tip. The replies fill the count labels and the shared
 * listAlarmRecord list, which ListAlarmAdapter reads live. handler and inflate come from
 * onCreateView, which Android runs before onActivityCreated and onResume.
 */
package com.bradato.zjj_client_2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xd.microblogging.tools.MsgListView;

import com.example.znjj_client.utils.OnCmdRequestListener;
import com.example.znjj_client.utils.TcpSocket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradato.model.CMD;
import com.bradato.model.EventRecord;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmFragmentNewBak extends Fragment{


    /**
     * The list's click positions are shifted by one against listAlarmRecord; its refresh listener
     * is set in onActivityCreated.
     */
    MsgListView listAlarm;
    TextView firstAlarm;
    TextView secondAlarm;
    TextView thirdAlarm;
    Button setSafe;
    /**
     * The loading tip is shown by the first posted runnable and dismissed by LoadAlarmThread after
     * its sleep, or at once if that runnable throws.
     */
    AlertDialog ad;
    /**
     * Shared by the loader and the adapters, cleared before each load and refilled from the record
     * reply.
     */
    List<EventRecord>listAlarmRecord ;
    Handler handler ;
    LayoutInflater inflate ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        listAlarmRecord = new ArrayList<EventRecord>();
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {

        System.out.println("AlarmFragmentNew onResume");
        // Reloads on every resume, refetching both the counts and the records.
        loadAlarm();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handler = new Handler();
        inflate = inflater ;
        View view = inflater.inflate(R.layout.alarmlist, null);
        listAlarm = (MsgListView)view.findViewById(R.id.lvAlarm);
        firstAlarm = (TextView)view.findViewById(R.id.content1);
        secondAlarm = (TextView)view.findViewById(R.id.content2);
        thirdAlarm = (TextView)view.findViewById(R.id.content3);
        setSafe = (Button)view.findViewById(R.id.setSafe);
        setSafe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MenuActivity)getActivity()).sheFang();
            }
        });

        return view ;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Uses reflection to null the support Fragment's private mChildFragmentManager after
            // detach; a missing or inaccessible field is rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The AsyncTask's background step is empty, so onPostExecute runs on the main thread
        // almost at once: it starts a load and marks the refresh complete before any reply
        // arrives.
        listAlarm.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        loadAlarm();
                        listAlarm.onRefreshComplete();
                    }
                }.execute();
            }
        });
        super.onActivityCreated(savedInstanceState);
    }



    void loadAlarm(){
        LoadAlarmThread loadThread = new LoadAlarmThread();
        loadThread.start();
    }

    /**
     * Reads listAlarmRecord live without copying it; a change shows once a new adapter is set.
     */
    class ListAlarmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listAlarmRecord.size();
        }

        @Override
        public Object getItem(int position) {
            return listAlarmRecord.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Formats epoch milliseconds with the given pattern in the device's default time zone and
         * locale.
         */
        private String transferLongToDate(String dateFormat, Long millSec) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            Date date = new Date(millSec);
            return sdf.format(date);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a fresh row on every call; convertView is not reused.
            View view = inflate.inflate(R.layout.alarmlistitemnew, null);


            TextView tvAlarmName = (TextView)view.findViewById(R.id.tvAlarmName);
            TextView tvArea = (TextView)view.findViewById(R.id.tvArea);
            TextView tTime = (TextView)view.findViewById(R.id.tTime);
            ImageView ivFlage = (ImageView) view.findViewById(R.id.ivhead);

            EventRecord eventRecord = listAlarmRecord.get(position);
            tvAlarmName.setText(eventRecord.getName());

            try{
                // The area is the text after the first "|", so "2|Hall" shows "Hall". A
                // non-numeric beginTime throws inside the try, leaving the time blank.
                tvArea.setText(eventRecord.getEventId().substring(eventRecord.getEventId().indexOf("|")+1));
                if(eventRecord.getBeginTime()!=null){
                    String timetext = transferLongToDate("yyyy-MM-dd HH:mm:ss",new Long(eventRecord.getBeginTime().trim()));
                    tTime.setText(timetext);
                }
            }catch(Exception e){

            }

            // eventId has the form "level|area"
            String level =  eventRecord.getEventId().substring(0,eventRecord.getEventId().indexOf("|"));
            // The level is the text before the first "|": 1, 2 and 3 each pick an icon, and any
            // other number keeps the layout's default image.
            switch(Integer.parseInt(level)){
                case 1:
                    ivFlage.setImageResource(R.drawable.t_alert_l);
                    break;
                case 2:
                    ivFlage.setImageResource(R.drawable.s_alert_l);
                    break;
                case 3:
                    ivFlage.setImageResource(R.drawable.f_alert_l);
                    break;
            }

            return view;
        }
    }

    class LoadAlarmThread extends Thread{
        @Override
        public void run() {
            // Both runnables are posted to the same handler, so the tip and the clear run before
            // the requests are sent.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try{
                        ad=MyView.showTipView(getActivity(), "请稍候,正在加载安防数据");
                        if(listAlarmRecord!=null&&listAlarmRecord.size()>0){
                            listAlarmRecord.clear();
                            listAlarm.setAdapter(new ListAlarmAdapter());
                        }
                    }catch(Exception e){
                        // If showing the tip or clearing the list throws, the tip is dismissed
                        // here and not left open.
                        if(ad!=null)ad.dismiss();
                    }

                }
            });

            handler.post(new Runnable() {

                @Override
                public void run() {
                    CMD cmdTemp1 = new CMD() ;

                    cmdTemp1.url = "getAlertLevelNum";
                    TcpSocket.NewInstans().send(cmdTemp1, getActivity(), handler, new OnCmdRequestListener() {
                        @Override
                        public void onSuccess(CMD cmd) {
                            if (cmd.type == 0 && cmd.response != null) {
                                try {
                                    // Counts come in reverse field order: "5/3/1" puts 1 in
                                    // firstAlarm and 5 in thirdAlarm; a reply with fewer than
                                    // three fields leaves all labels unchanged.
                                    firstAlarm.setText(cmd.response.split("/")[2]+"条");
                                    secondAlarm.setText(cmd.response.split("/")[1]+"条");
                                    thirdAlarm.setText(cmd.response.split("/")[0]+"条");
                                } catch (Exception e) {

                                }
                            }
                        }

                        @Override
                        public void onFailed(Exception e) {
                        }
                    });

                    CMD cmdTemp3 = new CMD() ;

                    cmdTemp3.url = "getAlertRocord2";
                    TcpSocket.NewInstans().send(cmdTemp3, getActivity(), handler, new OnCmdRequestListener() {
                        @Override
                        public void onSuccess(CMD cmd) {
                            try {
                                if (cmd.type == 0 && cmd.response != null) {
                                    Gson gson = new Gson();
                                    // Parses a JSON array of EventRecord with Gson and appends it;
                                    // old entries are dropped only by the earlier clear.
                                    listAlarmRecord.addAll((List<EventRecord>) gson.fromJson(cmd.response, new TypeToken<List<EventRecord>>() {}.getType()));
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listAlarm.setAdapter(new ListAlarmAdapter());
                                            listAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                                    Intent intent = new Intent(getActivity(), AlarmDetails2.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // Position arg2 maps to record arg2-1, so position 1
                                                    // opens the first record; there is no catch around
                                                    // this handler.
                                                    intent.putExtra("eventid", listAlarmRecord.get(arg2-1).getId());
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    });
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onFailed(Exception e) {
                        }
                    });

                }
            });

            try{
                // This runs on the background thread after both posts: it waits 1100 ms, then
                // dismisses the tip if it is showing, and any exception is only printed.
                Thread.sleep(1100);
                if(ad.isShowing()){
                    ad.dismiss();
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }

    }
}
