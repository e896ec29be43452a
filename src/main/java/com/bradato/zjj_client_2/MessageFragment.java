/*
 * Lists the logged-in user's messages. Once the host activity exists, it sends "getMsgList" with
 * MenuActivity.userName, and the reply is parsed from JSON into listForm. After that an adapter
 * and a click listener are set, and tapping a row opens MessageDetails with that form's id as
 * "msgid". Each row shows the name, varid1 and a flag that is visible when the state is "0".
 */
package com.bradato.zjj_client_2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.znjj_client.utils.OnCmdRequestListener;
import com.example.znjj_client.utils.TcpSocket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradato.model.CMD;
import com.bradato.model.Form;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**  
 * @ClassName MessageFragment 
 * @Description 信息列表
 */
public class MessageFragment extends Fragment {

	ListView msgList;
	LayoutInflater inflate;
	List<Form> listForm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Starts empty. The server reply replaces it as a whole.
		listForm = new ArrayList<Form>();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflate = inflater;
		View view = inflater.inflate(R.layout.messagelist, null);
		msgList = (ListView) view.findViewById(R.id.lvMessgae);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		CMD cmd = new CMD();
		cmd.url = "getMsgList";
		cmd.request.put("username",
				MenuActivity.userName);
		TcpSocket.NewInstans()
				.send(cmd, getActivity().getApplicationContext(), MenuActivity.handler, new OnCmdRequestListener() {

					@Override
					public void onSuccess(CMD cmd) {
						listForm = new Gson().fromJson(cmd.response,//将获取的JSON格式转化为List
								new TypeToken<List<Form>>() {
								}.getType());
						System.out.println("mesagefragment.listForm=" + listForm.size());
						msgList.setAdapter(new MsgList());//给信息列表的ListView创建适配器
						//设置点击监听事件,点击时打开对应的信息详情
						msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								Intent intent = new Intent(getActivity(), MessageDetails.class);
								// NEW_TASK is set on the intent before it is started from the
								// fragment.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// This list has no header view, so the click position maps
								// straight to the same index in listForm.
								intent.putExtra("msgid", listForm.get(position)
										.getId());
								startActivity(intent);
							}
						});
					}

					@Override
					public void onFailed(Exception e) {
						System.out.println("获取信息列表失败");
						Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}

				});
		super.onActivityCreated(savedInstanceState);
	}

	class MsgList extends BaseAdapter {

		@Override
		public int getCount() {
			System.out.println("listForm.size()=" + listForm.size());
			return listForm.size();
		}

		@Override
		public Object getItem(int position) {

			return listForm.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflate.inflate(R.layout.messagelistitem, null);
			Form form = listForm.get(position);
			TextView tvMessageName = (TextView) view.findViewById(R.id.tvAlarmName);
			TextView tvVar = (TextView) view.findViewById(R.id.tvVar);
			ImageView ivflag = (ImageView) view.findViewById(R.id.ivFlag);
			tvMessageName.setText(form.getName());
			tvVar.setText(form.getVarid1());
			// State "0" marks an unhandled message and shows the flag. Any other state hides it,
			// because views are never reused here.
			if (form.getState()
					.equals("0")) {// 消息未处理
				ivflag.setVisibility(View.VISIBLE);
			} else {
				ivflag.setVisibility(View.GONE);
			}

			return view;
		}
	}

	/**
	 * After the normal detach, reflection sets the support Fragment's private
	 * mChildFragmentManager to null. If that field or access is missing, the error is rethrown
	 * unchecked, so the failure is not hidden.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
