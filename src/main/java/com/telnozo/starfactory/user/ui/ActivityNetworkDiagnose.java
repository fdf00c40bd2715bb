/*
 * Runs a network diagnosis screen that fills rows with device, carrier, Wi-Fi DHCP and
 * connection-type details, then resolves two server host names and runs a connection test against
 * each resolved address. loadData creates the handler, starts the spinner and launches one
 * background thread per host; each thread posts a DNS result and then a ping result to MyHander,
 * which writes them into the matching rows. The handler counts the messages it handles and hides
 * the spinner once four have arrived. Tapping the results block copies every row's text to the
 * clipboard.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.utils.NetWorkUtil;
import com.telnozo.starfactory.utils.T;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

public class ActivityNetworkDiagnose extends SwipeBackActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_network_diagnose);
		// Both host names must be set before initView, which prints DOMAIN_HOST and
		// DOMAIN_HOST_BCS in the "diagnosing" rows, and before loadData, which passes them to the
		// lookup threads.
		DOMAIN_HOST = NetWorkUtil.getDomainName(Urls.HOST);
		DOMAIN_HOST_BCS = NetWorkUtil.getDomainName(Urls.HOST_BCS);
		initTitle();
		// Views are looked up before loadData so the handler has non-null rows to write to and
		// startProgress finds the spinner image.
		initView();
		loadData();
	}

	//标题
	private void initTitle(){
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(click_listener);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.st_hmm_text4293));
	}

	//初始化界面
	private void initView(){
		tv_network_phone = (TextView) findViewById(R.id.tv_network_phone);
		String brand = "手机名称=" + android.os.Build.BRAND;
		String haoid = ",手机ID=" + android.os.Build.ID;
		String model = ",手机型号=" + android.os.Build.MODEL;
		String apiVersion = ",API版本=" + Build.VERSION.SDK_INT;
		String version = ",安卓版本号=" + Build.VERSION.RELEASE;
		String appversion = ",程序版本=" + AppApplication.APP_VERSION_NAME;
		tv_network_phone.setText(brand + haoid + model + apiVersion + version + appversion);


		tv_providers_name = (TextView) findViewById(R.id.tv_providers_name);
		tv_providers_name.setText("运营商="+NetWorkUtil.getProvidersName(this));

		tv_providers_domain_name = (TextView) findViewById(R.id.tv_providers_domain_name);
		tv_providers_domain_name.setText("诊断域名" + DOMAIN_HOST + "...");

		tv_providers_network_type = (TextView) findViewById(R.id.tv_providers_network_type);
		tv_providers_network_type.setText("是否有网络"+AppUtils.isNetwork(mContext)+"网络类型=" + NetWorkUtil.getNetworkType(this));

		tv_providers_ip = (TextView) findViewById(R.id.tv_providers_ip);
		WifiManager my_wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// DHCP details come from the Wi-Fi manager, so these rows describe the Wi-Fi connection
		// even when another network type is active.
		DhcpInfo dhcpInfo = my_wifiManager.getDhcpInfo();
		//ip地址
		String ipAddress = "\n本机IP：" + NetWorkUtil.intToIp(dhcpInfo.ipAddress);
		// 网关地址
		String gateway = "\n本机网关：" + NetWorkUtil.intToIp(dhcpInfo.gateway);
		// dns1
		String dns1 = "\n本机DNS1：" + NetWorkUtil.intToIp(dhcpInfo.dns1);
		// dns2
		String dns2 = "\n本机DNS2：" + NetWorkUtil.intToIp(dhcpInfo.dns2);
		tv_providers_ip.setText("网络信息："+ipAddress+gateway +dns1 +dns2+"\n");

		tv_providers_domain_ip = (TextView)findViewById(R.id.tv_providers_domain_ip);

		tv_providers_domain_dns = (TextView)findViewById(R.id.tv_providers_domain_dns);
		tv_providers_tcp1 = (TextView)findViewById(R.id.tv_providers_tcp1);

		tv_providers_domain_name2 = (TextView) findViewById(R.id.tv_providers_domain_name2);
		tv_providers_domain_name2.setText("诊断域名" + DOMAIN_HOST_BCS + "...");
		tv_providers_domain_ip2 = (TextView)findViewById(R.id.tv_providers_domain_ip2);
		tv_providers_domain_dns2 = (TextView)findViewById(R.id.tv_providers_domain_dns2);
		tv_providers_tcp2 = (TextView)findViewById(R.id.tv_providers_tcp2);


		imageView = (ImageView)findViewById(R.id.spinnerImageView);
		tv_providers_status = (TextView) findViewById(R.id.tv_providers_status);

		LinearLayout ll_providers = (LinearLayout) findViewById(R.id.ll_providers);
		ll_providers.setOnClickListener(click_listener);
	}

	//加载数据
	private void loadData(){
		// The handler is created before either thread starts, so the worker's null checks on
		// myHander pass and every result is delivered.
		myHander = new MyHander(this);
		startProgress();
		loadInetAddressTask(DOMAIN_HOST, INET_ADDRESS1);
		loadInetAddressTask(DOMAIN_HOST_BCS, INET_ADDRESS2);
	}

	/**
	 * Runs on a new thread because DNS lookup blocks. handerWhat picks which rows get filled and
	 * which ping code follows. On UnknownHostException a failure result and an empty connection
	 * result are posted, so the handler's count still reaches 4.
	 */
	private void loadInetAddressTask(final String domainName,final int handerWhat){

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InetAddress myServer;
					// getByName supplies the single "server ip" row; the address list below comes
					// from a second lookup.
					myServer = InetAddress.getByName(domainName);
					String hostAddres = myServer.getHostAddress();//获取服务器IP
					// The measured time covers only getAllByName and the loop over its results,
					// not the getByName call above.
					Date startDate = new Date(System.currentTimeMillis());
					InetAddress [] addresses = InetAddress.getAllByName(domainName);
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append("dns解析结果:");
					String reString = "";
					for (InetAddress addr : addresses) {
						stringBuilder.append("\n"+ addr.getHostAddress());
						// Builds a comma list with a trailing comma, e.g. addresses A and B give
						// "A,B,", which pingIP trims before splitting.
						reString = reString + addr.getHostAddress() +",";
					}
					Date endDate = new Date(System.currentTimeMillis());
					long diff = endDate.getTime() - startDate.getTime();
					stringBuilder.append("用时"+"("+ diff +")"+"ms");
					String inetAddress = stringBuilder.toString();
					if(myHander != null){
						Message msg = myHander.obtainMessage();
						msg.what = handerWhat;
						Bundle bundle = new Bundle();
						bundle.putString("hostAddres", "服务器ip:" + hostAddres);
						bundle.putString("inetAddress", inetAddress);
						msg.obj = bundle;
						myHander.sendMessage(msg);
					}
					// The test for this host runs on the same worker thread after its DNS message
					// is sent, so each host's two messages are posted in order; the two hosts run
					// in parallel.
					if(handerWhat == INET_ADDRESS1){//ping ip地址
						pingIP(reString,INET_PING1);
					}else if(handerWhat == INET_ADDRESS2){
						pingIP(reString,INET_PING2);

					}

				} catch (UnknownHostException e) {
					e.printStackTrace();
					if(myHander != null){
						Message msg = myHander.obtainMessage();
						msg.what = handerWhat;
						Bundle bundle = new Bundle();
						bundle.putString("inetAddress", "dns解析失败:" + domainName);
						msg.obj = bundle;
						myHander.sendMessage(msg);
						// The empty message has no bundle, so the handler only counts it and
						// leaves the connection row unchanged.
						myHander.sendEmptyMessage(handerWhat == INET_ADDRESS1 ? INET_PING1 : INET_PING2);
					}
				}

			}
		}).start();

	}

	/**
	 * Takes the comma list built by loadInetAddressTask, tests each address in turn and posts one
	 * combined text under handerWhat (INET_PING1 or INET_PING2). An empty list posts nothing.
	 */
	private void pingIP(String ips,int handerWhat){
		if(!TextUtils.isEmpty(ips)){
			StringBuilder pingResult = new StringBuilder();
			pingResult.append("开始TCP连接测试"+"\n");
			// Drops the trailing comma so split yields no empty last entry: "A,B," becomes "A,B"
			// and then {"A","B"}.
			ips = ips.substring(0,ips.length()-1);
			String[] ipArrays = ips.split("\\,");
			try {
				for(int i = 0; i<ipArrays.length ; i++){
					pingResult.append("connect to host " + ipArrays[i] + "...\n");
					pingResult.append(NetWorkUtil.pingFormat(ipArrays[i], 4)+"\n");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			if(myHander != null && !TextUtils.isEmpty(pingResult)){
				Message msg = myHander.obtainMessage();
				msg.what = handerWhat;
				Bundle bundle = new Bundle();
				bundle.putString("pingResult", pingResult.toString());
				msg.obj = bundle;
				myHander.sendMessage(msg);
			}
		}
	}

	private View.OnClickListener click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_back://标题返回
					finish();
					break;
				case R.id.ll_providers://复制
					// Each row's text plus a newline is joined in screen order, so the copied
					// report matches what the user sees, including rows still showing their
					// initial text.
					String phone = tv_network_phone.getText().toString()+"\n";
					String providers_name = tv_providers_name.getText().toString()+"\n";
					String providers_network_type = tv_providers_network_type.getText().toString()+"\n";
					String providers_ip = tv_providers_ip.getText().toString()+"\n";
					String providers_domain_name = tv_providers_domain_name.getText().toString()+"\n";
					String providers_domain_ip = tv_providers_domain_ip.getText().toString()+"\n";
					String providers_domain_dns = tv_providers_domain_dns.getText().toString()+"\n";
					String providers_tcp1 = tv_providers_tcp1.getText().toString()+"\n";
					String providers_domain_name2 = tv_providers_domain_name2.getText().toString()+"\n";
					String providers_domain_ip2 = tv_providers_domain_ip2.getText().toString()+"\n";
					String providers_domain_dns2 = tv_providers_domain_dns2.getText().toString()+"\n";
					String providers_tcp2 = tv_providers_tcp2.getText().toString()+"\n";
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(phone+providers_name+providers_network_type+providers_ip+providers_domain_name+providers_domain_ip+providers_domain_dns
							+providers_tcp1+providers_domain_name2+providers_domain_ip2+providers_domain_dns2+providers_tcp2);
					T.show(mContext, "已经复制到剪贴板");
					break;
				default:
					break;
			}
		}
	};

	private MyHander myHander;
	/**
	 * Static with a weak activity reference so queued messages do not hold the activity in memory;
	 * count is per handler, and one handler is made per screen.
	 */
	private static class MyHander extends Handler{
		private WeakReference<ActivityNetworkDiagnose> activityNetworkDiagnose;
		private int count;
		public MyHander(ActivityNetworkDiagnose activity){
			activityNetworkDiagnose = new WeakReference<ActivityNetworkDiagnose>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been collected are dropped without being
			// counted.
			if(activityNetworkDiagnose != null && activityNetworkDiagnose.get() != null){
				ActivityNetworkDiagnose activity = activityNetworkDiagnose.get();
				// Every handled message counts, whatever its what value or content, including the
				// empty connection message posted on a DNS failure.
				count ++;
				Bundle bundle = null;
				if(msg.obj != null){
					bundle = (Bundle) msg.obj;
				}
				switch (msg.what) {
					case INET_ADDRESS1:
						if(bundle != null){
							setValue(activity.tv_providers_domain_ip,bundle.getString("hostAddres"));
							setValue(activity.tv_providers_domain_dns,bundle.getString("inetAddress"));
						}
						break;
					case INET_ADDRESS2:
						if(bundle != null){
							setValue(activity.tv_providers_domain_ip2,bundle.getString("hostAddres"));
							setValue(activity.tv_providers_domain_dns2,bundle.getString("inetAddress"));
						}
						break;
					case INET_PING1:
						if(bundle != null){
							setValue(activity.tv_providers_tcp1, bundle.getString("pingResult"));
						}
						break;
					case INET_PING2:
						if(bundle != null){
							setValue(activity.tv_providers_tcp2, bundle.getString("pingResult"));
						}
						break;
					default:
						break;
				}
				// 两次域名解析和两次连接测试都返回后结束进度
				if(count >=4){
					activity.closeProgress();
				}
			}
		}

	}

	/**
	 * Codes in the 1000s carry DNS results and codes in the 2000s carry connection results; the
	 * failure path maps each DNS code to its partner.
	 */
	private final static int INET_ADDRESS1 = 1001;
	private final static int INET_ADDRESS2 = 1002;
	private final static int INET_PING1 = 2001;
	private final static int INET_PING2 = 2002;


	private String DOMAIN_HOST;
	private String DOMAIN_HOST_BCS;


	private TextView tv_network_phone;
	private TextView tv_providers_name;
	private TextView tv_providers_domain_name;
	private TextView tv_providers_network_type;
	private TextView tv_providers_ip;
	private TextView tv_providers_domain_ip;
	private TextView tv_providers_domain_dns;
	private TextView tv_providers_tcp1;
	private TextView tv_providers_domain_name2;
	private TextView tv_providers_domain_ip2;
	private TextView tv_providers_domain_dns2;
	private TextView tv_providers_tcp2;
	private ImageView imageView;
	private TextView tv_providers_status;

	private void startProgress(){
		if(imageView != null){
			imageView.setVisibility(View.VISIBLE);
			AnimationDrawable spinner;
			// The cast needs the spinner view's background to be an AnimationDrawable.
			spinner = (AnimationDrawable) imageView.getBackground();
			spinner.start();
		}
	}

	private void closeProgress(){
		if(imageView != null){
			imageView.setVisibility(View.GONE);
			// Done only while the spinner exists, so the status text and the hidden spinner change
			// together.
			tv_providers_status.setText("诊断完成,点击复制结果");
		}
	}

	/**
	 * Null or empty values leave the row as it was, so a failed lookup, which has no "hostAddres",
	 * keeps the IP row's earlier text.
	 */
	private static void setValue(TextView textView,String value){
		if(!TextUtils.isEmpty(value) && textView != null){
			textView.setText(value);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(myHander != null){
			// Clears queued messages; the worker threads are not stopped, so anything they post
			// later still reaches handleMessage, which checks the weak reference.
			myHander.removeCallbacksAndMessages(null);
		}
	}
}
