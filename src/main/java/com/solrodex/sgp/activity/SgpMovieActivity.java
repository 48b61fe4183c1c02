/*
 * Plays the MOVIE_URL video in a VideoView that fills the screen, and finishes when playback
 * completes or when the user leaves the app.
 */
package com.solrodex.sgp.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.solrodex.sgp.SgpApplication;

/**
 * ムービー画面. 設定 MOVIE_URL のムービーを再生し、終わるか画面を離れると REQUEST_CODE_TOP を返す.
 */
public class SgpMovieActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before playback starts, so both the completion path and the leave path return this
		// code.
		setResult(SgpTopActivity.REQUEST_CODE_TOP);
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		video.setVideoURI(Uri.parse(((SgpApplication) getApplication()).getResource().getResourceString("MOVIE_URL")));
		video.start();
	}

	@Override
	protected void onUserLeaveHint() {
		// Called when the user sends the app to the background, e.g. with Home, but not when an
		// incoming call interrupts; finishing also stops playback.
		finish();
	}
}
