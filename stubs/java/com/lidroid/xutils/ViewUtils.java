package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for xUtils' ViewUtils (working replacement): sets the @ContentView layout, fills the
 * @ViewInject fields from the view tree and binds the @OnClick, @OnItemClick and @OnItemLongClick
 * methods, by reflection. Ids missing from the tree are skipped.
 */
public class ViewUtils {

	public static void inject(Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		injectObject(activity, activity, null);
	}

	public static void inject(Object handler, View root) {
		injectObject(handler, null, root);
	}

	private static View find(Activity activity, View root, int id) {
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	private static void injectObject(final Object handler, Activity activity, View root) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View view = find(activity, root, viewInject.value());
				if (view != null) {
					try {
						field.setAccessible(true);
						field.set(handler, view);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
				OnItemLongClick onItemLongClick = method.getAnnotation(OnItemLongClick.class);
				if (onClick == null && onItemClick == null && onItemLongClick == null) {
					continue;
				}
				method.setAccessible(true);
				if (onClick != null) {
					for (int id : onClick.value()) {
						View view = find(activity, root, id);
						if (view != null) {
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									call(handler, method, v);
								}
							});
						}
					}
				}
				if (onItemClick != null) {
					for (int id : onItemClick.value()) {
						setListener(find(activity, root, id), "setOnItemClickListener", AdapterView.OnItemClickListener.class,
								new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
										call(handler, method, parent, view, position, rowId);
									}
								});
					}
				}
				if (onItemLongClick != null) {
					for (int id : onItemLongClick.value()) {
						setListener(find(activity, root, id), "setOnItemLongClickListener", AdapterView.OnItemLongClickListener.class,
								new AdapterView.OnItemLongClickListener() {
									@Override
									public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
										Object handled = call(handler, method, parent, view, position, rowId);
										return handled instanceof Boolean && (Boolean) handled;
									}
								});
					}
				}
			}
		}
	}

	/** Sets the listener through the view's public setter, so views that wrap an AdapterView work too. */
	private static void setListener(View view, String setter, Class<?> type, Object listener) {
		if (view == null) {
			return;
		}
		try {
			view.getClass().getMethod(setter, type).invoke(view, listener);
		} catch (NoSuchMethodException e) {
			// the view takes no such listener
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
	}

	private static Object call(Object handler, Method method, Object... args) {
		try {
			return method.invoke(handler, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
