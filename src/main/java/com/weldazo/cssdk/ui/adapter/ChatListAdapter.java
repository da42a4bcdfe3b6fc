package com.weldazo.cssdk.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldazo.sdk.qplus.api.R;
import com.weldazo.sdk.qplus.api.codec.FilePlayer;
import com.weldazo.sdk.qplus.api.codec.PlayListener;
import com.weldazo.sdk.qplus.api.session.beans.QPlusBigImageMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.db.DBManager;
import com.weldazo.sdk.qplus.utils.FileUtil;
import com.weldazo.sdk.qplus.utils.SmileyUtil;
import com.weldazo.sdk.qplus.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One row per message of the SDK's live list: received rows on the left, sent rows on the right;
 * text with smileys, pictures, voice that plays on tap. Also the player's listener, so the playing
 * row shows it.
 */
public class ChatListAdapter extends BaseAdapter implements PlayListener {
	private final Context context;
	private final List<QPlusMessage> list;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** id of the message being played, -1 for none */
	private long playingID = -1;
	/** ids of sent messages whose send is confirmed (that never changes back) */
	private final Set<Long> confirmed = new HashSet<Long>();

	public ChatListAdapter(Context context, List<QPlusMessage> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getId();
	}

	/** Marks the row at position as the playing one; -1 clears the playing state. */
	public void change(int position) {
		setPlayingID(position < 0 || position >= list.size() ? -1 : getItemId(position));
	}

	public void setPlayingID(long id) {
		playingID = id;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.sdk_chat_item, parent, false);
		final QPlusMessage msg = list.get(position);
		boolean in = msg.isReceivedMsg();
		((LinearLayout) v).setGravity((in ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
		View bubble = v.findViewById(R.id.sdk_bubble);
		bubble.setBackgroundResource(in ? R.drawable.sdk_bubble_in : R.drawable.sdk_bubble_out);
		TextView text = (TextView) v.findViewById(R.id.sdk_text);
		ImageView pic = (ImageView) v.findViewById(R.id.sdk_pic);
		TextView voice = (TextView) v.findViewById(R.id.sdk_voice);
		TextView state = (TextView) v.findViewById(R.id.sdk_state);
		text.setVisibility(View.GONE);
		pic.setVisibility(View.GONE);
		voice.setVisibility(View.GONE);
		bubble.setOnClickListener(null);
		QPlusMessageType type = msg.getType();
		if (type == QPlusMessageType.TEXT) {
			text.setVisibility(View.VISIBLE);
			text.setText(SmileyUtil.replace(context, context.getResources(), StringUtil.getString(msg.getContent())));
		} else if (type == QPlusMessageType.SMALL_IMAGE || type == QPlusMessageType.BIG_IMAGE) {
			boolean big = type == QPlusMessageType.BIG_IMAGE;
			byte[] data = big ? ((QPlusBigImageMessage) msg).getThumbData() : msg.getContent();
			pic.setVisibility(View.VISIBLE);
			pic.setImageBitmap(data == null ? null : decode(data, null));
			if (big)
				bubble.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openPicture((QPlusBigImageMessage) msg);
					}
				});
		} else if (msg instanceof QPlusVoiceMessage) {
			final QPlusVoiceMessage vm = (QPlusVoiceMessage) msg;
			final File f = vm.getResFile();
			voice.setVisibility(View.VISIBLE);
			long secs = (vm.getDuration() + 999) / 1000;
			if (f == null || !f.exists())
				voice.setText("语音 下载中…");
			else
				voice.setText((playingID == msg.getId() ? "■ 播放中 " : "▶ 语音 ") + (secs > 0 ? secs + "\"" : ""));
			bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (f == null || !f.exists()) {
						Toast.makeText(context, "语音还在下载，请稍候", Toast.LENGTH_SHORT).show();
					} else if (playingID == msg.getId()) {
						FilePlayer.getInstance().stop();
					} else {
						// the SDK's voice files end with the "#!AMR" trailer
						FilePlayer.getInstance().play(f.getAbsolutePath(), true);
						setPlayingID(msg.getId());
					}
				}
			});
		} else {
			text.setVisibility(View.VISIBLE);
			text.setText("[不支持的消息]");
		}
		boolean failed = !in && isFailed(msg);
		state.setVisibility(failed ? View.VISIBLE : View.GONE);
		state.setText("发送失败");
		state.setTextColor(Color.RED);
		return v;
	}

	/**
	 * A sent message not on its way and without a confirmed send (a recorded voice counts as on its
	 * way until its upload gives it a resID).
	 */
	private boolean isFailed(QPlusMessage msg) {
		if (msg.isSending() || msg instanceof QPlusVoiceMessage && ((QPlusVoiceMessage) msg).getResID() == null)
			return false;
		if (!confirmed.contains(msg.getId()) && DBManager.getInstance().isSendFailed(msg.getId()))
			return true;
		confirmed.add(msg.getId());
		return false;
	}

	/** Decodes a picture no larger than about 1024 pixels a side. */
	private static Bitmap decode(byte[] data, File file) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		if (file != null)
			BitmapFactory.decodeFile(file.getAbsolutePath(), o);
		else
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
		o.inSampleSize = 1;
		while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 1024)
			o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		return file != null ? BitmapFactory.decodeFile(file.getAbsolutePath(), o)
				: BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}

	/**
	 * Shows the big picture in a dialog: from its local file, else fetched once from its URL into
	 * the SDK's image folder.
	 */
	private void openPicture(final QPlusBigImageMessage msg) {
		final Dialog dialog = new Dialog(context, R.style.qplus_theme);
		final ImageView image = new ImageView(context);
		image.setImageBitmap(decode(msg.getThumbData(), null));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(image);
		dialog.show();
		new Thread() {
			public void run() {
				File f = msg.getResFile();
				try {
					if (f == null || !f.exists()) {
						f = new File(FileUtil.getPicFolder(), "big_" + Integer.toHexString(msg.getResURL().hashCode()));
						HttpURLConnection c = (HttpURLConnection) new URL(msg.getResURL()).openConnection();
						c.setConnectTimeout(30000);
						InputStream in = c.getInputStream();
						OutputStream out = new FileOutputStream(f);
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;)
							out.write(buf, 0, n);
						out.close();
						in.close();
						msg.setResFile(f);
					}
				} catch (Exception e) {
					if (f != null)
						f.delete();
					f = null;
				}
				final Bitmap b = f == null ? null : decode(null, f);
				handler.post(new Runnable() {
					public void run() {
						if (b != null)
							image.setImageBitmap(b);
						else
							Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	@Override
	public void onPlayStart() {
	}

	@Override
	public void onPlaying(float seconds) {
	}

	@Override
	public void onPlayStop() {
		setPlayingID(-1);
	}

	@Override
	public void onError() {
		setPlayingID(-1);
		Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
	}
}
