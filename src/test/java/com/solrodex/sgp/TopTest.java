package com.solrodex.sgp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.solrodex.sgp.activity.SgpTopActivity;
import com.solrodex.sgp.activity.SgpWebviewActivity;

import org.junit.Test;

public class TopTest extends Base {
	@Test
	public void myPageCreatesAccountAndOpensGame() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		SgpTopActivity top = top();
		top.findViewById(R.id.sgpMyPageBtn).performClick();
		android.content.Intent game = started(top);
		assertEquals(SgpWebviewActivity.class.getName(), game.getComponent().getClassName());
		System.out.println(game.getStringExtra("URL"));
		System.out.println(top.findViewById(R.id.sgpMyPageBtn).getLayoutParams().width);
	}
}
