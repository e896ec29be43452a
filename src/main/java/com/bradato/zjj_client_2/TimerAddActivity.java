/*
 * Lets the user create a timed task from a name, a 24-hour time and an instruction chosen in a
 * spinner. onCreate wires the views and calls initIns, which requests the instruction list with
 * the getCombinIns command. On success, initIns parses the JSON into instructions and fills the
 * spinner with their names. add validates the form and sends an addDS command carrying the name,
 * hour, minute and chosen instruction id as strings. Both requests go through TcpSocket with a
 * listener and the main-thread handler. When add succeeds, the screen finishes once the alert's
 * click listener fires.
 */
package com.bradato.zjj_client_2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.example.znjj_client.utils.ActivityList;
import com.example.znjj_client.utils.OnCmdRequestListener;
import com.example.znjj_client.utils.TcpSocket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradato.model.CMD;
import com.bradato.model.Instruction;

import java.util.List;

public class TimerAddActivity extends Activity {
	private Button button;
	private TimePicker timePicker;
	private EditText editText;
	private Spinner spinner;
	private Handler handler;
	/**
	 * Null until initIns succeeds; its order defines the spinner positions.
	 */
	private List<Instruction> instructions;
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_add);
		ActivityList.activities.add(this);
		handler = new Handler();
		timePicker = (TimePicker) findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);
		spinner = (Spinner) findViewById(R.id.spinner1);

		editText = (EditText) findViewById(R.id.editText1);
		button = (Button) findViewById(R.id.button1);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				add();
			}
		});
		// Runs last, so the spinner and handler already exist when the reply arrives.
		initIns();
	}

	void add() {
		if (editText.getText().toString().length() < 1) {
			MyView.showAlertView(this, "请填写名称");
		} else if (spinner.getSelectedItem() == null) {
			MyView.showAlertView(this, "请选择命令");
		} else {

			System.out.println("===========");
			CMD cmd = new CMD();

			cmd.url = "addDS";
			cmd.request.put("name", editText.getText()
					.toString());
			System.out.println("小时hour=" + timePicker.getCurrentHour());
			// Values are sent unpadded: 7:05 in the picker gives hour "7" and min "5", and 24-hour
			// view keeps hour in 0 to 23.
			cmd.request.put("hour",
					String.valueOf(timePicker.getCurrentHour()));
			cmd.request.put("min",
					String.valueOf(timePicker.getCurrentMinute()));
			// The spinner position indexes into instructions directly. This works because the
			// adapter's names were built from instructions in the same order.
			cmd.request.put("insId", String.valueOf(instructions.get(
					spinner.getSelectedItemPosition()).getId()));
			TcpSocket.NewInstans().send(cmd, getApplicationContext(), handler,
					new OnCmdRequestListener() {

						@Override
						public void onSuccess(CMD cmd) {
							MyView.showAlertView(TimerAddActivity.this, "添加成功",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											finish();
										}
									});
						}

						@Override
						public void onFailed(Exception ex) {
							MyView.showAlertView(TimerAddActivity.this,
									"添加失败,请稍后重试");
						}
					});
		}

	}

	void initIns() {
		CMD cmd = new CMD();
		cmd.url = "getCombinIns";
		TcpSocket.NewInstans().send(cmd, getApplicationContext(), handler,
				new OnCmdRequestListener() {

					@Override
					public void onSuccess(CMD cmd) {
						instructions = new Gson().fromJson(cmd.response,
								new TypeToken<List<Instruction>>() {
								}.getType());
						// names is parallel to instructions: names[i] is the name of
						// instructions.get(i). This keeps spinner positions aligned with instructions.
						String[] names = new String[instructions.size()];
						for (int i = 0; i < names.length; i++) {
							names[i] = instructions.get(i).getName();
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								getApplicationContext(),
								R.layout.spinner_item, names);
						spinner.setAdapter(adapter);
					}

					@Override
					public void onFailed(Exception ex) {
						MyView.showAlertView(getApplicationContext(),
								"读取命令数据失败,请稍后重试");
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityList.activities.remove(this);
	}
}
