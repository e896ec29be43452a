/*
 * Shows the records of one message, chosen by the "msgid" intent extra, either as a three-column
 * list or as a chart drawn in a WebView. onCreate sends two requests through TcpSocket:
 * getTableFiled fetches the three column titles, and getFormDetails fetches the records between
 * beginTime and endTime. Both replies arrive through OnCmdRequestListener callbacks. The records
 * are kept in listRecords, which both LVZhiAdapter and showCharts read. showCharts fills
 * placeholders in the HTML template read from the quarter.html asset. The static isFirst flag is
 * reset in onResume, and it makes the first successful record load switch to chart mode. The OK
 * button takes the range from the two picker buttons and reloads after a 500 ms delay.
 */
package com.bradato.zjj_client_2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.znjj_client.utils.ActivityList;
import com.example.znjj_client.utils.OnCmdRequestListener;
import com.example.znjj_client.utils.TcpSocket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradato.model.CMD;
import com.bradato.model.FormRecord;
import com.bradato.model.HighChartData;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.http.util.EncodingUtils;

/**
 * @ClassName MessageDetails
 * @Description 图表
 */
public class MessageDetails extends Activity {

	WebView tuBiaoWebView;

	Button bgButton;
	Button tbButton;
	static boolean isPictureMode = true;

	Button btnBegin;
	Button btnEnd;
	Button btnOk;

	TextView tvMsgName;

	ListView lvZhi;
	LayoutInflater layoutInflater;
	List<FormRecord> listRecords;
	Button backButton;

	TextView tvZhi2;
	int msgid;

	String beginTime;
	String endTime;

	Handler handler;

	TextView tvFiled1;
	TextView tvFiled2;
	TextView tvFiled3;

	/**
	 * Static, so every instance shares it. onResume sets it to true, and the first successful
	 * getFormDetails reply clears it and clicks the chart button.
	 */
	public static boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formdetails2);
		ActivityList.activities.add(this);
		btnBegin = (Button) this.findViewById(R.id.btnBegin);
		btnEnd = (Button) this.findViewById(R.id.btnEnd);
		btnOk = (Button) this.findViewById(R.id.btnOK);
		bgButton = (Button) this.findViewById(R.id.bgButton);
		tbButton = (Button) this.findViewById(R.id.tbButton);
		btnBegin.setOnClickListener(new TimeSet());
		btnEnd.setOnClickListener(new TimeSet2());
		// 返回按钮功能
		backButton = (Button) this.findViewById(R.id.deviceback);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		tvMsgName = (TextView) findViewById(R.id.tvFormName);
		tvZhi2 = (TextView) this.findViewById(R.id.tvZhi2);

		layoutInflater = this.getLayoutInflater();
		// These defaults span 2010 to 2100, so the first load is not narrowed by a range. The OK
		// handler also falls back to them when the picked times fail to parse.
		beginTime = "2010-01-01 00:00:00";
		endTime = "2100-01-01 00:00:00";
		lvZhi = (ListView) this.findViewById(R.id.lvZhi);
		// This header row holds the three column titles that getTableFiled fills in. Their text
		// also becomes the series names in showCharts.
		View view = getLayoutInflater().inflate(R.layout.formlistviewhead, null);
		tvFiled1 = (TextView) view.findViewById(R.id.tvvar1);
		tvFiled2 = (TextView) view.findViewById(R.id.tvvar2);
		tvFiled3 = (TextView) view.findViewById(R.id.tvvar3);
		lvZhi.addHeaderView(view);

		handler = new Handler();

		// 获取msgid
		Intent intent = getIntent();
		// Falls back to 0 when the extra is missing, and that id is still sent to the server.
		msgid = intent.getIntExtra("msgid", 0);
		Toast.makeText(getApplicationContext(), "请稍候,正在加载数据", Toast.LENGTH_SHORT).show();
		getTableFiled(msgid);
		// 获取记录
		getFormDetails(msgid);
		// 顶部表格和图表
		bgButton.setBackgroundResource(R.drawable.scene_pr);
		tbButton.setBackgroundResource(R.drawable.scene_un);
		bgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The table button switches to list mode and asks for the records again with the
				// current range, instead of reusing listRecords.
				tuBiaoWebView.setVisibility(View.GONE);
				lvZhi.setVisibility(View.VISIBLE);
				bgButton.setBackgroundResource(R.drawable.scene_pr);
				tbButton.setBackgroundResource(R.drawable.scene_un);
				// 获取列表记录
				getFormDetails(msgid);
			}

		});
		// 图表显示
		tuBiaoWebView = (WebView) this.findViewById(R.id.tuBiaoWebView);
		WebSettings webSettings = tuBiaoWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// 读取html文件内容
		try {
			// Reads the whole asset into a buffer sized by available(). If this fails, the stack
			// trace is printed and mHtmlTemplate keeps its field initializer value.
			InputStream ins = getResources().getAssets().open("quarter.html");
			int length = ins.available();
			byte[] b = new byte[length];
			ins.read(b);
			ins.close();
			mHtmlTemplate = EncodingUtils.getString(b, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		tbButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The chart button does not send a request. showCharts draws whatever listRecords
				// holds at that moment.
				tuBiaoWebView.setVisibility(View.VISIBLE);
				lvZhi.setVisibility(View.GONE);
				bgButton.setBackgroundResource(R.drawable.scene_un);
				tbButton.setBackgroundResource(R.drawable.scene_pr);
				showCharts();
			}

		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button labels carry the chosen times, because the picker dialogs write
				// "yyyy-MM-dd HH:mm" text into them. While a label still reads its placeholder
				// ("开始时间" or "结束时间"), no time has been picked.
				beginTime = btnBegin.getText()
						.toString()
						.trim();
				endTime = btnEnd.getText()
						.toString()
						.trim();
				
				// A missing start time stops here with a toast. A missing end time is replaced by
				// the current minute, in the same "yyyy-MM-dd HH:mm" format the parser expects
				// below.
				if (beginTime.equals("开始时间")) {
					Toast.makeText(getApplicationContext(), "未设置开始时间", Toast.LENGTH_SHORT).show();
				} else {
					if (endTime.equals("结束时间")) {
						SimpleDateFormat dfTemp = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						endTime = dfTemp.format(new Date());
					} 
					try{
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						// Reversed times are swapped. For example, if the end is one hour before
						// the start, the difference is -3600000 ms, so the two strings trade
						// places. If either string fails to parse, both fall back to the wide
						// default range.
						if (df.parse(endTime).getTime() - df.parse(beginTime).getTime() < 0) {
							String tmp=endTime;
							endTime=beginTime;
							beginTime=tmp;
						}
					}catch(Exception e){
						//使用默认时间
						beginTime = "2010-01-01 00:00:00";
						endTime = "2100-01-01 00:00:00";
					}
					// Both views are hidden at once. After 500 ms the runnable switches back to
					// list mode and reloads with the new range.
					lvZhi.setVisibility(View.GONE);
					tuBiaoWebView.setVisibility(View.GONE);
					handler.postDelayed((new Runnable() {
						public void run() {
							tuBiaoWebView.setVisibility(View.GONE);
							lvZhi.setVisibility(View.VISIBLE);
							bgButton.setBackgroundResource(R.drawable.scene_pr);
							tbButton.setBackgroundResource(R.drawable.scene_un);
							// 获取列表记录
							getFormDetails(msgid);
						}
					}), 500);

				}
				
			}
		});

	}

	/**
	 * Expects a reply such as "A|B|C", split on a literal pipe, with one part per column header.
	 * If the reply has fewer parts, for example "A|B", the first two titles are set, the third
	 * index throws, and the empty catch swallows the error.
	 */
	void getTableFiled(int _msgid) {
		final CMD cmd = new CMD();
		cmd.url = "getTableField";
		cmd.request.put("id", String.valueOf(_msgid));
		TcpSocket.NewInstans()
				.send(cmd, MessageDetails.this, handler, new OnCmdRequestListener() {

					@Override
					public void onSuccess(CMD cmd) {
						try {
							System.out.println("getTableFiled =" + cmd.response);
							String[] fileds = cmd.response.split("\\|");
							tvFiled1.setText(fileds[0]);
							tvFiled2.setText(fileds[1]);
							tvFiled3.setText(fileds[2]);
						} catch (Exception e) {

						}
					}

					@Override
					public void onFailed(Exception e) {
						Toast.makeText(MessageDetails.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Sends the id and the current beginTime and endTime. On success it replaces listRecords with
	 * the parsed JSON list and sets a new adapter, so the list redraws from the new data.
	 */
	void getFormDetails(int msgid) {
		final CMD cmd = new CMD();
		cmd.url = "getFormVarVal2";
		cmd.request.put("id", String.valueOf(msgid));
		cmd.request.put("begintime", beginTime);
		cmd.request.put("endtime", endTime);
		TcpSocket.NewInstans()
				.send(cmd, MessageDetails.this, handler, new OnCmdRequestListener() {

					@Override
					public void onSuccess(CMD cmd) {
						try {
							// Any exception while clearing the old views or the old list is
							// ignored. listRecords is replaced right after in either case.
							lvZhi.removeAllViews();
							lvZhi.removeAllViewsInLayout();
							if (listRecords != null && listRecords.size() > 0) {
								listRecords.clear();
							}
						} catch (Exception e) {

						}
						listRecords = new Gson().fromJson(cmd.response,
								new TypeToken<List<FormRecord>>() {
								}.getType());
						lvZhi.setAdapter(new LVZhiAdapter());
						// Shows the part of the first record's formid after the first "|", e.g.
						// "12|Pump" gives "Pump". Without a "|", indexOf returns -1, so the whole
						// formid is shown. With no records the name stays as it was.
						if (listRecords.size() > 0)
							tvMsgName.setText("名称:" + listRecords.get(0)
									.getFormid()
									.substring(
											listRecords.get(0)
													.getFormid()
													.indexOf("|") + 1));
						// 首次加载进入,切换到图表显示模式
						if (isFirst) {
							// The flag is cleared before the click, so only the first reply after
							// each onResume switches to chart mode. Later reloads, such as those
							// from the OK button, stay in list mode.
							isFirst = false;
							tbButton.performClick();
						}
					}

					@Override
					public void onFailed(Exception e) {
						Toast.makeText(MessageDetails.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Reads listRecords on every call, so it always shows the list that was current when it was
	 * last set. Positions count only records, because the header is added by the ListView itself.
	 */
	class LVZhiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return listRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("MessageDetails.getView.listRecords = " + listRecords.size());
			// A new row is inflated on every call and convertView is not reused. This is why the
			// ViewHolder lint warning is suppressed.
			View view = layoutInflater.inflate(R.layout.formdetailsitem, null);
			FormRecord tmpRecord = listRecords.get(position);
			TextView tvMsgTime = (TextView) view.findViewById(R.id.tvMsgTime);
			TextView tvMsgVar1 = (TextView) view.findViewById(R.id.tvmsgvar1);
			TextView tvMsgVar2 = (TextView) view.findViewById(R.id.tvmsgvar2);
			TextView tvMsgVar3 = (TextView) view.findViewById(R.id.tvmsgvar3);
			tvMsgTime.setText(tmpRecord.getDate());
			tvMsgVar1.setText(tmpRecord.getValue1());
			tvMsgVar2.setText(tmpRecord.getValue2());
			tvMsgVar3.setText(tmpRecord.getValue3());
			return view;

		}

	}

	/**
	 * Opens a dialog whose date and time pickers start at the current moment. Confirming writes
	 * the picked time into btnBegin, which is where the OK handler reads it.
	 */
	class TimeSet implements View.OnClickListener {
		public void onClick(View v) {
			AlertDialog.Builder bulider = new AlertDialog.Builder(MessageDetails.this);
			View view = getLayoutInflater().inflate(R.layout.datetime, null);
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
			final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
			bulider.setView(view);

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH), null);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
			bulider.setTitle("请选取开始时间");
			bulider.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			bulider.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					StringBuffer sb = new StringBuffer();
					// DatePicker months start at 0, hence the +1. A picked month 0 prints as "01",
					// and hour 9 with minute 5 prints as "09:05", giving the "yyyy-MM-dd HH:mm"
					// text that the OK handler parses.
					sb.append(String.format("%d-%02d-%02d",
							datePicker.getYear(),
							datePicker.getMonth() + 1,
							datePicker.getDayOfMonth()));

					sb.append(" ");
					sb.append(String.format("%02d:%02d",
							timePicker.getCurrentHour(),
							timePicker.getCurrentMinute()));
					btnBegin.setText(sb);
					dialog.cancel();
				}
			});

			Dialog dialog = bulider.create();
			dialog.show();

		}
	}

	/**
	 * Works the same way as TimeSet, but with its own title, and it writes the result into btnEnd.
	 */
	class TimeSet2 implements View.OnClickListener {
		public void onClick(View v) {
			AlertDialog.Builder bulider = new AlertDialog.Builder(MessageDetails.this);
			View view = getLayoutInflater().inflate(R.layout.datetime, null);
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
			final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
			bulider.setView(view);

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH), null);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
			bulider.setTitle("请选取结束时间");
			bulider.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			bulider.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					StringBuffer sb = new StringBuffer();
					sb.append(String.format("%d-%02d-%02d",
							datePicker.getYear(),
							datePicker.getMonth() + 1,
							datePicker.getDayOfMonth()));

					sb.append(" ");
					sb.append(String.format("%02d:%02d",
							timePicker.getCurrentHour(),
							timePicker.getCurrentMinute()));

					btnEnd.setText(sb);
					dialog.cancel();
				}
			});
			Dialog dialog = bulider.create();
			dialog.show();
		}
	}

	/**
	 * Filled once in onCreate. showCharts substitutes into a copy, so the placeholders stay
	 * available for every later call.
	 */
	private String mHtmlTemplate = "";

	// 加载图表
	private void showCharts() {
		try {
			String content = mHtmlTemplate;
			List<FormRecord> listRecordsTemp = null;
			try {
				if (listRecords != null && listRecords.size() > 0) {
					// The title is the first record's formid after its first "|". It is
					// HTML-encoded, then quoted, so a "$" or "\" in it is not read as a regex
					// group reference.
					content = content.replaceAll(
							"\\$title1",
							Matcher.quoteReplacement(TextUtils.htmlEncode(listRecords.get(0)
									.getFormid()
									.substring(
											listRecords.get(0)
													.getFormid()
													.indexOf("|") + 1))));
					// Charts at most the first 8 records. For example, 20 records give subList(0,
					// 8), and 3 records give subList(0, 3).
					listRecordsTemp = listRecords.subList(0, listRecords.size() > 8 ? 8
							: listRecords.size());
				} else {
					// With no records, listRecordsTemp stays null. The title is blanked, and both
					// the categories and the series become "[]".
					content = content.replaceAll("\\$title1", "");
				}
			} catch (Exception e) {

			}

			List<String> strList = new ArrayList<String>();
			List<HighChartData> highChartDataList = new ArrayList<HighChartData>();
			if (listRecordsTemp != null) {
				List<Float> form1Data = new ArrayList<Float>();
				List<Float> form2Data = new ArrayList<Float>();
				List<Float> form3Data = new ArrayList<Float>();
				HighChartData highChartData1 = new HighChartData();
				HighChartData highChartData2 = new HighChartData();
				HighChartData highChartData3 = new HighChartData();
				// Walks backwards, so the first record is plotted last on the x axis.
				for (int i = listRecordsTemp.size() - 1; i >= 0; i--) {
					strList.add(listRecordsTemp.get(i)
							.getDate());
					// Each value is parsed on its own, and a null or non-numeric value is skipped
					// only in its own series. For example, one unparsable value2 in 8 records
					// gives series 2 seven points against 8 categories.
					try {
						if (listRecordsTemp.get(i)
								.getValue1() != null)
							form1Data.add(Float.valueOf(listRecordsTemp.get(i)
									.getValue1()));
					} catch (Exception e) {

					}
					try {
						if (listRecordsTemp.get(i)
								.getValue2() != null)
							form2Data.add(Float.valueOf(listRecordsTemp.get(i)
									.getValue2()));
					} catch (Exception e) {

					}
					try {
						if (listRecordsTemp.get(i)
								.getValue3() != null)
							form3Data.add(Float.valueOf(listRecordsTemp.get(i)
									.getValue3()));
					} catch (Exception e) {

					}
				}
				// A series is added only if it has at least one point, and it takes its name from
				// the matching column header.
				if (form1Data != null && form1Data.size() > 0) {
					highChartData1.setData(form1Data);
					highChartData1.setName(tvFiled1.getText()
							.toString());
					highChartDataList.add(highChartData1);
				}
				if (form2Data != null && form2Data.size() > 0) {
					highChartData2.setData(form2Data);
					highChartData2.setName(tvFiled2.getText()
							.toString());
					highChartDataList.add(highChartData2);
				}
				if (form3Data != null && form3Data.size() > 0) {
					highChartData3.setData(form3Data);
					highChartData3.setName(tvFiled3.getText()
							.toString());
					highChartDataList.add(highChartData3);
				}
			}
			// The Gson JSON is quoted before substitution, so a "$" inside the categories or names
			// is inserted literally.
			content = content.replaceAll("\\$xCategories",
					Matcher.quoteReplacement(new Gson().toJson(strList)));
			content = content.replaceAll("\\$series1",
					Matcher.quoteReplacement(new Gson().toJson(highChartDataList)));
			System.out.println("====" + content);
			// With the android_asset base URL, relative references in the template resolve from
			// the app's assets.
			tuBiaoWebView.loadDataWithBaseURL("file:///android_asset", content, "text/html",
					"UTF-8", null);

		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and again each time the activity returns. The next successful record
		// load then switches to chart mode.
		isFirst = true;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate, so ActivityList no longer holds this activity.
		ActivityList.activities.remove(this);
	}

}
