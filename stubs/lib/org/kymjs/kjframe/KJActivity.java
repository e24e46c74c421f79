/*
 * Stand-in for KJFrame's KJActivity (org.kymjs.kjframe, not served by Maven Central): a small replacement
 * with only the members this app calls.
 */
package org.kymjs.kjframe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public abstract class KJActivity extends Activity implements View.OnClickListener {

	protected Activity aty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty = this;
		ViewInject.current = this;
		setRootView();
		bindViews();
		initData();
		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewInject.current = this;
	}

	/** Binds every @BindView field of this class and its superclasses, setting this activity as click listener where asked. */
	private void bindViews() {
		for (Class<?> c = getClass(); c != KJActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				BindView bind = field.getAnnotation(BindView.class);
				if (bind == null) {
					continue;
				}
				View view = findViewById(bind.id());
				if (bind.click() && view != null) {
					view.setOnClickListener(this);
				}
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public abstract void setRootView();

	public void initData() {
	}

	public void initWidget() {
	}

	public void widgetClick(View v) {
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}
}
