/*
 * Shows incoming socket messages one at a time, reads each aloud (text through TTS, voice by
 * playing a decoded AMR file) and keeps replaying them until the user confirms. New messages
 * arrive through the receiver built in initVariables and are appended to the parallel lists
 * messages and ids; setText displays and plays the entry at position. When playback ends, a
 * ten-second timer enables the confirm button; if it runs out, the next message plays, cycling
 * through the list, while confirming removes the current message and reports it. A wake lock and
 * keyguard lock keep the screen lit and unlocked while messages wait.
 */
package com.minetix.client;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetix.client.base.NDActivity;
import com.minetix.client.model.Message;
import com.minetix.client.socket.SocketConst;
import com.minetix.client.tts.MediaManager;
import com.minetix.client.tts.MessageListener;
import com.minetix.client.tts.TTSUtils;
import com.minetix.client.utils.ActivityUtils;
import com.minetix.client.utils.AutoUtils;
import com.minetix.client.utils.Base64Utils;
import com.minetix.client.utils.FileUtils;
import com.minetix.client.utils.LogUtils;
import com.minetix.client.utils.TimeUtils;
import com.minetix.client.utils.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends NDActivity {

    private TextView mBtnMsgTextView;
    private TextView mTitlebarTitleTextView;
    private ImageView mSettingImageView;
    private Button mBtnConfirmButton;
    private List<Message> messages;
    private List<String> ids;
    TTSUtils ttsUtils;
    /**
     * Index into messages and ids of the message shown; the timer and clickConfirm move it and
     * wrap it to 0 when it passes the end.
     */
    private int position;
    private KeyguardManager.KeyguardLock kl;
    private PowerManager.WakeLock wakeLock;
    /**
     * Started from the speech and sound completion callbacks; it ticks each second for ten
     * seconds. Ticks enable the confirm button and onFinish disables it, so confirming is possible
     * only after a message has played once.
     */
    private CountDownTimer timer = new CountDownTimer(10 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            mBtnConfirmButton.setEnabled(true);
            mBtnConfirmButton.setText("确认已读(" + millisUntilFinished / 1000 + "秒)");
        }

        @Override
        public void onFinish() {
            mBtnConfirmButton.setText("确认已读");
            mBtnConfirmButton.setEnabled(false);

            // Advances to the next message and replays it, wrapping: with 3 messages and position
            // 2, position becomes 3, which exceeds 2, so it resets to 0. An empty list ends the
            // cycle by clearing isPlay.
            if (!messages.isEmpty()) {
                position++;
                if (position > messages.size() - 1) {
                    position = 0;
                }
                setText(messages.get(position));
            } else {
                isPlay = false;
            }


        }
    };


    /**
     * Set by setText and cleared on confirm or when the timer finds the list empty; while set, new
     * messages are queued without interrupting the one playing.
     */
    boolean isPlay = false;
    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
    /**
     * Folder for decoded voice files, one per message named by id with an .amr suffix;
     * isInSaveFolder, setText and clickConfirm all build paths in it.
     */
    private final static String savePath = Environment
            .getExternalStorageDirectory().getPath() + "/com.minetix.client";
    private final static String TAG = MainActivity.class.getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AutoUtils.auto(this);
        getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED,
                FLAG_HOMEKEY_DISPATCHED);//拦截某些按键
        mTitlebarTitleTextView = findViewById(R.id.titlebar_title);
        mBtnMsgTextView = findViewById(R.id.main_btn_msg);
        mSettingImageView = findViewById(R.id.iv_setting);
        mBtnConfirmButton = findViewById(R.id.main_btn_confirm);
        mBtnConfirmButton.setOnClickListener(this);
        mSettingImageView.setOnClickListener(this);
        messages = new ArrayList<>();
        ids = new ArrayList<>();
        // Speech completion starts the countdown, tying the confirm window to the end of each
        // spoken text.
        ttsUtils = new TTSUtils(this, new MessageListener() {
            @Override
            public void onSpeechFinish(String utteranceId) {
                super.onSpeechFinish(utteranceId);
                timer.start();

            }
        });

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | //点亮屏幕
                        PowerManager.FULL_WAKE_LOCK,
                TAG);
        // acquired once per new message but released only once the queue is empty
        wakeLock.setReferenceCounted(false);


        // Disabled for each accepted message and re-enabled only in onDestroy.
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("unLock");//解锁





    }

    @Override
    protected void initVariables() {
        mReciver = new MessageBackReciver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                switch (action) {


                    case SocketConst.OPEN:
                        LogUtils.i("服务开启成功");
                        break;

                    case SocketConst.CLOSE:
                        LogUtils.i("服务开启失败");
                        break;

                    // The raw XML is parsed, skipped if its id was already seen, and accepted only
                    // as text or when its id resolves inside the save folder; parse errors are
                    // printed and the message dropped.
                    case SocketConst.MESSAGE:
                        String xmlString = intent.getStringExtra("message");
                        LogUtils.i("消息："+intent.getStringExtra("message"));
                        if (xmlString != null) {
                            try {
                                final Message message = XmlUtils.readXML(xmlString.trim());
                                String msgId = message.id;
                                // A repeated id is ignored entirely, including its
                                // acknowledgement.
                                if (!ids.contains(msgId)
                                        && ("txt".equals(message.type) || isInSaveFolder(msgId))) {
                                    wakeLock.acquire();
                                    kl.disableKeyguard();
                                    ids.add(msgId);
                                    messages.add(message);
                                    // Playback starts only when idle; otherwise the message waits
                                    // until the timer cycle or a confirm reaches it.
                                    if (!isPlay) {
                                        position = 0;
                                        setText(messages.get(0));
                                    }
                                    // Each accepted message is acknowledged with code 3 on a
                                    // separate thread, keeping that work off the receiver's
                                    // thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendMessage(SocketConst.sendMsg(message.id, TimeUtils.getNowString(), 3));
                                        }
                                    }).start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                }

            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Resolves the canonical path of id plus .amr and accepts the id only if the file sits
     * directly in the folder. Example: a1 gives savePath/a1.amr, so true; x/a1 has parent
     * savePath/x, and ../a1 leaves the folder, so both are false. An IOException also rejects.
     */
    private static boolean isInSaveFolder(String id) {
        try {
            File base = new File(savePath).getCanonicalFile();
            File file = new File(base, id + ".amr").getCanonicalFile();
            return base.equals(file.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds the text (body or voice placeholder, then sender terminal, author and time), posts it
     * to the UI thread, marks playback active and starts audio; completion of either audio path
     * starts the timer.
     */
    private void setText(final Message msg) {
        final StringBuilder sb = new StringBuilder();
        if ("txt".equals(msg.type)) {
            sb.append(msg.msg);
        } else {
            sb.append("[语音消息]");
        }


        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("发送终端:").append(msg.sender);
        sb.append("\r\n");
        sb.append("发送人:").append(msg.author);
        sb.append("\r\n");
        sb.append("发送时间:").append(msg.time);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnMsgTextView.setText(sb.toString());
            }
        });

        isPlay = true;

        if ("txt".equals(msg.type)) {
            ttsUtils.speak(msg.msg);

        } else {
            // mkdir creates only the last folder level. The voice file is decoded from the Base64
            // body once and reused on every replay.
            File f = new File(savePath);
            if (!f.exists()) {
                f.mkdir();
            }

            final String path = f.getPath() + "/" + msg.id + ".amr";

            if (!new File(path).exists()) {
                Base64Utils.decoderBase64File(msg.msg, path);
            }
            MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    timer.start();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting:
                ActivityUtils.startActivity(SettingActivity.class);
                break;
            case R.id.main_btn_confirm:
                clickConfirm();
                break;
            default:
                break;
        }

    }

    /**
     * Confirms the message at position: stops the countdown, removes it from both lists at the
     * same index, then shows the next one or, when the list is empty, releases the wake lock and
     * shows the empty text. On an empty list only the timer is cancelled.
     */
    private void clickConfirm() {
        timer.cancel();
        if (!messages.isEmpty()) {
            final Message remove = messages.remove(position);

            // File deletion and the code 4 acknowledgement run on a worker thread that holds its
            // own reference to the removed message.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if ("amr".equals(remove.type)) {
                        FileUtils.deleteFile(savePath + "/" + remove.id + ".amr");
                    }


                    sendMessage(SocketConst.sendMsg(remove.id, TimeUtils.getNowString(), 4));
                }
            }).start();

            // ids.remove(int) removes by index, keeping ids aligned with messages because both
            // were appended together.
            ids.remove(position);

            isPlay = false;
            mBtnConfirmButton.setText("确认已读");
            mBtnConfirmButton.setEnabled(false);
            if (!messages.isEmpty()) {
                // Removing the last entry leaves position past the end: with 2 messages and
                // position 1, size becomes 1 and position wraps to 0.
                if (position > messages.size() - 1) {
                    position = 0;
                }

                setText(messages.get(position));
            } else {

                if (wakeLock != null) {
                    wakeLock.release();
                    LogUtils.i("锁屏了");
                }
                mBtnMsgTextView.setText("当前暂无消息");

            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Brightness-up acts as a hardware confirm, only on key down and only while the countdown
        // has the button enabled; other actions of that key fall through to the default case.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BRIGHTNESS_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mBtnConfirmButton.isEnabled()) {
                        clickConfirm();
                    }
                    return true;

                }
            default:
                return super.dispatchKeyEvent(event);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, home and menu presses are consumed and never reach the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                return true;

            default:
                return super.onKeyDown(keyCode, event);

        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        // Stops the countdown and releases the media player, wake lock, keyguard lock and TTS.
        timer.cancel();
        MediaManager.release();
        wakeLock.release();
        kl.reenableKeyguard();
        ttsUtils.destory();
        ttsUtils = null;
    }
}
