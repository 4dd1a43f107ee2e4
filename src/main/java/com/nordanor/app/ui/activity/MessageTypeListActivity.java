package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.db.MessageDBHelper;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.libs.CheatSheet;
import com.zhengtong.app.R;

import java.util.HashMap;

public class MessageTypeListActivity extends BaseActivity{
	ListView mListview;
	MsgTypeAdapter mAdapter;
	HashMap<String, Integer> counts=new HashMap<String, Integer>();
	HashMap<String, Integer> unreadcount=new HashMap<String, Integer>();
	int[] imageicons={R.drawable.msg_trouble,R.drawable.msg_service,R.drawable.msg_crash,R.drawable.msg_pull,
			R.drawable.msg_lowvoltage,R.drawable.msg_outage,R.drawable.love};
	String[]  types={"1","2","7","10","8","9","19"};
	String[] typetitle={"车辆故障提醒","车辆保养提醒","车辆碰撞提醒","车辆被拖吊提醒","电瓶低电压提醒","设备断电或离线提醒","温馨提示"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagetypelist);
		setNavTitle("消息提醒");
	
		ListView listview=(ListView) findViewById(R.id.listView1);
		mAdapter=new MsgTypeAdapter();
		listview.setAdapter(mAdapter);
	
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long index) {
				int number=counts.get(types[position]);
				
				{
					
					if(types[position].equals("19"))
					{
						Intent intent=new Intent(MessageTypeListActivity.this, MessageListActivity.class);
						intent.putExtra("msgType", types[position]);		
						startActivityForResult(intent, ActivityHelper.Activity_MsgList);
					}
					
					if(MyApplication.getIsBindDevice().equals("0")&&!types[position].equals("19"))
	        		{
	        			Toast.makeText(MessageTypeListActivity.this, "您没有绑定车机，不能查看"+typetitle[position], Toast.LENGTH_SHORT).show();
	        		}
	        		else if(!MyApplication.getIsBindDevice().equals("0")&&!types[position].equals("19"))
	        		{
						Intent intent=new Intent(MessageTypeListActivity.this, MessageListActivity.class);
						intent.putExtra("msgType", types[position]);		
						startActivityForResult(intent, ActivityHelper.Activity_MsgList);
	        		}
					
				}
			}
		});
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				
				
				CheatSheet.showCheatSheet(view, "消息总数:"+String.valueOf(counts.get(types[position]))+
						"  未读消息数:"+String.valueOf(unreadcount.get(types[position])));
				
				return true;
			}
		});
		
	}
	

	
	private class MsgTypeAdapter extends BaseAdapter{
		LayoutInflater inflater;
		public MsgTypeAdapter(){
			inflater=LayoutInflater.from(MessageTypeListActivity.this);
		}
		@Override
		public int getCount() {
			return types.length;
		}
		@Override
		public Object getItem(int position) {
			return types[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null)
			{
				convertView=inflater.inflate(R.layout.messagetypeitem, null);
				holder=new ViewHolder();
				holder.imageview=(ImageView) convertView.findViewById(R.id.imageicon);
				holder.tv_title=(TextView) convertView.findViewById(R.id.msgtype_title);
				holder.btn_count=(Button) convertView.findViewById(R.id.msgtype_num);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.imageview.setImageResource(imageicons[position]);
			holder.tv_title.setText(typetitle[position]);
			
			int count=unreadcount.get(types[position]);
			if(count>0)
			{
				holder.btn_count.setVisibility(View.VISIBLE);
				holder.btn_count.setText(""+count);
			}else{
				holder.btn_count.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			ImageView imageview;
			TextView tv_title;
			Button btn_count;
			
		}
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==ActivityHelper.Activity_MsgList&&resultCode==RESULT_OK){
			freshData();
		}
	}

	@Override
	protected void onResume() {
	
		super.onResume();
		//在显示的时候获取最新数据显示出来
		freshData();
	}

	public void freshData() {	
		MessageDBHelper dbHelper=new MessageDBHelper();
		dbHelper.open(MessageTypeListActivity.this);
		for(int i=0;i<types.length;i++){
			int unread=dbHelper.queryUnread(types[i]);
			unreadcount.put(types[i], unread);
			int count=dbHelper.queryTypeCount(types[i]);
			counts.put(types[i], count);
		}
		dbHelper.close();
		
		mAdapter.notifyDataSetChanged();
	}
}
