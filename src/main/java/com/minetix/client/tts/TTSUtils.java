/*
 * Wraps one TextToSpeech engine that is set to Chinese once it has initialised. It reports
 * finished and failed utterances alike to the MessageListener.
 */
package com.minetix.client.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public class TTSUtils extends UtteranceProgressListener implements TextToSpeech.OnInitListener {

	private final TextToSpeech tts;
	private final MessageListener listener;

	public TTSUtils(Context context, MessageListener listener) {
		this.listener = listener;
		tts = new TextToSpeech(context, this);
		tts.setOnUtteranceProgressListener(this);
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINESE);
		}
	}

	public void speak(String text) {
		// QUEUE_FLUSH drops whatever is still being spoken. The text itself is the utterance id,
		// so identical texts report the same id.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
	}

	/**
	 * After shutdown the engine cannot speak again; a new TTSUtils is needed.
	 */
	public void destory() {
		tts.stop();
		tts.shutdown();
	}

	@Override
	public void onStart(String utteranceId) {
	}

	@Override
	public void onDone(String utteranceId) {
		listener.onSpeechFinish(utteranceId);
	}

	@Override
	public void onError(String utteranceId) {
		listener.onSpeechFinish(utteranceId);
	}
}
