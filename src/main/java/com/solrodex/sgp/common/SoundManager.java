/*
 * Only its constructor acts, on the given activity; no state is kept.
 */
package com.solrodex.sgp.common;

import android.media.AudioManager;

import com.solrodex.sgp.activity.SgpBaseActivity;

/**
 * サウンドマネージャ.
 */
public class SoundManager {
	public SoundManager(SgpBaseActivity activity) {
		// 音量キーをゲームの音量に向ける
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
