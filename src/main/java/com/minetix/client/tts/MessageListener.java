/*
 * Gets the id of each finished or failed utterance from TTSUtils and logs it.
 */
package com.minetix.client.tts;

import com.minetix.client.utils.LogUtils;

public class MessageListener {

	public void onSpeechFinish(String utteranceId) {
		LogUtils.i("播报结束：" + utteranceId);
	}
}
