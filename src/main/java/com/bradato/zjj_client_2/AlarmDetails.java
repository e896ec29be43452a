/*
 * Fragment that shows the server's detail text for one alarm. onCreate reads the event id from its
 * arguments. onActivityCreated sends "getAlertDetails" with that id, and the success callback
 * writes the raw response into the tvBeginTime view. A failed request leaves the view unchanged.
 */
package com.bradato.zjj_client_2;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.znjj_client.utils.OnCmdRequestListener;
import com.example.znjj_client.utils.TcpSocket;
import com.bradato.model.CMD;

public class AlarmDetails extends Fragment {
	int eventid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment must be created with an arguments bundle. A missing "eventid" key reads as
		// 0.
		eventid=this.getArguments().getInt("eventid");
		System.out.println("AlarmDetails.eventid="+eventid);
		super.onCreate(savedInstanceState);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.alarmdetails2, null);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		CMD cmd = new CMD();
		cmd.url = "getAlertDetails";
		cmd.request.put("id", String.valueOf(eventid));
		
		// Sent off the main thread; the response is shown when it arrives.
		TcpSocket
				.NewInstans()
				.send(cmd, this.getActivity().getApplicationContext(),
						new Handler(), new OnCmdRequestListener() {
			@Override
			public void onSuccess(CMD cmd) {
				System.out.println(cmd.response);
				// The view is looked up only when the response arrives, after onCreateView has
				// inflated the layout.
				TextView tvResoan=(TextView) getView().findViewById(R.id.tvBeginTime);
				tvResoan.setText(cmd.response);
			}

			@Override
			public void onFailed(Exception e) {
			}
		});
		super.onActivityCreated(savedInstanceState);
	}

}
