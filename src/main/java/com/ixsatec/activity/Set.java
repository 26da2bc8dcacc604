package com.ixsatec.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsatec.App;
import com.ixsatec.R;
import com.ixsatec.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import app.config.ServerConfig;
import app.valrivel.ui.DownloadApkListener;
import app.valrivel.ui.SetDownloadChoiceListener;
import app.valrivel.ui.SetInvokeListener;
import app.valrivel.ui.DownloadNoticeCancelListener;
import app.valrivel.ui.SetMarketDownloadListener;
import app.valrivel.ui.SetMessageHandler;
import app.valrivel.ui.NightModeOffListener;
import app.valrivel.ui.NightModeOnListener;
import app.valrivel.ui.SetCopyrightListener;
import app.valrivel.ui.SetFlagListener;
import app.valrivel.ui.SetNoopListener;
import app.valrivel.ui.SettingsNoopListener;
import app.valrivel.ui.FeedbackExitListener;
import app.valrivel.ui.SetFeedbackSendListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 系统设置页面
 */
@SuppressLint("ResourceType")
public class Set extends BaseActivity {

	/**
	 * Static, so it is shared by every instance; it is set true in onCreate and false in
	 * onDestroy, and it gates which dialogs may be shown.
	 */
	public static boolean visible = false;
	/**
	 * Holds App's screen width, copied in onCreate; appCount below holds the height.
	 */
	public int appState;
	public int appCount;
	/**
	 * When onResume finds this equal to 1, it resets it to 0 and shows the rating thank-you once.
	 */
	public int pendingRate = 0;
	/**
	 * Volatile so that IdleCheckThread sees the false written by onDestroy and leaves its loop.
	 */
	public volatile boolean running = false;
	
	public String userName = "";
	
	/**
	 * IdleCheckThread acts only while this is 1, measuring elapsed time from lastActivityTime in
	 * milliseconds.
	 */
	public int idleState = 0;
	public long lastActivityTime = 0;
	
	public SwitchButton nightSwitch;

	/**
	 * Receives what codes 7 and 8 from the worker threads in this file and handles them on the UI
	 * thread.
	 */
	public Handler messageHandler = new SetMessageHandler(this);
	
	public void showRateDialog(String message) {
		// Shows nothing if the activity is not marked visible.
		if (this.visible) {
			new AlertDialog.Builder(this)
					.setTitle("五星好评")
					.setIcon(R.drawable.logosmall)
					.setMessage(message)
					.setPositiveButton("去打好评", new SetFlagListener(this))
					.setNegativeButton("放弃", new SetNoopListener(this)).show();
		}
	}

	public TextView rateLabel;

	/**
	 * 后退
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
		
		// Runs right after finish() so the close uses the zoom animations instead of the default
		// transition.
		overridePendingTransition(R.anim.zoominleft, R.anim.zoomoutright); 		
	}

	/**
	 * 版权信息
	 * 
	 * @param v
	 */
	public void banquan(View v) {
		final String[] items = new String[] { "版权声明", "隐私政策" };
		// 生成一个对话框
		new AlertDialog.Builder(Set.this)
			.setTitle("其他设置")
			.setIcon(R.drawable.logosmall)
			.setItems(items, new SetCopyrightListener(this)).show();
	}
	
	
	/**
	 * 显示下载选项页面，可选择去不同平台下载
	 */
	public void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Set.this);
		final String[] items = new String[] { "去应用市场下载", "去浏览器下载" };
		builder.setTitle("选项").setIcon(R.drawable.logosmall)
				.setItems(items, new SetDownloadChoiceListener(this));
		builder.show();
	}

	/**
	 * 显示隐私政策框
	 */
	public void showPrivacyDialog() {
		App.getInstance()
				.showAlert(
						Set.this,
						"隐私政策",
						"【示例科技有限公司】漫芽糖勾线app隐私政策声明:"
								+ "本应用非常重视用户隐私政策并严格遵守相关的法律规定。请您仔细阅读《隐私政策》后再继续使用。如果您继续使用我们的服务，表示您已经充分阅读和理解我们协议的全部内容。\n"
								+ "本app尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更优质的服务，本应用会按照本隐私权政策的规定使用和披露您的个人信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本应用不会将这些信息对外披露或向第三方提供。本应用会不时更新本隐私权政策。您在同意本应用服务使用协议之时，即视为您已经同意本隐私权政策全部内容。\n"
								+ "1.适用范围\n"
								+ "(a)在您注册本应用app帐号时，您根据app要求提供的个人注册信息；\n"
								+ "(b)在您使用本应用网络服务，或访问本应用平台网页时，本应用自动接收并记录的您的浏览器和计算机上的信息，包括但不限于您的IP地址、浏览器的类型、使用的语言、访问日期和时间、软硬件特征信息及您需求的网页记录等数据；\n"
								+ "(c)本应用通过合法途径从商业伙伴处取得的用户个人数据。\n"
								+ "(d)本应用严禁用户发布不良信息，如裸露、色情和亵渎内容，发布的内容我们会进行审核，一经发现不良信息，会禁用该用户的所有权限，予以封号处理。\n"
								+ "2.信息使用\n"
								+ "(a)本应用不会向任何无关第三方提供、出售、出租、分享或交易您的个人登录信息。如果我们存储发生维修或升级，我们会事先发出推送消息来通知您，请您提前允许本应用消息通知。\n"
								+ "(b)本应用亦不允许任何第三方以任何手段收集、编辑、出售或者无偿传播您的个人信息。任何本应用平台用户如从事上述活动，一经发现，本应用有权立即终止与该用户的服务协议。\n"
								+ "(c)为服务用户的目的，本应用可能通过使用您的个人信息，向您提供您感兴趣的信息，包括但不限于向您发出产品和服务信息，或者与本应用合作伙伴共享信息以便他们向您发送有关其产品和服务的信息（后者需要您的事先同意）。\n"
								+ "3.信息披露\n"
								+ "在如下情况下，本应用将依据您的个人意愿或法律的规定全部或部分的披露您的个人信息：\n"
								+ "(a)未经您事先同意，我们不会向第三方披露；\n"
								+ "(b)为提供您所要求的产品和服务，而必须和第三方分享您的个人信息；\n"
								+ "(c)根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；\n"
								+ "(d)如您出现违反中国有关法律、法规或者本应用服务协议或相关规则的情况，需要向第三方披露；\n"
								+ "(e)如您是适格的知识产权投诉人并已提起投诉，应被投诉人要求，向被投诉人披露，以便双方处理可能的权利纠纷；\n"
								+ "4.信息存储和交换\n"
								+ "本应用收集的有关您的信息和资料将保存在本应用及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或本应用收集信息和资料所在地的境外并在境外被访问、存储和展示。\n"
								+ "感谢您花时间了解我们的隐私政策！我们将尽全力保护您的个人信息和合法权益，再次感谢您的信任！\n");
	}
	

	/**
	 * Relies on initViews having already set nightSwitch and rateLabel; it repeats the same flag
	 * checks so the views match state changed after creation.
	 */
	public void refreshRateLabel() {
		// 设置开关按钮状态
		if (App.dimScreen) {
			nightSwitch.switchOn();
		} else {
			nightSwitch.switchOff();
		}
		
		if (App.debugMode) {
			rateLabel.setText("已打好评");
		} else {
			rateLabel.setText("未打好评");
		}
	}

	public void initViews() {
		// Must run after setContentView, or findViewById returns null for these views.
		rateLabel = (TextView) findViewById(R.id.ratetext);
		// App.debugMode is the flag that onResume sets after a rating, so it picks the "rated" or
		// "not rated" text.
		if (App.debugMode) {
			rateLabel.setText("已打好评");
		} else {
			rateLabel.setText("未打好评");
		}
		
		nightSwitch = (SwitchButton) findViewById(R.id.switch_night);
		if (App.dimScreen) {
			nightSwitch.switchOn();
		} else {
			nightSwitch.switchOff();
		}
	}

	public void night(View v) {
		if (this.visible) {
			
			// The message shows the current state, but the choice is made by the two button
			// listeners.
			String nightStatusString = "";
			if (App.dimScreen) {
				nightStatusString = "开启";
			} else {
				nightStatusString = "关闭";
			}
			
			new AlertDialog.Builder(this)
					.setTitle("夜间模式设置")
					.setIcon(R.drawable.logosmall)
					.setMessage("是否开启夜间模式？\r\n当前状态：" + nightStatusString)
					.setPositiveButton("开启", new NightModeOnListener(this))
					.setNegativeButton("关闭", new NightModeOffListener(this)).show();
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Removes the window background before the layout is set.
	    this.getWindow().getDecorView().setBackground(null);
	    
	    setContentView(R.layout.activity_set);
		
		// Screen size is refreshed only when the stored height equals 1917; the width and height
		// are then copied into appState and appCount.
		if (App.getInstance().screenHeight == 1917) {
			App.getInstance().updateScreenSize(this);
		}
	 	appState = App.getInstance().screenWidth;
	 	appCount = App.getInstance().screenHeight;
	 	
	 	// Called again in onResume, so the restart check runs both on creation and on each return
	 	// to the screen.
	 	App.restartIfNeeded();
	 	
	 	App.getInstance().addActivity(this);
				
		initViews();
		
		userName = "";
		
		// Marked visible before the idle thread starts, because dialogs that thread may lead to
		// are gated on this flag.
		visible = true;
		
		running = true;
		IdleCheckThread idleThread = new IdleCheckThread();
		idleThread.start();
		
		MobclickAgent.onEvent(Set.this, "setopen");
    }

    @Override
	public void onDestroy() {
		// Ends the idle loop within about one 100 ms sleep; the thread is not joined.
		running = false;
		
		this.visible = false;
		
		// 关闭activity
		App.getInstance().removeActivity(this);

		super.onDestroy();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // 监听到返回按钮点击事件
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Goes through back() so the exit animation plays, and returns true so the system does
			// not also handle the key.
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }

	@Override
    public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(Set.this);
	    // Balances the increment in onResume but never lets the counter drop below zero.
	    if (App.pendingCount > 0)
	    	App.pendingCount--;
    }

	@Override
    public void onResume() {
		App.restartIfNeeded();
		
		App.getInstance().setScreenBrightness(this);
		
		// Example: pendingRate is 1 on return. On the first rating, debugMode is false, so it is
		// set true and "rate" is saved to preferences. On later ratings only the same alert shows.
		// In both cases the label is refreshed.
		if (pendingRate == 1) {
			pendingRate = 0;
			if (App.debugMode == false) {
				App.getInstance().showTitledAlertIf(this, visible, "评分成功", "非常感谢您的五星好评！");
				App.debugMode = true;
				
				// 写入“已打好评”
				App.getInstance().preferences.putBoolean(this, "rate", true);
			} else {
				// 已经打过好评
				App.getInstance().showTitledAlertIf(this, visible, "评分成功", "非常感谢您的五星好评！");
			}
			refreshRateLabel();
		}
		
		super.onResume();
		
		MobclickAgent.onResume(Set.this);
		App.pendingCount++;
    }
	
	/**
	 * 打分
	 * @param v
	 */
	public void rate(View v) {
		if (App.debugMode == false) {
			int debugCount = Index.buildNumber;
		}
		
		// The dialog's positive button goes to SetFlagListener and the negative button to
		// SetNoopListener.
		showRateDialog("跳转到应用商店，打一个五星好评吧~~");
	}
	
	/**
	 * 版本信息
	 * @param v
	 */
	public void version(View v) {
		MobclickAgent.onEvent(Set.this, "version");
		
		AlertDialog updateDialog = null;
		
		// When the update dialog is disabled, only an "ok" button is shown; otherwise
		// Index.updateMessage is added to the text and two download buttons are offered.
		if (Index.updateDialogDisabled) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Set.this);
			builder.setTitle("版本情况")
					.setIcon(R.drawable.logosmall)
					.setMessage("当前版本V1.0.0, 发布日期2020-08-06"
							+ "当前版本是最新版哦~\r\n\r\n" + "\r\n"
							+ "我们非常欢迎您提出宝贵的建议！ 联系邮箱：contact@mail.example~~");
			builder.setPositiveButton("ok", new SettingsNoopListener(this));
			updateDialog = builder.create();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(Set.this);
			builder.setTitle("版本情况")
					.setIcon(R.drawable.logosmall)
					.setMessage("当前版本V1.0.0, 发布日期2020-08-06" + Index.updateMessage
							+ "\r\n我们非常欢迎您提出宝贵的建议！ 联系邮箱：contact@mail.example~~");
			builder.setPositiveButton("去浏览器下载最新版", new DownloadApkListener(this));
			builder.setNegativeButton("去应用市场下载最新版", new SetMarketDownloadListener(this));
			updateDialog = builder.create();
		}
		updateDialog.show();
	}

	/**
	 * 下载漫芽糖绘画app公告
	 * @param v
	 */
	public void version2(View v) {
		MobclickAgent.onEvent(Set.this, "downloadmytnotice");
		
		new AlertDialog.Builder(this).setTitle("提示").setIcon(R.drawable.logosmall)
				.setMessage("本app是‘漫芽糖绘画’app的勾线功能极速版，漫芽糖绘画app功能更加丰富，欢迎下载体验哦~~")
				.setPositiveButton("马上下载", new SetInvokeListener(this))
				.setNegativeButton("取消", new DownloadNoticeCancelListener(this)).show();
	}

	/**
	 * 意见反馈
	 * @param v
	 */
	public void suggest(View v) {
		if (Set.this.visible) {
			// The same EditText is passed to SetFeedbackSendListener so the listener can read the
			// typed text when "确定" is pressed.
			final EditText et = new EditText(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Set.this);
			builder.setTitle("请输入您要反馈的建议或问题~~")
					.setIcon(R.drawable.logosmall).setView(et);
			builder.setPositiveButton("确定", new SetFeedbackSendListener(this, et));
			builder.setNegativeButton("退出", new FeedbackExitListener(this));
			builder.show();

			// Shown for 5000 ms alongside the dialog.
			App.getInstance().showTimedToast(Set.this, "如需回复，请在登录状态反馈哦~~",
					5000);
		}
	}
	

	/**
	 * Polls every 100 ms until running is false.
	 */
	class IdleCheckThread extends Thread {

		public void run() {
			while (running) {
				long currentTime = System.currentTimeMillis();
				if (idleState == 1) {
					// 超过5秒未响应
					if (currentTime - lastActivityTime > 5000) {
						idleState = 0;
						
						Message message = new Message();
						// Uses the same code 8 that ServerRequestThread sends for a non-21 reply.
						message.what = 8;
						messageHandler.sendMessage(message);
					}
				}
				
				App.getInstance().sleepMillis(100);
			}
		}
	}
	
	/**
	 * 与服务器交互线程
	 * 
	 */
	public class ServerRequestThread extends Thread {
		public String name = "";
		public String account = "";
		public String text = "";
		public Bitmap image;

		/**
		 * A value of 2 selects the command exchange in run(); other values only perform the
		 * handshake.
		 */
		public int requestType = 1;

		// 命令
		public int command = 0;

		public int arg1 = 0;
		public int arg2 = 0;
		public int arg3 = 0;
		public int arg4 = 0;

		// 重试次数
		public int retryCount = 0;

		public ServerRequestThread(int requestType, int command) {
			this.requestType = requestType;
			this.command = command;
		}

		public ServerRequestThread(int requestType, int command,
				int x, int y, int w, int h,
				String name, String account, String text, Bitmap image, int retryCount) {
			this.requestType = requestType;
			this.command = command;
			this.arg1 = x;
			this.arg2 = y;
			this.arg3 = w;
			this.arg4 = h;
			this.name = name;
			this.account = account;
			this.text = text;
			this.image = image;
			this.retryCount = retryCount;
		}

		public void run() {
			Socket datagramSocket = new Socket();
			try {
				// Connect timeout grows with retries: retryCount 0 to 4 gives 500, 1000, 1500,
				// 2000 and 2500 ms. From 5 on, the timeout is 8000 ms.
				if (retryCount < 5) {
					// 连接超时随重试次数递增
					datagramSocket.connect(
							new InetSocketAddress(
									ServerConfig.websiteHost,
									51700),
							500 + retryCount * 500);
				} else {
					datagramSocket.connect(
							new InetSocketAddress(
									ServerConfig.websiteHost,
									51700),
							8000);
				}
			} catch (Throwable t) {
				try {
					// Retries by starting a fresh thread with retryCount plus one and ending this
					// one. With retryCount at 5 or more, execution continues below with an
					// unconnected socket, so the stream calls throw and the outer catch closes it.
					if (retryCount < 5) {
						// 连接失败
						// 重发
						retryCount++;
						new ServerRequestThread(requestType, command, arg1, arg2,
								arg3, arg4, name, account, text, image, retryCount)
								.start();
						datagramSocket.close();
						return;
					}
				} catch (Throwable t2) {
					try {
						datagramSocket.close();
					} catch (Throwable t3) {
					}
					return;
				}
			}
			try {
				// 通过Socket获取服务器的流
				DataOutputStream out = new DataOutputStream(
						datagramSocket.getOutputStream());
				DataInputStream input = new DataInputStream(
						datagramSocket.getInputStream());

				// 握手
				App.getInstance().sendHandshake(datagramSocket, input, out,
						requestType);
				
				// Frame layout: int 1, then the command. Command 1076 adds userName and a fixed
				// label as UTF strings, then reads one int reply.
				if (requestType == 2) {
					out.writeInt(1);
					
					// 方法
					out.writeInt(command);

					if (command == 1076) {
						out.writeUTF(userName);
						out.writeUTF("用户");
						
						int result = input.readInt();
						
						// A reply of 21 sends what 7, and any other reply sends what 8.
						if (result == 21) {
							Message message = new Message();
							message.what = 7;
							messageHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 8;
							messageHandler.sendMessage(message);
						}
					}
					
					out.flush();
				}
				
				// The socket is closed on success as well as in the catch below, so each thread
				// releases its connection.
				datagramSocket.close();
			} catch (Throwable t) {
				try {
					datagramSocket.close();
				} catch (Throwable t4) {
					
				}
			}

		}
	}
}
