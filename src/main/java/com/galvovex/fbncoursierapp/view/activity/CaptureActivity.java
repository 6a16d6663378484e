/*
 * Runs a camera barcode scanner whose mode comes from the "scancode" extra: mode 1 reads terminal
 * QR codes and mode 2 reads tracking numbers in one-dimensional formats. The camera opens in
 * onResume, or later in surfaceCreated if the surface does not exist yet, and is released in
 * onPause. Each decoded result reaches handleDecode, which either returns the text to the caller
 * with setResult, opens another screen, or sends it to queryTerminalByCode and routes the user by
 * the server's return code. A gallery image can also be decoded on a background thread, with the
 * outcome posted back through mHandler. FLASHLIGHTTAG records the torch state so scan-driven exits
 * can switch the torch off before finishing.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.GetTerminalNumBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.DecodeFormatManager;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.decoding.RGBLuminanceSource;
import com.mining.app.zxing.view.ViewfinderView;
import com.mining.app.zxing.view.ViewfinderViewSecond;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Initial the camera
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener{



	/**
	 * Created in initCamera only when null and cleared in onPause, so at most one decoding handler
	 * exists per resume.
	 */
	public CaptureActivityHandler handler;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume reads it to decide whether to
	 * open the camera at once or wait for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every resume and filled only in mode 2; it is read when initCamera builds a
	 * new CaptureActivityHandler.
	 */
	public Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	public InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	/**
	 * Applied to both the left and right channels of the beep player.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	public ImageButton mButtonBack;
	public TextView mTextviewTitle;
	private ImageView iv_flashlight;
	private TextView tv_flashlight;
	public ViewfinderView viewfinderView;
	public ViewfinderViewSecond viewfinderSecond;
	/**
	 * Holds the "scancode" extra: 2 selects tracking-number mode, and any other value takes the
	 * terminal paths in handleDecode and drawViewfinder.
	 */
	private int jumpTag;
	public ImageButton mImageButton;
	private AutoLinearLayout ll_flashlight;
	private Bitmap scanBitmap;
	private ProgressDialog mProgress;
	private String photo_path;
	private String resultString;
	/**
	 * Read only in mode 1, so it stays null in mode 2; its values "yes", "nono", "querycode" and
	 * "no" pick the routes in handleDecode and in the server response.
	 */
	private String isRecycle;
	private int sendId;
	private String receivePhone;
	private String orderNo;
	private int whereRecycle;
	/**
	 * 0 means the torch is off and 1 means it is on; exits check it so they never close a torch
	 * that was not opened.
	 */
	private int FLASHLIGHTTAG=0;
	private static final int REQUEST_CODE = 100;
	private static final int PARSE_BARCODE_SUC = 300;
	private static final int PARSE_BARCODE_FAIL = 303;
	/**
	 * Stays null unless a "yes" launch supplies terminalId; when set, the scanned terminal must
	 * equal it before the server is queried.
	 */
	private String mTerminalId=null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// Must run before any CameraManager.get() call in onResume, onClick or the exits.
		CameraManager.init(getApplication());
		Bundle b = this.getIntent().getExtras();
		// If the "scancode" key is missing, getInt returns 0, which matches neither case below, so
		// both viewfinders keep their layout visibility.
		jumpTag=b.getInt("scancode");

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderSecond = (ViewfinderViewSecond) findViewById(R.id.viewfinder_viewsecond);

		mButtonBack = (ImageButton) this.findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(this);
		
		// Starting false makes the first onResume register the surface callback instead of opening
		// the camera.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		//设置右上角选择按钮
		mImageButton = (ImageButton) this.findViewById(R.id.button_function);
		mImageButton.setOnClickListener(this);
		//设置中间文字标题
		mTextviewTitle = (TextView) this.findViewById(R.id.textview_title);
		//打开关闭手电筒
		ll_flashlight= (AutoLinearLayout) findViewById(R.id.ll_flashlight);
		iv_flashlight = (ImageView) findViewById(R.id.iv_flashlight);
		tv_flashlight = (TextView) findViewById(R.id.tv_flashlight);
		ll_flashlight.setOnClickListener(this);

		switch (jumpTag) {
			case 1:
			mTextviewTitle.setText("扫描终端二维码");
			viewfinderView.setVisibility(View.VISIBLE);
			viewfinderSecond.setVisibility(View.GONE);

			isRecycle = b.getString("isrecycle");
			// Only a "yes" launch copies the order details that are later forwarded to
			// ExpressRecycleActivity.
			if ("yes".equals(isRecycle)) {
				sendId = b.getInt("sendId");
				mTerminalId=b.getString("terminalId");
				whereRecycle = b.getInt("jumpTag");
				System.out.println("CaptureActivity====>sendId===>" + sendId);
				receivePhone = b.getString("phone");
				orderNo = b.getString("orderNo");
			}else if("nono".equals(isRecycle)){
				
			}

				break;
			case 2:
			mTextviewTitle.setText("扫描单号");
			viewfinderView.setVisibility(View.GONE);
			viewfinderSecond.setVisibility(View.VISIBLE);
				break;
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	         case R.id.ll_flashlight:
	        	 // The icon and label switch to show the action the next tap will perform, not the
	        	 // current state.
	        	 if(FLASHLIGHTTAG==0){
	        		 //打开手电筒
	        		 CameraManager.get().openFlashlight();
	        		 FLASHLIGHTTAG=1;
	        		 iv_flashlight.setImageResource(R.mipmap.flashlightoff);
	        		 tv_flashlight.setText("关闭手电筒");
	        	 }else if(FLASHLIGHTTAG==1){
		     		//关闭手电筒
		     		CameraManager.get().closeFlashlight();
		     		FLASHLIGHTTAG=0;
		     		iv_flashlight.setImageResource(R.mipmap.flashlighton);
		     		tv_flashlight.setText("打开手电筒");
	         	}
				break;
			case R.id.button_back:
				this.finish();
				break;
	
	        default:
	                break;
		}
	}
	
	/**
	 * 接收回调函数
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE: // 相册扫描二维码
            	// Resolves the picked content URI to a file path through the "_data" column; if
            	// the cursor is empty, photo_path keeps its previous value.
            	Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
            	if (cursor.moveToFirst()) {
            	    photo_path=cursor.getString(cursor.getColumnIndex("_data"));
            	}
            	cursor.close();
            	// This non-cancelable dialog is dismissed only in mHandler, so every path of the
            	// thread below must post a message.
            	mProgress = new ProgressDialog(CaptureActivity.this);
            	mProgress.setMessage("正在扫描...");
            	mProgress.setCancelable(false);
            	mProgress.show();
            	// Decoding runs off the main thread, and the result is posted to mHandler so the
            	// toast and dialog dismissal run on the main thread.
            	new Thread(new Runnable() {
            	    @Override
            	    public void run() {
            	        Result result = scanningImage(photo_path);
            	        if (result != null) {
            	            Message m = mHandler.obtainMessage();
            	            m.what = PARSE_BARCODE_SUC;
            	            m.obj = result.getText();
            	            mHandler.sendMessage(m);
            	        } else {
            	            Message m = mHandler.obtainMessage();
            	            m.what = PARSE_BARCODE_FAIL;
            	            m.obj = "Scan failed!";
            	            mHandler.sendMessage(m);
            	        }
            	    }
            	}).start();
					break;
				default:
					break;

			}

		}
	}
	/**
	 * Returns the decoded QR Result, or null when the path is empty or decoding fails; each of the
	 * three exits disables the flashlight label and turns off a lit torch.
	 */
	public Result scanningImage(String path) {

		tv_flashlight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		if (TextUtils.isEmpty(path)) {
			tv_flashlight.setClickable(false);
			if(FLASHLIGHTTAG==1){
				//关闭手电筒
				CameraManager.get().closeFlashlight();
				FLASHLIGHTTAG=0;
			}
			return null;
		}
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the image bounds, so this decodeFile call yields no pixels and
		// serves only to fill outHeight.
		options.inJustDecodeBounds = true;// 先获取原大小
		scanBitmap = BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false; // 获取新的大小
		// Aims for an image about 200 pixels tall: an image 1000 pixels tall gives a sample size
		// of 5, while anything under 200 pixels gives 0, which is raised to 1.
		int sampleSize = (int) (options.outHeight / (float) 200);
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inSampleSize = sampleSize;
		scanBitmap = BitmapFactory.decodeFile(path, options);
		// Gallery images go only through QRCodeReader, so a one-dimensional barcode photo fails
		// here even in mode 2.
		RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
		BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		try {
			tv_flashlight.setClickable(false);
			if(FLASHLIGHTTAG==1){
				//关闭手电筒
				CameraManager.get().closeFlashlight();
				FLASHLIGHTTAG=0;
			}
			// The UTF8 character-set hint guides how the reader turns the QR payload into text.
			return reader.decode(bitmap1, hints);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		tv_flashlight.setClickable(false);
		if(FLASHLIGHTTAG==1){
			//关闭手电筒
			CameraManager.get().closeFlashlight();
			FLASHLIGHTTAG=0;
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists.
			// Therefore surfaceCreated() won't be called, so init the camera
			// here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// Mode 2 limits the reader to one-dimensional formats; in other modes the null value is
		// passed on to CaptureActivityHandler unchanged.
		decodeFormats = null;
		if (2 == jumpTag) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
			
		}
		Log.e("onResume", "" + jumpTag);
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is allowed only in normal ringer mode, so silent or vibrate mode stops
		// initBeepSound from creating a player.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		// Vibration is enabled on every resume, whatever the ringer mode.
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The decoding handler is stopped before the camera driver closes, and nulling it makes
		// the next initCamera build a fresh one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// The inactivity timer and beep player live as long as the activity, so they are released
		// only here.
		inactivityTimer.shutdown();
		super.onDestroy();
		
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		CameraManager.get().closeDriver();
	}
	/**
	 * Created on the main thread; it closes the progress dialog from onActivityResult before
	 * showing the success or failure toast.
	 */
	private Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        mProgress.dismiss();
	        switch (msg.what) {
	            case PARSE_BARCODE_SUC:
	                Toast.makeText(CaptureActivity.this, "扫描成功", Toast.LENGTH_LONG).show();
	                break;
	            case PARSE_BARCODE_FAIL:
	                Toast.makeText(CaptureActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
	                break;
	        }
	    }
	};

	/**
	 * Handler scan result
	 *
	 * @param result
	 * @param barcode
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Each decoded result resets the inactivity timer and gives sound and vibration feedback
		// before the text is examined.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		resultString = result.getText();
		// An empty text only shows a toast; processing continues with the empty string.
		if (TextUtils.isEmpty(resultString)) {
			Toast.makeText(CaptureActivity.this, "Scan failed!",
					Toast.LENGTH_SHORT).show();
		}
		
		int CODE_TYPE = 0;
		// In mode 2, DATA_MATRIX sets CODE_TYPE 3 and QR_CODE sets 2, and the activity stays open;
		// any other format, for example CODE_128, sets 1 and returns the text under "result"
		// before finishing.
		if (jumpTag==2) {
			String mBarcodeFormat = result.getBarcodeFormat().toString();
			if (mBarcodeFormat.equals("DATA_MATRIX")) {
				CODE_TYPE = 3;
			} else if (mBarcodeFormat.equals("QR_CODE")) {
				CODE_TYPE = 2;
			} else {
				CODE_TYPE = 1;
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", resultString);
				System.out.println("capture====>" + resultString);
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				if(FLASHLIGHTTAG==1){
					//关闭手电筒
					CameraManager.get().closeFlashlight();
					FLASHLIGHTTAG=0;
				}
				CaptureActivity.this.finish();
			}
			Log.e("编码类型==>", "" + CODE_TYPE);
		}else{
			// Terminal mode first extracts the terminal number from the scanned text; an empty
			// extraction is shown as a terminal mismatch and closes the scanner.
			String finalString = FBNCAUtils.getWxPayPackage(resultString);
			if(!FBNCAUtils.isEmpty(finalString)){
				// "nono" opens the recharge screen with the number, and "querycode" hands the
				// number back to the caller as "result"; every other value goes through the server
				// check.
				if("nono".equals(isRecycle)){
					Intent resultIntent = new Intent(CaptureActivity.this, RechargeBaoguiActivity.class);
			        Bundle bundle = new Bundle();
			        bundle.putString("terminalId", finalString);
			        System.out.println("captureTerminal====>"+finalString);
			        resultIntent.putExtras(bundle);
			        startActivity(resultIntent);
					if(FLASHLIGHTTAG==1){
						//关闭手电筒
						CameraManager.get().closeFlashlight();
						FLASHLIGHTTAG=0;
					}
			        CaptureActivity.this.finish();
				}else if ("querycode".equals(isRecycle)) {
					
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
			        bundle.putString("result", finalString);
			        System.out.println("capture====>"+finalString);
			        resultIntent.putExtras(bundle);
			        setResult(RESULT_OK, resultIntent);
					if(FLASHLIGHTTAG==1){
						//关闭手电筒
						CameraManager.get().closeFlashlight();
						FLASHLIGHTTAG=0;
					}
			        CaptureActivity.this.finish();
			    }
			    else{
			    	// With no expected terminal, any scanned number is queried; otherwise only an
			    	// exact match is queried, and a different number ends the scan with a mismatch
			    	// toast.
			    	if(mTerminalId==null){
			    		try {
							queryTerminalByCode(finalString);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						}else {
							if(mTerminalId.equals(finalString)){
								try{
								queryTerminalByCode(finalString);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else{
						    Toast.makeText(getApplicationContext(), "终端不匹配", Toast.LENGTH_LONG).show();
						    if(FLASHLIGHTTAG==1){
						    	//关闭手电筒
						    	CameraManager.get().closeFlashlight();
						    	FLASHLIGHTTAG=0;
						    }
						    CaptureActivity.this.finish();
					}
						}
			    }
			}else{
				Toast.makeText(getApplicationContext(), "终端不匹配", Toast.LENGTH_LONG).show();
				if(FLASHLIGHTTAG==1){
					//关闭手电筒
					CameraManager.get().closeFlashlight();
					FLASHLIGHTTAG=0;
				}
				CaptureActivity.this.finish();
			}
		}
	}

	/**
	 * If the driver fails to open, it returns with no handler created, so no decoding starts; the
	 * null check stops a second handler from replacing a live one.
	 */
	void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard makes initCamera run only once for each surface lifetime, even if the callback
		// fires again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

    public ViewfinderViewSecond getViewfinderViewSecond() {
		return viewfinderSecond;
	}

	/**
	 * Returns null while the activity is paused, because onPause clears the handler.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Redraws whichever viewfinder onCreate made visible: the second one for mode 2 and the first
	 * for every other mode.
	 */
	public void drawViewfinder() {
		if (2==jumpTag) {
			viewfinderSecond.drawViewfinder();
		}else {
			viewfinderView.drawViewfinder();
		}

	}

	/**
	 * The player is built lazily and only once, and only while the beep is allowed; the volume
	 * keys then control the music stream the beep plays on.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor can be closed once setDataSource has taken the offset and length.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// Dropping the player on failure makes playBeepSoundAndVibrate skip the sound
				// rather than start an unprepared player.
				mediaPlayer = null;
			}
		}
	}

	private static final long VIBRATE_DURATION = 200L;

	/**
	 * Sound needs both permission and a prepared player; vibration runs independently for 200 ms.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Rewinds the beep after it has played.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding after each play lets the next start() replay the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Exposes the scan mode taken from the "scancode" extra.
	 */
	public int getScanTag() {
		return jumpTag;
	}

	/**
	 * Asks the server about a scanned terminal and routes by the numeric returnCode; every handled
	 * branch turns off a lit torch and finishes this activity.
	 */
	private void queryTerminalByCode(final String filterString) throws UnsupportedEncodingException {
		String netTag = "QUERYTERMINAL";
		// Cancelling earlier requests with the same tag means an older scan's response cannot be
		// delivered after this one starts.
		BaseApplication.getHttpQueues().cancelAll(netTag);//取消请求
		// Without a stored unionId, the literal "defValue" is sent and signed.
		final String unionId = PreUtils.getString(getApplicationContext(), "unionId", "defValue");
		String waitForSignString = ("unionId=" + unionId + "terminalNo=" + filterString);
		String[] args = {"unionId=" + unionId, "terminalNo=" + filterString};
		// The signature is computed from the unionId and terminalNo pairs and sent as the
		// founderbn parameter.
		final String replace = FBNCAUtils.encryptionKey(args);///加密
		System.out.println("replace================>" + replace);
		// Both values are URL-encoded as UTF-8, which is where the declared
		// UnsupportedEncodingException comes from.
		String url = "https://courier-api.example/FBNICMS/wx/express_queryTerminalByCode.action?unionId=" + URLEncoder.encode(unionId, "UTF-8") + "&terminalNo=" + URLEncoder.encode(filterString, "UTF-8") + "&AppTest=angular.callbacks_0" + "&founderbn=" + replace;
		System.out.println("QUERYTERMINALurl====>" + url);
		SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url,null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String mJson =response.toString();
				System.out.println("QUERYTERMINALmJson====>"+mJson);
				GetTerminalNumBean bean = new GetTerminalNumBean();
				Gson gson = new Gson();
				bean = gson.fromJson(mJson, GetTerminalNumBean.class);
				String returnCode = bean.returnCode;
				String returnMsg = bean.returnMsg;

				// The code is parsed as an integer, and an empty returnCode skips all routing,
				// leaving the scanner open.
				if(!FBNCAUtils.isEmpty(returnCode)){
					int code = Integer.parseInt(returnCode);
					switch (code) {
						// 173 sends a "no" scan to the normal recharge screen with a toast, and a
						// "yes" scan to the recycle screen with the order details.
						case 173:
							if ("no".equals(isRecycle)) {
								Toast.makeText(getApplicationContext(), returnMsg + "请充值", Toast.LENGTH_LONG).show();
								Intent intent1 = new Intent(getApplicationContext(), RechargeNormalActivity.class);
								startActivity(intent1);
							} else if ("yes".equals(isRecycle)) {
								Intent i = new Intent(getApplicationContext(), ExpressRecycleActivity.class);
								Bundle b =new Bundle();
								b.putInt("jumpTag", 2);
								b.putInt("sendId", sendId);
								b.putString("phone",receivePhone);
								b.putString("orderNo", orderNo);
								b.putString("terminalId", filterString);
								i.putExtras(b);
								startActivity(i);
							}
							if(FLASHLIGHTTAG==1){
								//关闭手电筒
								CameraManager.get().closeFlashlight();
								FLASHLIGHTTAG=0;
							}
							CaptureActivity.this.finish();
							break;
						// Codes 172, 171, 178 and any unlisted code only show the server message
						// and close the scanner.
						case 172:
							Toast.makeText(getApplicationContext(), returnMsg, Toast.LENGTH_LONG).show();
							if(FLASHLIGHTTAG==1){
								//关闭手电筒
								CameraManager.get().closeFlashlight();
								FLASHLIGHTTAG=0;
							}
							CaptureActivity.this.finish();
							break;
						case 171:
							Toast.makeText(getApplicationContext(), returnMsg, Toast.LENGTH_LONG).show();
							if(FLASHLIGHTTAG==1){
								//关闭手电筒
								CameraManager.get().closeFlashlight();
								FLASHLIGHTTAG=0;
							}
							CaptureActivity.this.finish();
							break;
						case 178:
							Toast.makeText(getApplicationContext(), returnMsg, Toast.LENGTH_LONG).show();
							if(FLASHLIGHTTAG==1){
								//关闭手电筒
								CameraManager.get().closeFlashlight();
								FLASHLIGHTTAG=0;
							}
							CaptureActivity.this.finish();
							break;
						// 174, 175 and 177 open the store screen for a "no" scan, with
						// storeJumpTag 1 and the unionId, or the recycle screen for a "yes" scan.
						case 174:
						case 175:
						case 177:
							GetTerminalNumBean.Data data =bean.data;
							System.out.println("returnCode="+returnCode);
							System.out.println("returnMsg="+returnMsg);
							if ("no".equals(isRecycle)) {
								Intent intent = new Intent(getApplicationContext(), ExpressStoreActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("terminalNo", filterString);
								bundle.putString("unionId",unionId);
								bundle.putInt("storeJumpTag",1);
								intent.putExtras(bundle);
								startActivity(intent);
							} else if ("yes".equals(isRecycle)) {
									Intent i = new Intent(getApplicationContext(), ExpressRecycleActivity.class);
									Bundle b =new Bundle();
									b.putInt("jumpTag", 2);
									b.putInt("sendId", sendId);
									b.putString("phone",receivePhone);
									b.putString("orderNo", orderNo);
									b.putString("terminalId", filterString);
									i.putExtras(b);
									startActivity(i);
							}
							if(FLASHLIGHTTAG==1){
								//关闭手电筒
								CameraManager.get().closeFlashlight();
								FLASHLIGHTTAG=0;
							}
							CaptureActivity.this.finish();
							break;
						// 176 opens the recycle list for a "no" scan; a "yes" scan goes to the
						// recycle screen and also carries whereRecycle.
						case 176:
							if ("no".equals(isRecycle)) {
								Toast.makeText(getApplicationContext(), returnMsg, Toast.LENGTH_LONG).show();
								Intent i = new Intent(getApplicationContext(), ExpressRecycleListActivity.class);
								Bundle b =new Bundle();
								b.putString("terminalId",filterString);
								i.putExtras(b);
								startActivity(i);
							} else if ("yes".equals(isRecycle)) {
								Intent i = new Intent(getApplicationContext(), ExpressRecycleActivity.class);
								Bundle b =new Bundle();
								b.putInt("jumpTag", 2);
								b.putInt("whereRecycle",whereRecycle);
								b.putInt("sendId", sendId);
								b.putString("phone",receivePhone);
								b.putString("orderNo", orderNo);
								b.putString("terminalId", filterString);
								i.putExtras(b);
								startActivity(i);
							}
							if(FLASHLIGHTTAG==1){
								//关闭手电筒
								CameraManager.get().closeFlashlight();
								FLASHLIGHTTAG=0;
							}
							CaptureActivity.this.finish();
							break;
						default:
							Toast.makeText(getApplicationContext(), returnMsg, Toast.LENGTH_LONG).show();
							if(FLASHLIGHTTAG==1){
								//关闭手电筒
								CameraManager.get().closeFlashlight();
								FLASHLIGHTTAG=0;
							}
							CaptureActivity.this.finish();
							break;
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("CaptureTerminalerror====>" + error.toString());
				Toast.makeText(getApplicationContext(), "网络连接异常,请稍后重试", Toast.LENGTH_LONG).show();
				System.out.println(error.toString());
				if(FLASHLIGHTTAG==1){
					//关闭手电筒
					CameraManager.get().closeFlashlight();
					FLASHLIGHTTAG=0;
				}
				CaptureActivity.this.finish();
			}
		});
		// The request is handed to the helper together with the same tag that cancelAll uses at
		// the start of this method.
		FBNCAUtils.setGetJsonRequest(request,netTag);///设置队列
	}
}
