/*
 * A ProgressBar whose only change is forcing the platform horizontal style, so layouts get a bar
 * without naming a style.
 */
package com.common.manage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 收益列表每行的横向进度条。
 */
public class MyProgress extends ProgressBar {

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
