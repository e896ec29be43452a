/*
 * Shows the alarm screen, which has three per-level counts and a list of event records fetched
 * over TcpSocket, plus a dialog that refetches the records from a chosen start time. Each resume
 * starts a LoadAlarmThread, which posts its work to the main-thread handler. That work first
 * clears the shared listAlarmRecord list, then sends getAlertLevelNum and getAlertRocord2, whose
 * replies fill the count labels and the list. ListAlarmAdapter reads listAlarmRecord directly, so
 * a new adapter is set after each change. handler and inflate are set in onCreateView, which
 * Android calls before onResume uses them.
 */
package com.bradato.zjj_client_2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.znjj_client.utils.OnCmdRequestListener;
import com.example.znjj_client.utils.TcpSocket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradato.model.CMD;
import com.bradato.model.EventRecord;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmFragmentNew extends Fragment{


    /**
     * Rows are backed by listAlarmRecord through ListAlarmAdapter, and a tap on a row opens
     * AlarmDetails2.
     */
    ListView listAlarm;
    /**
     * The count labels get their text from the getAlertLevelNum reply in reverse field order:
     * firstAlarm shows the third slash-separated field and thirdAlarm shows the first.
     */
    TextView firstAlarm;
    TextView secondAlarm;
    TextView thirdAlarm;
    Button setSafe;
    Button queryAlarm;
    /**
     * The record list is shared by the loader, the filter dialog and every adapter; each load or
     * filter clears and refills it, and adapters index into it by position.
     */
    List<EventRecord>listAlarmRecord ;
    /**
     * Created in onCreateView, so it is bound to the main thread; posts through it run list and
     * view changes on that thread in the order they were posted.
     */
    Handler handler ;
    /**
     * Kept from onCreateView so the adapter can inflate rows.
     */
    LayoutInflater inflate ;
    /**
     * Filter start time in the form yyyy-MM-dd HH:mm:ss with seconds fixed at 00; it stays empty
     * until the filter dialog is confirmed.
     */
    String beginTime = "";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created here so the list exists before onCreateView and onResume use it.
        listAlarmRecord = new ArrayList<EventRecord>();
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {

        System.out.println("AlarmFragmentNew onResume");
        // Reloads on every resume, so coming back to this screen refetches both the counts and the
        // records.
        loadAlarm();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handler = new Handler();
        inflate = inflater ;
        View view = inflater.inflate(R.layout.alarmlist, null);
        listAlarm = (ListView)view.findViewById(R.id.lvAlarm);
        firstAlarm = (TextView)view.findViewById(R.id.content1);
        secondAlarm = (TextView)view.findViewById(R.id.content2);
        thirdAlarm = (TextView)view.findViewById(R.id.content3);
        setSafe = (Button)view.findViewById(R.id.setSafe);
        // Forwards the click to sheFang on the host activity, cast to MenuActivity; a host of any
        // other type throws ClassCastException here.
        setSafe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MenuActivity)getActivity()).sheFang();
            }
        });

        queryAlarm = (Button)view.findViewById(R.id.queryAlarm);
        queryAlarm.setOnClickListener(new QueryAlarmClickListener());
        return view ;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Uses reflection to null the support Fragment's private mChildFragmentManager after
            // detach; a missing or inaccessible field is rethrown unchecked, so the detach itself
            // fails.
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
        super.onActivityCreated(savedInstanceState);
    }

    void loadAlarm(){
        // Each call starts a new thread, but its run only posts runnables to handler, so the real
        // work happens on the main thread.
        LoadAlarmThread loadThread = new LoadAlarmThread();
        loadThread.start();
    }

    /**
     * Reads listAlarmRecord live without copying it, so getCount and getView follow the list's
     * current contents.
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
            // The item id is the row position.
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
                // The area is the text after the first "|" of eventId, so "2|Hall" shows "Hall";
                // if there is no "|", indexOf gives -1 and the whole id is shown.
                tvArea.setText(eventRecord.getEventId().substring(eventRecord.getEventId().indexOf("|")+1));
                if(eventRecord.getBeginTime()!=null){
                    // beginTime holds epoch milliseconds as text and is trimmed before parsing; a
                    // non-numeric value throws NumberFormatException, which the empty catch
                    // swallows, leaving the time blank while the area stays set.
                    String timetext = transferLongToDate("yyyy-MM-dd HH:mm:ss",new Long(eventRecord.getBeginTime().trim()));
                    tTime.setText(timetext);
                }
            }catch(Exception e){

            }

            // eventId has the form "level|area"
            String level =  eventRecord.getEventId().substring(0,eventRecord.getEventId().indexOf("|"));
            // The level is the text before the first "|": 1, 2 and 3 each pick an icon, so
            // "3|Hall" gets f_alert_l, and any other number leaves the layout's default image.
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
            // Two posts go to the same handler: the first clears the records and sets an empty
            // adapter, and the second sends the requests, so the clear runs before any new records
            // are added.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try{

                        // The reset is skipped when the list is already empty; any exception is
                        // ignored.
                        if(listAlarmRecord!=null&&listAlarmRecord.size()>0){
                            listAlarmRecord.clear();
                            listAlarm.setAdapter(new ListAlarmAdapter());
                        }
                    }catch(Exception e){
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
                            // A reply counts as successful only when type is 0 and response is not
                            // null.
                            if (cmd.type == 0 && cmd.response != null) {
                                try {
                                    // The reply holds three slash-separated counts, read in
                                    // reverse: "5/3/1" shows 1 in firstAlarm, 3 in secondAlarm and
                                    // 5 in thirdAlarm, each with a unit suffix. With fewer than
                                    // three fields the first line throws, and the catch leaves all
                                    // three labels unchanged.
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

                    // This is the unfiltered record request; the filter dialog sends the same
                    // command with a startTime parameter added.
                    cmdTemp3.url = "getAlertRocord2";
                    TcpSocket.NewInstans().send(cmdTemp3, getActivity(), handler, new OnCmdRequestListener() {
                        @Override
                        public void onSuccess(CMD cmd) {
                            try {
                                if (cmd.type == 0 && cmd.response != null) {
                                    Gson gson = new Gson();
                                    // The reply is a JSON array of EventRecord, parsed by Gson
                                    // through a TypeToken for the generic list type. The records
                                    // are appended, so old entries are dropped only by the earlier
                                    // clear.
                                    listAlarmRecord.addAll((List<EventRecord>) gson.fromJson(cmd.response, new TypeToken<List<EventRecord>>() {}.getType()));
                                    // Setting the adapter and the click listener is posted to
                                    // handler so that these view changes run on the main thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listAlarm.setAdapter(new ListAlarmAdapter());
                                            listAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                                    try{
                                                        // Opens AlarmDetails2 for the tapped position,
                                                        // passing that record's id as the "eventid" extra;
                                                        // any exception is swallowed.
                                                        if(listAlarmRecord!=null&&listAlarmRecord.size()>=arg2){
                                                            Intent intent = new Intent(getActivity(), AlarmDetails2.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            intent.putExtra("eventid", listAlarmRecord.get(arg2).getId());
                                                            startActivity(intent);
                                                        }
                                                    }catch (Exception e){
                                                    }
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

        }

    }


    /**
     * Opens a dialog with a DatePicker preset to today and a TimePicker preset to the current
     * hour; confirming it builds beginTime and reloads the records from that time.
     */
    class QueryAlarmClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            AlertDialog.Builder bulider = new AlertDialog.Builder(getActivity());
            View view =getActivity().getLayoutInflater().inflate(R.layout.datetime_alarm,null);
            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);

            final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
            bulider.setView( view);
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), null);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            // The minute always starts at 12, whatever the current minute is.
            timePicker.setCurrentMinute(12);
            //过滤报警
            bulider.setTitle("过滤报警");
            bulider.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            bulider.setPositiveButton("过  滤", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    StringBuffer sb = new StringBuffer();
                    // DatePicker months are zero-based, hence the +1. For example, month index 0,
                    // day 5, hour 9 and minute 7 give "-01-05 09:07:00" after the year.
                    sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                            datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                    sb.append(" ").append(String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                    sb.append(":").append("00");
                    // Stored in the field so the posted runnable and its toast read the chosen
                    // value.
                    beginTime = sb.toString();
                    // Posted to handler, so it runs after this click handler returns, after the
                    // dialog.cancel below.
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), "根据报警开始时间["+beginTime+"]过滤报警", Toast.LENGTH_SHORT).show();
                            // The same clear-then-refetch as LoadAlarmThread, but only the records
                            // are reloaded and the count labels keep their values.
                            if(listAlarmRecord!=null&&listAlarmRecord.size()>0){
                                listAlarmRecord.clear();
                                listAlarm.setAdapter(new ListAlarmAdapter());
                            }
                            CMD cmdTemp3 = new CMD() ;

                            cmdTemp3.url = "getAlertRocord2";

                            // The start time goes into the command's request map under startTime,
                            // in the format built above.
                            cmdTemp3.request.put("startTime", beginTime);
                            TcpSocket.NewInstans().send(cmdTemp3, getActivity(), handler, new OnCmdRequestListener() {
                                @Override
                                public void onSuccess(CMD cmd) {
                                    try {
                                        if (cmd.type == 0 && cmd.response != null) {
                                            Gson gson = new Gson();
                                            listAlarmRecord.addAll((List<EventRecord>) gson.fromJson(cmd.response, new TypeToken<List<EventRecord>>() {}.getType()));
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listAlarm.setAdapter(new ListAlarmAdapter());
                                                    listAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                                            try {
                                                                if (listAlarmRecord != null && listAlarmRecord.size() >= arg2) {
                                                                    Intent intent = new Intent(getActivity(), AlarmDetails2.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    intent.putExtra("eventid", listAlarmRecord.get(arg2).getId());
                                                                    startActivity(intent);
                                                                }
                                                            } catch (Exception e) {
                                                            }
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
                    // Closes the dialog; the reload already posted still runs.
                    dialog.cancel();
                }
            });
            bulider.create().show();
        }
    }
}
