/*
 * A network-setup step screen that sends an SSID-and-password string as sound and, through a
 * second path, as UDP packets. onCreate reads the string from the arguments, starts a thread that
 * waits for a UDP reply, prepares the word encoder and PCM player, and raises the music volume.
 * Pressing next encodes the string, plays it and shows a wave animation. When playback ends,
 * onPlayComplete stops the packet sender and posts SENDING_OVER, so the listener's stepFourEnd
 * runs on the handler's thread. mClinetThread is shared by the UI, player and listener threads.
 * onDetach stops both threads, restores the volume and releases the audio objects.
 */
package com.brinelor.robot.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.interfaces.YLIConnectNetworkListener;
import com.example.pcmcodedemo.AudioParam;
import com.example.pcmcodedemo.MyAudioPlayer;
import com.example.pcmcodedemo.MyRecorder;
import com.example.pcmcodedemo.PlayComplete;
import com.example.pcmcodedemo.WordsHandle;
import com.unisound.unikar.karlibrary.udpsockct.UDPMultiClient;
import com.unisound.unikar.karlibrary.udpsockct.UDPMultiServer;
import com.unisound.unikar.karlibrary.udpsockct.UDPServer;
import com.unisound.unikar.karlibrary.util.AudioParamUtils;
import com.unisound.unikar.karlibrary.wifi.WifiHandle;
import com.unisound.unikar.karlibrary.xconfig.Information;

import java.net.DatagramPacket;

public class YLConnectFourFragment extends YLBaseFragment implements
	PlayComplete {


	private UDPMultiClient mUdpClient;
	private WifiHandle mWifiHandle;
	private ClinetThread mClinetThread;
	private Information mInfo;
	private Button mBtnNext;

	private UDPMultiServer mUdpMultiServer;
	private UDPServer mUdpServer;

	private MyRecorder mRecorder;
	private MyAudioPlayer mAudioPlayer;
	private AudioParam mAudioParam;
	private WordsHandle mWHandle;
	/**
	 * The music-stream volume read before it is raised, so resetVolume can put it back.
	 */
	private int mDefaultVolume;
	private static final int SENDING_OVER = 1;
	protected Activity mActivity;
	private TextView mTextSending;
	private ImageView mImgWaves;
	private AnimationDrawable mWaveAnimationDrawable;
	private String mSendingInfo;

	/**
	 * The Handler has no Looper argument, so it binds to the thread that builds the fragment;
	 * messages posted from the player's callback run stepFourEnd there.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what == SENDING_OVER){
				mConnectNetworkListener.stepFourEnd();
			}
		};
		
	};
	private YLIConnectNetworkListener mConnectNetworkListener;
	
	public void setConnectNetworkListener(YLIConnectNetworkListener listener){
		this.mConnectNetworkListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.yl_fragment_connect4, container, false);
		initLayout(view);
		return view;
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		// If the key is missing, mSendingInfo stays null.
		if (bundle.containsKey("ssid_and_password")) {
			mSendingInfo = bundle.getString("ssid_and_password");
		}
		// Order matters: initAudio and setVolumeState use mActivity, which onAttach set before
		// onCreate runs.
		mWifiHandle = new WifiHandle(getActivity());
		keyNetworking();
		initAudio();
		setVolumeState();
	}

	@Override
	public void onDetach() {
		releaseAll();
		super.onDetach();
	}

	private void initAudio() {
		mWHandle = new WordsHandle(mActivity);
		mAudioPlayer = new MyAudioPlayer(mHandler);
		mRecorder = new MyRecorder(mHandler, mActivity);
		mAudioParam = AudioParamUtils.getAudioParam();
		mAudioPlayer.setAudioParam(mAudioParam);
		mAudioPlayer.setPlayCompleteListener(this);
		AudioParam recordAudioParam = AudioParamUtils.getRecordParam();
		mRecorder.setRecorderParam(recordAudioParam);
	}

	private void initLayout(View view) {
		mTextSending = (TextView) view.findViewById(R.id.text_sending);
		mImgWaves = (ImageView) view.findViewById(R.id.img_waves);
		mImgWaves.setVisibility(View.GONE);
		mBtnNext = (Button) view.findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(this);
		mBtnNext.setEnabled(true);
	}

	// / 监听
	public void keyNetworking() {
		mUdpMultiServer = new UDPMultiServer(getActivity());
		mUdpServer = new UDPServer(getActivity());
		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The loop ends when releaseAll stops the server. Packets that arrive before
				// keyConfigue has set mInfo are skipped.
				while (!mUdpServer.getIsStop()) {
					DatagramPacket dp = mUdpServer.receive();
					if (null == mInfo) {
						continue;
					}
					// Only the first byte is checked against the random number. A match stops the
					// sender and leaves the loop, so one reply is handled.
					if (dp.getData()[0] == mInfo.getRandomNum().intValue()) {
						// Read once: onPlayComplete may clear the field from the player's thread.
						ClinetThread thread = mClinetThread;
						if (thread != null && thread.isRunning()) {
							thread.setRunning(false);
							mClinetThread = null;
						}
						break;
					}
				}
			}
		});
		mThread.start();
	}

	public void keyConfigue() {
		mUdpClient = new UDPMultiClient();
		try {
			String ssid = ((YLConnectNetworkActivity)getActivity()).mSelectSsid;
			String password = ((YLConnectNetworkActivity)getActivity()).mSelectPassword; 
			String key = "1234567812345678";
			String mark = "1";
			// mInfo's msg list sets the packet lengths that ClinetThread sends. The listener
			// thread also reads its random number.
			mInfo = new Information(mWifiHandle.getWifiManager(),
					password, ssid, key, mark);
			mClinetThread = new ClinetThread();
			mClinetThread.setRunning(true);
			mClinetThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void send() {
		// A return of 0 counts as success. Any other value plays nothing.
		if (0 == mWHandle.encodeWords(mSendingInfo,
				mAudioParam.getType(), mAudioParam.getmFrequency())) {
			byte[] data = mWHandle.getPCMData();
			mAudioPlayer.setDataSource(data);
			mAudioPlayer.prepare();
			mAudioPlayer.play();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// The button is disabled and hidden so a second press cannot start another playback.
			mBtnNext.setEnabled(false);
			mBtnNext.setVisibility(View.INVISIBLE);
			mTextSending.setText(getString(R.string.sending_info));
			send();
			showSendingWave();
			break;

		default:
			break;
		}
	}

	/**
	 * Play states come here from mHandler. Every value falls to default, so no state has an action
	 * yet.
	 */
	public void HandlePlayState(int state) {
		switch (state) {

		default:
			break;
		}
	}

	/**
	 * 释放资源
	 */
	private void releaseAll() {
		// This is the same stop-and-clear step that onPlayComplete and the listener thread use.
		if (mClinetThread != null && mClinetThread.isRunning()) {
			mClinetThread.setRunning(false);
			mClinetThread = null;
		}
		// Closing the reply listener's socket also ends its receive thread.
		if (mUdpServer != null) {
			mUdpServer.stop();
		}
		// 重置
		resetVolume();
		if (mRecorder != null) {
			mRecorder.release();
		}
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
		}
	}

	/**
	 * 重置播放音量
	 */
	private void resetVolume() {
		AudioManager mAudioManager = (AudioManager) mActivity
				.getSystemService(Context.AUDIO_SERVICE);
		// Flag 0 changes the volume without showing the system volume panel.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mDefaultVolume,
				0);
	}

	/**
	 * 设置音量，播放过程中不允许改变
	 */
	private void setVolumeState() {
		// For example, if the stream maximum is 15, the current volume is saved and playback runs
		// at 13.
		AudioManager mAudioManager = (AudioManager) mActivity
				.getSystemService(Context.AUDIO_SERVICE);
		// 得到当前的音量
		mDefaultVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 得到系统的最大音量
		int maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 设置音量为最大音量减2
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				maxVolume - 2, 0);
	}

	public void HandleRecordState(int state) {
		switch (state) {

		default:
			break;
		}
	}

	/**
	 * Sends UDP packets in a loop until setRunning(false) is called from another thread.
	 */
	class ClinetThread extends Thread {

		// Set from other threads while run() reads it.
		private volatile boolean isRunning;

		public boolean isRunning() {
			return isRunning;
		}

		public void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}

		@Override
		public void run() {
			super.run();
			int count = 0;
			// Each pass sends one zero-filled datagram per msg entry, sized to that entry, so only
			// the lengths vary. For msg [5, 12], a pass sends 5 bytes and then 12 bytes. The flag
			// is checked only between passes, so a pass that has started runs to its end.
			while (isRunning) {
				for (int i = 0; i < mInfo.msg.size(); i++) {
					int length = mInfo.msg.get(i).intValue();
					byte[] data = new byte[length];
					Log.e("info", i + " && " + data.length);
					mUdpClient.send(data);
					count++;

				}
				count = 0;
			}
		}
	}

	/**
	 * Given to the player and the recorder for state messages. The msg.obj of those messages must
	 * be an Integer.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 播放状态
			case MyAudioPlayer.MSG_PLAY_STATE:
				HandlePlayState((Integer) msg.obj);
				break;

			// 录音状态
			case MyRecorder.MSG_RECORD_STATE:
				HandleRecordState((Integer) msg.obj);
				break;

			default:
				break;
			}
		};

	};

	/**
	 * 显示声波
	 * 
	 */
	private void showSendingWave() {
		// Calling stop before start restarts the frame sequence even if the drawable is already
		// running.
		mImgWaves.setVisibility(View.VISIBLE);
		mWaveAnimationDrawable = (AnimationDrawable) getResources()
				.getDrawable(R.drawable.yl_sending_wave);
		mImgWaves.setImageDrawable(mWaveAnimationDrawable);
		mWaveAnimationDrawable.stop();
		mWaveAnimationDrawable.start();
	}

	@Override
	public void onPlayComplete() {
		// The field is read once because the listener thread may clear it at the same time.
		ClinetThread thread = mClinetThread;
		if (thread != null && thread.isRunning()) {
			thread.setRunning(false);
			mClinetThread = null;
		}
		// The message is posted instead of calling stepFourEnd directly, so the callback leaves
		// the player's thread.
		handler.sendEmptyMessage(SENDING_OVER);
	}

}
