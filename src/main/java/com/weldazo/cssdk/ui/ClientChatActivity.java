/*
 * Runs a customer-support chat screen on top of the SDK's InnerAPI. On creation it registers login
 * and chat listeners, logs in with a progress dialog if offline, and loads recent messages into a
 * pull-to-refresh list through a ChatListAdapter. The input bar switches between typed text with a
 * smiley grid and press-and-hold voice recording. A plus panel opens the gallery or camera, and
 * each result passes through ImageEditorDialog back into the package-private onActivityResult
 * overload to be sent. Every send first goes through checkCS, which requests a session and starts
 * a login when offline; onDestroy undoes the listener registration done in onCreate.
 */
package com.weldazo.cssdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldazo.cssdk.main.exception.CSException;
import com.weldazo.cssdk.main.exception.CSInitialException;
import com.weldazo.cssdk.ui.adapter.ChatListAdapter;
import com.weldazo.cssdk.ui.adapter.TAvatarAdapter;
import com.weldazo.sdk.qplus.api.InnerAPI;
import com.weldazo.sdk.qplus.api.InnerAPIFactory;
import com.weldazo.sdk.qplus.api.QPlusAPI;
import com.weldazo.sdk.qplus.api.R;
import com.weldazo.sdk.qplus.api.ServiceUtil;
import com.weldazo.sdk.qplus.api.codec.RecorderTask;
import com.weldazo.sdk.qplus.api.login.LoginError;
import com.weldazo.sdk.qplus.api.login.QPlusGeneralListener;
import com.weldazo.sdk.qplus.api.login.QPlusLoginInfo;
import com.weldazo.sdk.qplus.api.session.QPlusSingleChatListener;
import com.weldazo.sdk.qplus.api.session.RecordError;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.beans.CS;
import com.weldazo.sdk.qplus.db.DBManager;
import com.weldazo.sdk.qplus.utils.AnimUtil;
import com.weldazo.sdk.qplus.utils.FileUtil;
import com.weldazo.sdk.qplus.utils.ImageLoader;
import com.weldazo.sdk.qplus.utils.Log;
import com.weldazo.sdk.qplus.utils.SmileyUtil;

import java.io.File;
import java.util.List;

public class ClientChatActivity extends Activity {
	/**
	 * Message code that showRecordingView posts to the handler to start the recording animation;
	 * it must differ from ImageLoader.MSG_IMAGE_LOAD, since both are cases of the same switch.
	 */
	private static final int START_VOICE_ANIM = 55;
	private CSListView chatList;
	private EditText textMsgView;
	private Button textMsgSend;
	private ChatListAdapter chatListAdapter;
	private ImageView textMode;
	private ImageView voiceMode;
	private Button voiceMsgSend;
	private ImageView pictureControl;
	private ImageView pictureSend;
	private ImageView cameraSend;
	private ImageView faceSend;
	private GridView faceList;
	private LinearLayout dialog_control_check;
	private RelativeLayout botton_layout;
	
	private TextView clientName;
	private RelativeLayout chat_page;
	private RelativeLayout layout_chat_msg_ui;
	private TextView bottom2;
	private InputMethodManager inputMethodManager;
	private AnimationDrawable recordingAnim;
	private Button btnBack;
	private ImageView imgCustomerHead;
	/**
	 * Support agent whose avatar loadHead last looked up; the handler reads its id again when the
	 * avatar image finishes loading.
	 */
	private CS curCS;
	/**
	 * Non-null only while a login started by this screen is pending. checkCS and the re-login
	 * button start a new login only when it is null, and the success, failure and cancel paths set
	 * it back to null.
	 */
	private ProgressDialog loginDialog;
	/**
	 * Built once on first use and then reused, with only its message replaced.
	 */
	private AlertDialog netErrorDialog;
	private LoginListener loginListener = new LoginListener();
	/**
	 * Taken from the start intent and passed to every getCs call, both when the messages load and
	 * when checkCS runs.
	 */
	private String originTag;
	private String username;
	/**
	 * Agent id from the latest session-begin or change callback, stored even when that callback
	 * reports failure; onGetCurCSInfo compares against it.
	 */
	private long curCSID=0;
	private InnerAPI innerAPI;
	/**
	 * Popup shown while the voice button is held; it is rebuilt on each press, and
	 * hidesRecordingView dismisses the latest one.
	 */
	private PopupWindow menuWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent startIntent = getIntent();

		// On a restore from saved state, the SDK setup runs again with the saved username and the
		// app key is read from the manifest. If the key is missing, the activity finishes before
		// any layout is set.
		if(savedInstanceState != null) {
			username = savedInstanceState.getString("username");
			QPlusAPI.getInstance().init(this);
			InnerAPIFactory.getInnerAPI();
			FileUtil.initAppLibPath(this);
			ServiceUtil.initContext(this);
			ServiceUtil.initSDK(this, username);
			
			try {
				QPlusLoginInfo.APP_KEY = checkAppKey(this);
			} catch (Exception e) {
				e.printStackTrace();
				this.finish();
				return;
			}
			DBManager.getInstance().init(this, QPlusLoginInfo.APP_KEY, username);
		}
		else
			username = startIntent.getStringExtra("CS_USER_NAME");
		
		setContentView(R.layout.main_activity);
		
		// The screen is locked to portrait, whatever the manifest declares.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		originTag = startIntent.getStringExtra("Origin_Tag");
		
		// The unread count is read before loadMessages runs, so the first load can cover every
		// unread message.
		unreadMsg=DBManager.getInstance().getUnReadMsgCount();
		
		innerAPI = InnerAPIFactory.getInnerAPI();
		// Listeners are registered before any login is attempted, so the login result reaches
		// loginListener; onDestroy removes them.
		innerAPI.startUI(this);
		innerAPI.addQPlusGeneralListener(loginListener);
		innerAPI.addSingleChatListener(singleChatListener);
		initView();
		// When offline, the forced-logout state is reset and a login starts. Cancelling the dialog
		// cancels the login and closes the screen. If login throws, the exception is only printed
		// and the dialog is still shown.
		if (!innerAPI.isOnline()) {
			innerAPI.resetForceLogout();
			loginDialog = new ProgressDialog(this);
			loginDialog.setCanceledOnTouchOutside(false);
			loginDialog.setMessage("正在登录，请稍候...");
			loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					innerAPI.cancelLogin();
					loginDialog = null;
					ClientChatActivity.this.finish();
				}
			});
			try {
				innerAPI.login(username);
			} catch (CSException e) {
				e.printStackTrace();
			}
			loginDialog.show();
		}
		// Messages load whether or not the user is online.
		loadMessages();
	}

	private AsyncTask<Void,Void,List<QPlusMessage>> loadMsgTask;
	/**
	 * onPreExecute runs on the UI thread and requests a session through getCs. The background step
	 * loads at least three messages: an unread count of 7 loads 7, and a count of 0 loads 3. The
	 * result becomes the list's adapter and the list scrolls to its end.
	 */
	private void loadMessages(){
		loadMsgTask=new AsyncTask<Void, Void, List<QPlusMessage>>(){
			// Two slots that getMessages fills; this task does not read them.
			int[] out=new int[2];
			@Override
			protected void onPreExecute() {
				innerAPI.getCs(ClientChatActivity.this, originTag);
			}
			
			@Override
			protected List<QPlusMessage> doInBackground(Void... params) {
				if(unreadMsg<3)
					unreadMsg=3;
				return innerAPI.getMessages(true,out,unreadMsg);
			}
			
			@Override
			protected void onPostExecute(List<QPlusMessage> result) {
				chatListAdapter = new ChatListAdapter(ClientChatActivity.this,result);
				chatList.setAdapter(chatListAdapter);
				// The adapter also receives playback callbacks, and onDestroy clears this so the
				// SDK stops calling into a dead list; it also cancels this task, so a result that
				// comes later never runs here.
				innerAPI.setPlayListener(chatListAdapter);
				refreshToTail();
			}
			
		};
		loadMsgTask.execute();
	}
	
	private void showPanel(){
		if(dialog_control_check.getVisibility() == View.VISIBLE){
			dialog_control_check.setVisibility(View.GONE);
			dialog_control_check.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_anim_hide));
		}else{
			dialog_control_check.setVisibility(View.VISIBLE);
			dialog_control_check.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_anim_show));
		}
	}
	
	private boolean isPanelShow(){
		return dialog_control_check.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Finds every view, sets their backgrounds and listeners, and builds the chat list in code.
	 * The list is added to chat_page between the title bar and bottom2.
	 */
	private void initView(){
		btnBack = (Button) findViewById(R.id.btn_chat_back);
		clientName = (TextView) findViewById(R.id.chatwith_name);
		imgCustomerHead = (ImageView) findViewById(R.id.img_customer_head);
		dialog_control_check = (LinearLayout) findViewById(R.id.dialog_control_check);
		botton_layout = (RelativeLayout) findViewById(R.id.botton_layout);
		chat_page = (RelativeLayout) findViewById(R.id.chat_page);
		layout_chat_msg_ui = (RelativeLayout) findViewById(R.id.layout_chat_msg_ui);
		bottom2 = (TextView) findViewById(R.id.bottom2);
		pictureControl = (ImageView) findViewById(R.id.layout_chat_control);
		pictureSend = (ImageView) findViewById(R.id.concrol_picture_png);
		cameraSend = (ImageView) findViewById(R.id.concrol_camera_png);
		faceSend = (ImageView) findViewById(R.id.concrol_face_png);
		voiceMode = (ImageView) findViewById(R.id.concrol_voice_png);
		textMode = (ImageView) findViewById(R.id.concrol_writing_png);
		textMsgView = (EditText) findViewById(R.id.layout_chat_msg);
		// The touch is left to the field's default handling, which gives it focus and places the
		// cursor, even after the smiley grid or panel cleared its focus.
		textMsgView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidePanel();
				hideFace();
				showInputMethod();
				refreshToTail();
				return false;
			}
		});
		textMsgSend = (Button) findViewById(R.id.layout_chat_sentMsg);
		voiceMsgSend = (Button) findViewById(R.id.btn_chat_sentVoice);
		
		pictureControl.setBackgroundResource(R.drawable.btn_control_press_style);
		pictureSend.setBackgroundResource(R.drawable.img_pic_send_selector);
		cameraSend.setBackgroundResource(R.drawable.img_camera_send_selector);
		faceSend.setBackgroundResource(R.drawable.img_face_send_selector);
		faceList = (GridView) findViewById(R.id.chat_face_list);
		botton_layout.setBackgroundResource(R.drawable.chat_control_bg);
		voiceMode.setBackgroundResource(R.drawable.t_btn_chat_voice_selector);
		textMode.setBackgroundResource(R.drawable.t_btn_chat_text_selector);
		textMsgSend.setBackgroundResource(R.drawable.button_background_green_enabled);
		voiceMsgSend.setText("按住发送语音");
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);	
		
		TAvatarAdapter avatarAdapter = new TAvatarAdapter(this, getResources());
		faceList.setAdapter(avatarAdapter);
		faceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A negative selection start, or one at the end of the text, both lead to the code
				// being appended at the end.
				int index = textMsgView.getSelectionStart();
				Editable edit = textMsgView.getEditableText();
				// Grid positions are zero-based and smiley codes are one-based, so position 0
				// inserts "[s1]".
				String face = "[s" + (position + 1) + "]";
				if (index < 0 || index >= edit.length()) {
					index = edit.length();
					edit.append(face);
				} else {
					edit.insert(index,face);
				}
				boolean isTextMsgShoudeBeSend = true;
				// Resetting the text re-renders every code as an image and moves the cursor, so it
				// is set again just after the inserted code, e.g. cursor 4 plus "[s12]" gives 9.
				// When the text was appended, index is the old end, so the cursor ends at the end.
				textMsgView.setText(SmileyUtil.replace(ClientChatActivity.this, getResources(), edit));
				if (isTextMsgShoudeBeSend)
					textMsgView.setSelection(index + face.length());
				else
					textMsgView.setSelection(index);
			}
		});
		
		// When the list changes size while the input method reports itself active, such as when
		// the keyboard opens and shrinks the list, the last message is scrolled back into view.
		chatList = new CSListView(this) {

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}

			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();

				if (isOpen) {
					refreshToTail();
				}

			}

		};
		chatList.setBackgroundColor(Color.WHITE);
		// A cache color hint of 0 lets the white background show while the list scrolls.
		chatList.setCacheColorHint(0);
		chatList.setDividerHeight(0);
		chatList.setSelector(android.R.color.transparent);
		chatList.setFadingEdgeLength(5);
		chatList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideFace();
				hidePanel();
				hideInputMethod();
				return false;
			}
		});
		// The isLoading flag drops a pull that arrives while another load is still in progress.
		// Each pull asks getMessages for ten more messages and then updates the list.
		chatList.setonRefreshListener(new CSListView.OnRefreshListener() {
			int[] out=new int[2];
			boolean isLoading=false;
			@Override
			public void onRefresh() {
				if(isLoading)
					return;
				isLoading=true;
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if(chatListAdapter!=null)
							innerAPI.getMessages(true,out,10);
						if(out[0]!=0){
							chatListAdapter.notifyDataSetChanged();
							// Selecting header count plus the number of added rows keeps the
							// message that was first before the load in view; with 1 header and 10
							// added rows, the selection is position 11.
							chatList.setSelection(chatList.getHeaderViewsCount()+out[0]);
						}
						chatList.onRefreshComplete();
						// When nothing older remains, the list is told it has no more data, so
						// further pulls stop.
						if(out[1]<=0)
							chatList.setHasNoData(true);
						refreshList();
						isLoading=false;
					}

				}.execute();
			}
		});
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		p.addRule(RelativeLayout.BELOW, R.id.chat_title);
		p.addRule(RelativeLayout.ABOVE, R.id.bottom2);
		chat_page.addView(chatList, p);
		// The list was added after the panel, so the panel is brought back to the front to draw
		// over the list.
		dialog_control_check.bringToFront();
		pictureControl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPanel();
				hideFace();
				hideInputMethod();
			}

		});
		voiceMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showVoiceMode();
				hideFace();
				hidePanel();
				hideInputMethod();
			}
		});
		textMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePanel();
				hideFace();
				showTextMode();
				showInputMethod();
			}
		});
		voiceMsgSend.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false at the end lets the button keep its normal press handling
				// alongside this recording logic.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: 
					hidePanel();
					// Recording starts only if a support session is available and the recorder is
					// ready. Releasing the finger, or a cancelled gesture, still stops and hides in
					// every case.
					if (checkCS()){
						// If the recorder is not ready, a toast is shown and the press ends
						// without changing the button or starting a recording.
						if(!RecorderTask.isOK()){
							Toast.makeText(ClientChatActivity.this, "录音还没准备好", Toast.LENGTH_SHORT).show();
							break;
						}
						voiceMsgSend.setText("松开结束语音");
						voiceMsgSend.setBackgroundResource(R.drawable.btn_speak_down);
						showRecordingView();
						innerAPI.startVoiceToCS();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					voiceMsgSend.setText("按住发送语音");
					voiceMsgSend.setBackgroundResource(R.drawable.btn_speak_up);
					hidesRecordingView();
					// Stop is sent on every release, even when the press never started a
					// recording.
					innerAPI.stopVoiceToCS();
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		textMsgSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePanel();
				if(checkCS()) {
					String text = textMsgView.getText().toString();
					// Only an exactly empty string is skipped; text made only of spaces is still
					// sent.
					if (!text.equals("")) {
						innerAPI.sendTextMessageToCS(text);
						textMsgView.setText("");
						refreshToTail();
					}
				}
			}
		});
		pictureSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getImage();
				hidePanel();
			}

		});
		cameraSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
				hidePanel();
			}

		});
		faceSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePanel();
				showFace();
				showTextMode();
				hideInputMethod();
			}

		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Unlike hideFace, this runs the hide animation, and only when the panel is actually visible.
	 */
	private void hidePanel() {
		if (dialog_control_check.getVisibility() == View.VISIBLE) {
			dialog_control_check.setVisibility(View.GONE);
			dialog_control_check.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_anim_hide));
		}
	}

	private void hideFace() {
		faceList.setVisibility(View.GONE);
	}

	/**
	 * Toggles the smiley grid, and closes the plus panel when the grid opens.
	 */
	private void showFace() {
		if (faceList.getVisibility() == View.VISIBLE) {
			faceList.setVisibility(View.GONE);
		} else {
			faceList.setVisibility(View.VISIBLE);
			hidePanel();
		}
	}

	private boolean isFaceShow() {
		return faceList.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isPanelShow()) {
				showPanel();
				return true;
			} else if (isFaceShow()) {
				showFace();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The last row's index is the message count plus the header count minus one; 20 messages with
	 * 1 header select position 20. Before the first load finishes there is no adapter, and nothing
	 * happens.
	 */
	public void refreshToTail() {
		if (chatListAdapter != null) {
			chatListAdapter.notifyDataSetChanged();
			chatList.setSelection(chatListAdapter.getCount() + chatList.getHeaderViewsCount() - 1);
		}
	}

	public void refreshList() {
		if (chatListAdapter != null) {
			chatListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Resets only the button and the popup; unlike the touch release, it does not call
	 * stopVoiceToCS.
	 */
	public void stopRecord() {
		voiceMsgSend.setText("按住发送语音");
		voiceMsgSend.setBackgroundResource(R.drawable.btn_speak_up);
		hidesRecordingView();
	}

	/**
	 * Acts only while the text row is hidden, so repeated calls do not replay the animations.
	 */
	private void showTextMode() {
		if (layout_chat_msg_ui.getVisibility() != View.VISIBLE) {
			voiceMode.setVisibility(View.VISIBLE);
			textMode.setVisibility(View.GONE);
			voiceMsgSend.setVisibility(View.GONE);
			voiceMsgSend.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_anim_down));
			textMsgView.setFocusable(true);
			layout_chat_msg_ui.setVisibility(View.VISIBLE);
			layout_chat_msg_ui.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_anim_down2));
			textMsgView.requestFocus();
		}
	}

	private void showVoiceMode() {
		layout_chat_msg_ui.setVisibility(View.GONE);
		layout_chat_msg_ui.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_anim_up2));
		voiceMode.setVisibility(View.GONE);
		textMode.setVisibility(View.VISIBLE);
		voiceMsgSend.setVisibility(View.VISIBLE);
		voiceMsgSend.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_anim_up));
		hidePanel();
	}

	/**
	 * Clearing focus after hiding the keyboard lets the next touch on the field bring the keyboard
	 * back.
	 */
	protected void hideInputMethod() {
		inputMethodManager.hideSoftInputFromWindow(textMsgView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		textMsgView.clearFocus();
	}

	protected void showInputMethod() {
		inputMethodManager.showSoftInput(textMsgView, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Request code 0 marks a gallery pick, and takePhoto uses 1; onActivityResult tells the two
	 * apart by these codes.
	 */
	private void getImage() {
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.setType("image/*");
		startActivityForResult(intent, 0);
	}

	/**
	 * Nothing happens without mounted external storage. Any old camera file is deleted first, so a
	 * leftover photo cannot be taken as the new one. The "output" extra is the key MediaStore
	 * defines for where the camera writes the photo.
	 */
	protected void takePhoto() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Log.v("TestFile", "SD card is not avaiable/writeable right now.");
			return;
		}
		File file = FileUtil.getCameraFile();
		if(file.exists()){
			file.delete();
		}
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
		intent.putExtra("output", uri);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			if (data == null && requestCode == 1) {
				Intent cameraData = new Intent();
				File fileTemp = FileUtil.getCameraFile();
				if(fileTemp.exists())
					cameraData.setData(Uri.fromFile(fileTemp));
				else{
					Toast.makeText(this, "文件出错！", Toast.LENGTH_SHORT).show();
					return;
				}
				ImageEditorDialog.show(this, cameraData);
			} else if (data == null && requestCode == 0) {
				return;
			} else {
				ImageEditorDialog.show(this, data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the outcome from ImageEditorDialog. For every known result code, a non-null loading
	 * dialog is dismissed, either right away on an error or after the background send finishes. An
	 * unknown code leaves it showing.
	 */
	void onActivityResult(final Context context,int resultCode, Intent data, final Dialog loading) {
		switch (resultCode) {
		// image selection failed
		case ImageEditorDialog.RESULT_FAILD:
			Log.d("", "selecte image faild");
			if(loading!=null)
				loading.dismiss();
			Toast.makeText(context, "文件出错！", Toast.LENGTH_SHORT).show();
			break;
		// send the original picture
		case ImageEditorDialog.RESULT_SMALL:
			if(checkCS()) {
				if(data==null){
					if(loading!=null)
						loading.dismiss();
					Toast.makeText(context, "文件出错！", Toast.LENGTH_SHORT).show();
					break;
				}
				// Only the encoded bytes are sent, flagged false and with no url or path, on a
				// background thread.
				final byte[] imageData = data.getByteArrayExtra(ImageEditorDialog.EXTRA_BITMAP_DATA);
				if(imageData!=null){
					AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							innerAPI.sendPicMessageToCS(imageData, false, null, null);
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							if(loading!=null)
								loading.dismiss();
							refreshToTail();
						}
					};
					task.execute();
				}else{
					if(loading!=null)
						loading.dismiss();
					Toast.makeText(context, "文件出错！", Toast.LENGTH_SHORT).show();
				}
			}else{
				if(loading!=null)
					loading.dismiss();
			}
			break;
		// send a compressed picture with a link to the full one
		case ImageEditorDialog.RESULT_BIG:
			if (checkCS()) {
				if(data==null){
					if(loading!=null)
						loading.dismiss();
					Toast.makeText(context, "文件出错！", Toast.LENGTH_SHORT).show();
					break;
				}
				// The thumbnail bytes go with the url and source path of the full image; only the
				// thumbnail is checked for null.
				final byte[] thumbData = data.getByteArrayExtra(ImageEditorDialog.EXTRA_BITMAP_DATA);
				final String url = data.getStringExtra(ImageEditorDialog.EXTRA_BITMAP_RES_URL);
				final String path=data.getStringExtra(ImageEditorDialog.EXTRA_BITMAP_SRC_PATH);
				if(thumbData!=null){
					AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							innerAPI.sendPicMessageToCS(thumbData, true, url, path);
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							if(loading!=null)
								loading.dismiss();
							refreshToTail();
						}
					};
					task.execute();
				}else{
					if(loading!=null)
						loading.dismiss();
					Toast.makeText(context, "文件出错！", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				if(loading!=null)
					loading.dismiss();
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Frame 0 is selected so the animation begins on its first frame; the returned drawable is
	 * started later by the handler.
	 */
	private AnimationDrawable initRecordingView(View layout) {
		ImageView speakingBg = (ImageView) layout
				.findViewById(R.id.background_image);
		AnimationDrawable anim = AnimUtil.getSpeakBgAnim(getResources());
		anim.selectDrawable(0);
		speakingBg.setBackgroundDrawable(anim);
		layout.setBackgroundResource(R.drawable.pls_talk);
		return anim;
	}

	/**
	 * The popup is sized to the intrinsic size of the pls_talk drawable and placed above the
	 * bottom bar by the bar's height plus 40 pixels. The animation is started through a handler
	 * message, after showAtLocation returns.
	 */
	private void showRecordingView() {
		ViewGroup root = (ViewGroup) findViewById(R.id.chat_page);
		View layout = LayoutInflater.from(this).inflate(R.layout.audio_recorder_ring, null);
		recordingAnim = initRecordingView(layout);
		menuWindow = new PopupWindow(this);
		menuWindow.setContentView(layout);
		menuWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		Drawable talkBg = getResources().getDrawable(R.drawable.pls_talk);
		menuWindow.setWidth(talkBg.getIntrinsicWidth());
		menuWindow.setHeight(talkBg.getIntrinsicHeight());
		menuWindow.setBackgroundDrawable(null);
		View bottom = findViewById(R.id.bottom);
		menuWindow.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER, 0, bottom.getHeight() + 40);
		handler.sendEmptyMessage(START_VOICE_ANIM);
	}

	private void hidesRecordingView() {
		if (menuWindow != null)
			menuWindow.dismiss();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		voiceMsgSend.setText("按住发送语音");
		voiceMsgSend.setBackgroundResource(R.drawable.btn_speak_up);
		hidesRecordingView();
		innerAPI.stopVoiceToCS();
		innerAPI.stopPlayVoiceWithoutCallback();
		if(chatListAdapter!=null)
			chatListAdapter.change(-1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ServiceUtil.hidePopEnter(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	@Override
	protected void onDestroy() {
		Log.d("", "onDestroy");
		if(innerAPI.isShowPopEnter())
			ServiceUtil.showPopEnter(this);
		innerAPI.removeSingleChatListener(singleChatListener);
		loadMsgTask.cancel(false);
		innerAPI.setPlayListener(null);
		innerAPI.removeQPlusGeneralListener(loginListener);
		innerAPI.destroyUI(this);
		super.onDestroy();
	}
	
	/**
	 * Returns what getCs reports; callers send a message only when it is true. It shows a toast if
	 * storage is unavailable. If the user is offline and no login is pending, it starts one, so an
	 * offline send shows the login dialog and returns false without sending.
	 */
	private boolean checkCS(){
		if(!FileUtil.checkSDcard())
			Toast.makeText(this, "您的存储卡空间已满或未安装，将影响客服功能的正常使用。",Toast.LENGTH_SHORT).show();
		boolean success=innerAPI.getCs(this, originTag);
		if(!success&&!innerAPI.isOnline()){
			innerAPI.resetForceLogout();
			Toast.makeText(this, "您的网络出现问题，正尝试重新登录", Toast.LENGTH_SHORT).show();
		}
		if(!innerAPI.isOnline() && loginDialog==null){
			loginDialog= new ProgressDialog(this);
			loginDialog.setCanceledOnTouchOutside(false);
			loginDialog.setMessage("正在登录，请稍候...");
			
			loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					innerAPI.cancelLogin();
					loginDialog=null;
					ClientChatActivity.this.finish();
				}
			});
			try {
				innerAPI.login(username);
			} catch (CSException e) {
				e.printStackTrace();
			}
			loginDialog.show();
		}
		return success;
	}
	 
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("", "onNewIntent");
	}

	
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/**
	 * A null bitmap means the image is loading in the background; the handler's
	 * ImageLoader.MSG_IMAGE_LOAD message calls this again when it arrives.
	 */
	private void loadHead(long customerServiceID) {
		// Id 0 is looked up like any other; when no agent is found, the avatar is left unchanged.
		curCS = innerAPI.getCSInfo(customerServiceID);
		if (curCS != null) {
			Bitmap bitmap=ImageLoader.getInstance().loadImage(curCS.getHeadValue(),true, handler);
			if(bitmap!=null)
				imgCustomerHead.setImageBitmap(bitmap);
			else
				imgCustomerHead.setImageResource(R.drawable.default_head);
		}
	}
	
	private void createNetErrorDialog(String message){
		// A dialog that is already showing is left alone. It cannot be cancelled, so the user must
		// choose to log in again or exit.
		if(netErrorDialog==null||!netErrorDialog.isShowing()){
			if(netErrorDialog==null){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				netErrorDialog=builder.setMessage(message)
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new login starts only if the user is still offline and no other login
						// is pending.
						if(!innerAPI.isOnline() && loginDialog==null){
							loginDialog= new ProgressDialog(ClientChatActivity.this);
							loginDialog.setCanceledOnTouchOutside(false);
							loginDialog.setMessage("正在登录，请稍候...");
							
							loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									innerAPI.cancelLogin();
									loginDialog=null;
									ClientChatActivity.this.finish();
								}
							});
							try {
								innerAPI.login(username);
							} catch (CSException e) {
								e.printStackTrace();
							}
							loginDialog.show();
						}
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClientChatActivity.this.finish();
					}
				}).create();
				netErrorDialog.setCanceledOnTouchOutside(false);
				netErrorDialog.setCancelable(false);
			}
			netErrorDialog.setMessage(message);
			netErrorDialog.show();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("username", username);
		super.onSaveInstanceState(outState);
	}
	
	QPlusSingleChatListener singleChatListener=new QPlusSingleChatListener() {
		
		@Override
		public void onStartVoice(QPlusVoiceMessage voiceMessage) {
			InnerAPIFactory.getInnerAPI().stopPlayVoiceWithoutCallback();
			chatListAdapter.setPlayingID(-1);
		}
		
		@Override
		public void onStopVoice(QPlusVoiceMessage voiceMessage){
		}
		
		@Override
		public void onSessionBegin(boolean isSuccessful,long customerID) {
			curCSID=customerID;
			if(isSuccessful){
				// An id of 0 gets the same offline label as a failed session, but loadHead(0)
				// still looks up that id.
				if(customerID==0){
					clientName.setText("客服离线请留言");
					loadHead(0);
				}else{
					clientName.setText("在线客服对话中");
					loadHead(customerID);
				}
			}else{
				clientName.setText("客服离线请留言");
			}
		}
		
		@Override
		public void onSendMessage(boolean isSuccessful, QPlusMessage msg) {
		}
		
		@Override
		public void onRecording(QPlusVoiceMessage voiceMessage, int dataLength, long sessionID) {
		}
		
		@Override
		public void onRecordError(RecordError error) {
			
		}
		
		@Override
		public void onReceiveVoiceEnd(QPlusVoiceMessage voiceMessage) {
			
		}
		
		@Override
		public void onReceiveVoiceData(QPlusVoiceMessage voiceMessage) {
			
		}
		
		@Override
		public void onReceiveMessage(QPlusMessage msg) {
		}
		
		@Override
		public void onNotifySessionEnd(long sessionID) {
		}
		
		@Override
		public void onNotifySessionBegin(long sessionID) {
			
		}
		
		@Override
		public void onGetCurCSInfo(CS cs) {
			// Info for any agent other than the current one is ignored.
			if(curCSID!=cs.getId()){
				return;
			}
			loadHead(curCSID);
		}
		
		@Override
		public void onChangeCS(boolean isSuccessful, boolean isRequst,long customerID) {
			curCSID=customerID;
			// The title and avatar change only when the callback reports success and isRequst is
			// false.
			if(!isRequst&&isSuccessful){
				if(customerID==0){
					clientName.setText("客服离线请留言");
					loadHead(0);
				}
				else{
					clientName.setText("在线客服对话中");
					loadHead(customerID);
				}
			}
		}
		
		@Override
		public void onSessionEnd(boolean isSuccessful,long customerID) {
		}
	};
	
	/**
	 * Set from the database in onCreate and raised to at least 3 by the first message load.
	 */
	private int unreadMsg = 0;
	
	/**
	 * Dismisses the login dialog on success. The success toast appears only if a network error
	 * dialog was ever created, even one no longer showing. A session is then requested again.
	 */
	class LoginListener implements QPlusGeneralListener {

		@Override
		public void onLoginSuccess() {
			if (loginDialog != null) {
				loginDialog.dismiss();
				loginDialog=null;
			}
			if (netErrorDialog != null) {
				netErrorDialog.dismiss();
				Toast.makeText(ClientChatActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
			}
			innerAPI.getCs(ClientChatActivity.this, originTag);
		}

		@Override
		public void onLoginCanceled() {

		}

		@Override
		public void onLoginFailed(LoginError error) {
			if (loginDialog != null) {
				loginDialog.dismiss();
				loginDialog=null;
			}
			// Any recording in progress stops when a login fails.
			InnerAPIFactory.getInnerAPI().stopVoiceToCS();
			// Error values other than the four listed only close the login dialog and stop
			// recording; no error dialog is shown.
			switch (error) {
			case TIMEOUT:
			case NETWORK_DISCONNECT:
				createNetErrorDialog("网络错误");
				break;
			case VERIFY_FAILED:
				createNetErrorDialog("登录失败");
				break;
			case FORCE_LOGOUT:
				createNetErrorDialog("您的账号在另一个地方登录，被迫强制下线");
				break;
			}
		}

		@Override
		public void onLogout(LoginError error) {
			InnerAPIFactory.getInnerAPI().stopVoiceToCS();
		}

		@Override
		public void onGetRes(QPlusMessage message, boolean isSuccessful) {
			
		}
		
	}
	
	/**
	 * Reads the QPLUS_CS_APP_KEY meta-data from the manifest. An unknown package, missing
	 * meta-data or a missing key, and an empty value each throw CSInitialException with a
	 * different message. A non-string value is turned into text with toString.
	 */
	public static String checkAppKey(Context context) throws CSInitialException {
		Log.v("", "check app key");
		ApplicationInfo appinfo;
		try {
			appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			throw new CSInitialException("init error : " + e.getMessage());
		}
		String appKey;
		try {
			appKey = appinfo.metaData.get("QPLUS_CS_APP_KEY").toString();
		} catch (Exception e) {
			throw new CSInitialException("init error : " + "不合法的APP_KEY");
		}
		if (TextUtils.isEmpty(appKey)) {
			throw new CSInitialException(
					"init error : " + "meta-data[QPLUS_CS_APP_KEY] in manifest <application> tag is empty or not found");
		}
		Log.v("", "check app key : found");
		return appKey;
	}

	/**
	 * Created as a field during construction, so it is bound to the main thread's looper and runs
	 * its cases there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case START_VOICE_ANIM:
					if (recordingAnim != null) {
						recordingAnim.start();
					}
					break;
				// the customer service head image has finished loading
				case ImageLoader.MSG_IMAGE_LOAD:
					try {
						loadHead(curCS.getId());
					} catch (Exception e) {
						// curCS may not be known yet
					}
					break;
				default:
					break;
			}
		}
	};
}
